/*
 * Launcher screen: it loads a banner ad, starts the map screen once fine-location permission is
 * confirmed, opens the history screen, and asks what to do with a finished session when the user
 * comes back from the map. Play results arrive through static state: MapsActivity.finishFlag and
 * finishReason, and TreasureManager.record, which every dialog button sets to null after saving or
 * discarding. On API 23 and above, the start button goes through checkPermission,
 * requestLocationPermission and onRequestPermissionsResult before reaching locationActivity. Older
 * versions launch the map directly.
 */
package tori.tori.tetsu.treasureseeker;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class StartActivity extends AppCompatActivity {
    /**
     * Request code used by both requestPermissions calls and matched again in
     * onRequestPermissionsResult.
     */
    private final int REQUEST_PERMISSION = 1000;
    /**
     * Walk distance in metres below which a session with no treasures is only announced, not
     * offered for saving.
     */
    private double savingWalkLength = 500;
    /**
     * While true, the no-treasure shortcut in onRestart is skipped, so every finished session gets
     * the save prompt.
     */
    private boolean test = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        AdView av = (AdView)findViewById(R.id.adView);
        AdRequest adReq = new AdRequest.Builder().build();
        av.loadAd(adReq);

        final ImageButton startButton = (ImageButton)findViewById(R.id.startButton);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the pressed image; onRestart puts the normal image back when the user
                // returns.
                startButton.setImageResource(R.drawable.start3_red);
                // Runtime permissions exist only from Marshmallow on, so earlier versions go
                // straight to the map.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    checkPermission();
                } else{
                    locationActivity();
                }
            }
        });

        final ImageButton historyButton = (ImageButton)findViewById(R.id.historyButton);
        historyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                historyButton.setImageResource(R.drawable.history_red);
                Intent intent = new Intent();
                intent.setClassName("tori.tori.tetsu.treasureseeker", "tori.tori.tetsu.treasureseeker.HistoryActivity");
                startActivity(intent);
            }
        });

        // プライバシーポリシーサイトを開く
        TextView textView = (TextView)findViewById(R.id.privacyPolicyTextView);
        textView.setClickable(true);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://policy.example/privacy-policy-2/"));
                startActivity(intent);
            }
        });
    }

    /**
     * Runs when a child activity returns. It resets both button images and then, only if the map
     * screen set finishFlag and a record exists, builds a message from finishReason. It then shows
     * either an OK dialog that drops the record or a Yes/No dialog whose Yes writes the record
     * through DBRecordAdapter.
     */
    protected void onRestart() {
        super.onRestart();

        ImageButton startButton = (ImageButton)findViewById(R.id.startButton);
        ImageButton historyButton = (ImageButton)findViewById(R.id.historyButton);
        startButton.setImageResource(R.drawable.start3);
        historyButton.setImageResource(R.drawable.history);

        // Nothing more to do unless MapsActivity reports a finished session.
        if( !MapsActivity.finishFlag ) return;
        String finishMessage = "";
        String title = getString(R.string.app_name);

        if( TreasureManager.record != null ){

            // Reasons 1 and 2 each add their own message line; any other value adds nothing.
            if( MapsActivity.finishReason == 1 ){
                finishMessage += getString(R.string.mes_over_speed) + "\r\n";
            } else if( MapsActivity.finishReason == 2 ){
                finishMessage += getString(R.string.mes_no_gps) + "\r\n";
            }
            // Example with test false: 0 treasures and 320 m walked (under 500) gives the OK-only
            // dialog, so nothing is saved.
            if( !test && TreasureManager.record.treasureCount == 0 && TreasureManager.record.walkedLength < savingWalkLength  ){
                // For reason 2 the no-GPS line already explains the end, so the no-treasure text
                // is not added.
                if( MapsActivity.finishReason != 2 ) {
                    finishMessage += getString(R.string.mes_finish_no_treasures);
                }
                new AlertDialog.Builder(this)
                        .setTitle(title)
                        .setMessage(finishMessage)
                        .setPositiveButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                //OKが押された時の挙動
                                TreasureManager.record = null;
                            }
                        })
                        .show();
            } else {
                finishMessage += getString(R.string.mes_save_record);
                final StartActivity activity = this;
                new AlertDialog.Builder(this)
                        .setTitle(title)
                        .setMessage(finishMessage)
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.btn_yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                //Yesが押された時の挙動
                                DBRecordAdapter dbAdapter = new DBRecordAdapter(activity);
                                // The adapter is opened, used for a single save and closed, all
                                // inside the click handler on the UI thread; the static record is
                                // cleared afterward.
                                dbAdapter.open();

                                dbAdapter.save(TreasureManager.record);
                                dbAdapter.close();
                                TreasureManager.record = null;
                            }
                        })
                        .setNegativeButton(getString(R.string.btn_no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                //Noが押された時の挙動
                                TreasureManager.record = null;
                            }
                        })
                        .show();
            }
        }
    }

    /**
     * パーミッションチェック
     */
    public void checkPermission() {
        // 既に許可している
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // GPSを利用する
            locationActivity();
        }
        // 許可されていない場合
        else{
            requestLocationPermission();
        }
    }

    /**
     * Both branches make the same request. The no-GPS toast is shown first only when the system
     * says no rationale is needed.
     */
    private void requestLocationPermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_PERMISSION);

        } else {
            Toast toast = Toast.makeText(this, getString(R.string.mes_no_gps), Toast.LENGTH_SHORT);
            toast.show();

            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_PERMISSION);
        }
    }

    /**
     * Continues the start flow after the system permission dialog. A denial only shows a toast and
     * leaves the user on this screen.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Same code as the one passed to requestPermissions. Only ACCESS_FINE_LOCATION is
        // requested, so grantResults[0] is its result; a cancelled request leaves it empty.
        if (requestCode == REQUEST_PERMISSION) {
            // 使用が許可された
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // GPSを使用
                locationActivity();
            } else {
                // それでも拒否された時の対応
                Toast toast = Toast.makeText(this, getString(R.string.mes_no_gps), Toast.LENGTH_SHORT);
                toast.show();
            }
        }
    }

    /**
     * マップ画面を表示する
     */
    private void locationActivity() {
        // Starts MapsActivity by explicit component name. This activity stays on the back stack,
        // so onRestart runs when the map screen finishes.
        Intent intent = new Intent();
        intent.setClassName("tori.tori.tetsu.treasureseeker", "tori.tori.tetsu.treasureseeker.MapsActivity");
        startActivity(intent);

    }
}
