package tori.tori.tetsu.treasureseeker;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.Date;

/**
 * Map screen. Each location fix goes to TreasureManager; the first one places the treasures.
 * finishFlag and finishReason tell StartActivity how the play ended.
 */
public class MapsActivity extends AppCompatActivity
        implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener, TreasureToggleInterface, LocationListener {
    public static boolean finishFlag = false;
    public static int finishReason = 0;       // 0:終了ボタン 1:速度超過 2:GPS喪失
    public int minDistance = 100;             // お宝までの最小距離（m）
    public int maxDistance = 300;             // お宝までの最大距離（m）
    public int treasureRadius = 50;           // お宝同士の最小間隔（m）
    public double speedLimit = 30.0;          // これを超える速度（km/h）でプレイを終了する
    public double rotateDegree = 90.0;        // 回転ボタンで回す角度
    public TreasureManager treasureManager;
    public LocationManager locationManager;
    public TextView treasureTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finishFlag = false;
        finishReason = 0;
        setContentView(R.layout.activity_maps);
        treasureTextView = (TextView)findViewById(R.id.treasureTextView);

        findViewById(R.id.finishButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishPlay(0);
            }
        });
        findViewById(R.id.rotateButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if( treasureManager == null || treasureManager.lastPosition == null ) return;
                treasureManager.rotateTreasures(treasureManager.lastPosition, rotateDegree);
            }
        });
        findViewById(R.id.replaceButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if( treasureManager == null || treasureManager.lastPosition == null ) return;
                treasureManager.replaceTreasures(treasureManager.lastPosition, true, treasureRadius);
            }
        });

        SupportMapFragment mapFragment = (SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        treasureManager = new TreasureManager(this, googleMap);
        googleMap.setOnMarkerClickListener(this);
        // StartActivity has checked the location permission before opening this screen.
        locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this);
    }

    @Override
    protected void onDestroy() {
        if( locationManager != null ){
            locationManager.removeUpdates(this);
        }
        super.onDestroy();
    }

    @Override
    public void onLocationChanged(Location location) {
        LatLng position = new LatLng(location.getLatitude(), location.getLongitude());
        // 最初の位置でプレイを開始し、お宝を置く
        if( treasureManager.lastPosition == null ){
            TreasureManager.record.startDateTime = new Date();
            TreasureManager.record.startLocation = position;
            TreasureManager.record.startRank = treasureManager.rank;
            createTreasures(position, 3);
        }
        Treasure found = treasureManager.checkTreasures(position);
        if( treasureManager.yourSpeed > speedLimit ){
            finishPlay(1);
            return;
        }
        if( found != null ){
            treasureManager.foundTreasure(found);
            treasureManager.finishTreasure(found);
            ArrayList<Treasure> newTreasures = createTreasures(position, 1);
            treasureManager.setNewTreasureMarker(newTreasures.get(0));
        }
    }

    // 距離倍率をかけた範囲にお宝を置く
    private ArrayList<Treasure> createTreasures(LatLng position, int count) {
        float rate = treasureManager.getDistanceRate();
        return treasureManager.createTreasures(position, count, (int)(minDistance*rate), (int)(maxDistance*rate), true, treasureRadius, -1);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
        if( LocationManager.GPS_PROVIDER.equals(provider) ){
            finishPlay(2);
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        treasureManager.toggleSelectTreasure(marker, this);
        return true;
    }

    @Override
    public void toggleTreasureSelect(Treasure treasure) {
        if( treasure == null ){
            treasureTextView.setText("");
            return;
        }
        treasureTextView.setText(getString(R.string.text_selected_treasure, treasure.treasureType.name,
                (int)treasure.distance, (int)treasure.direction));
    }

    // 記録を残して画面を閉じる
    public void finishPlay(int reason) {
        if( treasureManager != null ){
            treasureManager.saveRecord();
        }
        finishReason = reason;
        finishFlag = true;
        finish();
    }
}
