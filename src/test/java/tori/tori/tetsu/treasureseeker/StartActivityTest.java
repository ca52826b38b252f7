package tori.tori.tetsu.treasureseeker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION};
    ActivityController<StartActivity> controller;
    StartActivity activity;

    @Before
    public void setUp() {
        MapsActivity.finishFlag = false;
        controller = Robolectric.buildActivity(StartActivity.class).setup();
        activity = controller.get();
    }

    ImageButton button(int id) {
        return (ImageButton) activity.findViewById(id);
    }

    int imageOf(int id) {
        return shadowOf(button(id).getDrawable()).getCreatedFromResId();
    }

    String nextStartedClass() {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void opensWithButtonsPrivacyTextAndLoadedAd() {
        assertEquals(R.drawable.start3, imageOf(R.id.startButton));
        assertEquals(R.drawable.history, imageOf(R.id.historyButton));
        assertEquals(activity.getString(R.string.text_privacy_policy),
                ((TextView) activity.findViewById(R.id.privacyPolicyTextView)).getText().toString());
        assertNotNull(((AdView) activity.findViewById(R.id.adView)).request);
    }

    @Test
    public void startWithPermissionOpensTheMap() {
        shadowOf(activity.getApplication()).grantPermissions(LOCATION);
        button(R.id.startButton).performClick();
        assertEquals(R.drawable.start3_red, imageOf(R.id.startButton));
        assertEquals(MapsActivity.class.getName(), nextStartedClass());
    }

    @Test
    public void startWithoutPermissionAsksForItThenFollowsTheAnswer() {
        button(R.id.startButton).performClick();
        assertEquals(activity.getString(R.string.mes_no_gps), ShadowToast.getTextOfLatestToast());
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(activity).clearNextStartedActivities();

        ShadowToast.reset();
        activity.onRequestPermissionsResult(1000, LOCATION, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.mes_no_gps), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        // a cancelled request answers with empty arrays
        activity.onRequestPermissionsResult(1000, new String[0], new int[0]);
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        activity.onRequestPermissionsResult(1000, LOCATION, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(MapsActivity.class.getName(), nextStartedClass());
    }

    @Test
    public void historyButtonOpensHistory() {
        button(R.id.historyButton).performClick();
        assertEquals(R.drawable.history_red, imageOf(R.id.historyButton));
        assertEquals(HistoryActivity.class.getName(), nextStartedClass());
    }

    @Test
    public void privacyTextOpensThePolicyAddress() {
        activity.findViewById(R.id.privacyPolicyTextView).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("http://policy.example/privacy-policy-2/"), intent.getData());
    }

    @Test
    public void comingBackRestoresTheButtonImages() {
        shadowOf(activity.getApplication()).grantPermissions(LOCATION);
        button(R.id.startButton).performClick();
        button(R.id.historyButton).performClick();
        controller.pause().stop().restart();
        assertEquals(R.drawable.start3, imageOf(R.id.startButton));
        assertEquals(R.drawable.history, imageOf(R.id.historyButton));
    }
}
