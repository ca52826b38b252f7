package tori.tori.tetsu.treasureseeker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class SaveAndHistoryTest {
    ActivityController<StartActivity> start;

    @Before
    public void setUp() {
        MapsActivity.finishFlag = false;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        start = Robolectric.buildActivity(StartActivity.class).setup();
    }

    /** Brings the title screen back and gives the dialog that it shows. */
    AlertDialog comeBack() {
        start.pause().stop().restart();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Taps a dialog button; the dialog hands the tap on through the main looper. */
    void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    ArrayList<RecordData> saved() {
        DBRecordAdapter dbAdapter = new DBRecordAdapter(RuntimeEnvironment.getApplication()).open();
        ArrayList<RecordData> records = dbAdapter.loadRecords();
        dbAdapter.close();
        return records;
    }

    @Test
    public void yesSavesTheFinishedPlayAndHistoryListsIt() {
        MapsActivity maps = Robolectric.buildActivity(MapsActivity.class).setup().get();
        MapsActivityTest.fix(maps, MapsActivityTest.HOME);
        Treasure target = maps.treasureManager.treasures.get(0);
        LatLng near = SphericalUtil.computeOffset(target.position, 10, 45);
        MapsActivityTest.walk(maps, near);
        maps.findViewById(R.id.finishButton).performClick();
        int walked = (int) maps.treasureManager.walkedLength;
        int score = target.treasureType.score;

        AlertDialog dialog = comeBack();
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(start.get().getString(R.string.mes_save_record), message(dialog));
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertNull(TreasureManager.record);

        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        ListView listView = (ListView) history.findViewById(R.id.historyListView);
        ListAdapter adapter = listView.getAdapter();
        assertEquals(1, adapter.getCount());
        assertEquals(saved().get(0).id, adapter.getItemId(0));
        String row = ((TextView) adapter.getView(0, null, listView)).getText().toString();
        assertTrue(row, row.contains("Treasures: 1, Score: " + score + "\nDistance: " + walked + " m, Time: 0:00:"));
        assertTrue(row, row.contains(target.treasureType.name + ": 1"));
    }

    @Test
    public void noDropsThePlay() {
        MapsActivity maps = Robolectric.buildActivity(MapsActivity.class).setup().get();
        MapsActivityTest.fix(maps, MapsActivityTest.HOME);
        maps.findViewById(R.id.finishButton).performClick();

        press(comeBack(), DialogInterface.BUTTON_NEGATIVE);
        assertNull(TreasureManager.record);
        assertEquals(0, saved().size());
    }

    @Test
    public void overSpeedAndLostGpsPutTheirMessageBeforeTheQuestion() {
        int[] messages = {R.string.mes_over_speed, R.string.mes_no_gps};
        for (int reason = 1; reason <= 2; reason++) {
            MapsActivity.finishFlag = true;
            MapsActivity.finishReason = reason;
            TreasureManager.record = new RecordData();
            StartActivity activity = start.get();
            assertEquals(activity.getString(messages[reason - 1]) + "\r\n" + activity.getString(R.string.mes_save_record),
                    message(comeBack()));
        }
    }

    @Test
    public void historyListsNewestFirstAndSkipsPlaysThatNeverStarted() {
        DBRecordAdapter dbAdapter = new DBRecordAdapter(RuntimeEnvironment.getApplication()).open();
        for (long start : new long[]{1000, 5000, 3000}) {
            RecordData record = new RecordData();
            record.startDateTime = new Date(start);
            record.endDateTime = new Date(start + 60000);
            record.startLocation = MapsActivityTest.HOME;
            dbAdapter.save(record);
        }
        dbAdapter.save(new RecordData());
        dbAdapter.close();

        ArrayList<RecordData> records = saved();
        assertEquals(3, records.size());
        assertEquals(5000, records.get(0).startDateTime.getTime());
        assertEquals(3000, records.get(1).startDateTime.getTime());
        assertEquals(60000, records.get(2).endDateTime.getTime() - records.get(2).startDateTime.getTime());
    }
}
