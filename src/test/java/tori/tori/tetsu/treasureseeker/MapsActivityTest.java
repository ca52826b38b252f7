package tori.tori.tetsu.treasureseeker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Date;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class MapsActivityTest {
    static final LatLng HOME = new LatLng(35.0, 135.0);
    ActivityController<MapsActivity> controller;
    MapsActivity activity;
    TreasureManager manager;

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        controller = Robolectric.buildActivity(MapsActivity.class).setup();
        activity = controller.get();
        manager = activity.treasureManager;
    }

    /** Hands a GPS fix to the screen a second after the last, as the framework's LocationManager would. */
    static void fix(MapsActivity activity, LatLng position) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(position.latitude);
        location.setLongitude(position.longitude);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(activity.locationManager).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A fix reached at walking speed: the last fix is taken to be an hour old. */
    static void walk(MapsActivity activity, LatLng position) {
        activity.treasureManager.lastTime = new Date().getTime() - 3600000;
        fix(activity, position);
    }

    /** Starts the play at HOME and lets the drop-in animation end. */
    void start() {
        fix(activity, HOME);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    @Test
    public void firstFixPlacesThreeTreasuresDroppingInAtScaledDistances() {
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("distance_rate", "2.0").commit();
        fix(activity, HOME);

        assertEquals(3, manager.treasures.size());
        assertEquals(HOME.latitude, TreasureManager.record.startLocation.latitude, 0);
        assertNotNull(TreasureManager.record.startDateTime);
        for (Treasure t : manager.treasures) {
            double distance = SphericalUtil.computeDistanceBetween(HOME, t.position);
            assertTrue(distance + " m", distance >= 199 && distance <= 601);
            // the marker starts above its spot and lands on it
            assertTrue(t.marker.getPosition().latitude > t.position.latitude);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        for (Treasure t : manager.treasures) {
            assertSame(t.position, t.marker.getPosition());
        }
    }

    @Test
    public void walkingNearATreasureCatchesItAndPlacesABadgedOne() {
        start();
        Treasure target = manager.treasures.get(0);
        int score = target.treasureType.score;
        walk(activity, SphericalUtil.computeOffset(target.position, 10, 45));

        assertTrue(manager.finishedTreasures.contains(target));
        assertEquals(target.treasureType.grayIcon, target.marker.icon.resourceId);
        assertTrue(manager.googleMap.markers.contains(target.marker));
        assertEquals(1, manager.treasureCount);
        assertEquals(score, manager.totalScore);
        assertEquals(1, (int) TreasureManager.record.treasureTypeCountMap.get(score));
        assertEquals(1, TreasureManager.record.treasureRecords.size());
        assertEquals(3, manager.treasures.size());
        Treasure added = manager.treasures.get(2);
        assertSame(added.position, manager.newMarker.getPosition());
        assertEquals(R.drawable.newi2, manager.newMarker.icon.resourceId);
    }

    @Test
    public void tappingATreasureSelectsItAndASecondTapDeselects() {
        start();
        Treasure t = manager.treasures.get(1);
        GoogleMap map = manager.googleMap;

        map.onMarkerClickListener.onMarkerClick(t.marker);
        assertSame(t, manager.selectedTreasure);
        assertTrue(map.markers.contains(manager.selectMarker));
        assertEquals(activity.getString(R.string.text_selected_treasure, t.treasureType.name, (int) t.distance, (int) t.direction),
                activity.treasureTextView.getText().toString());

        map.onMarkerClickListener.onMarkerClick(t.marker);
        assertNull(manager.selectedTreasure);
        assertEquals("", activity.treasureTextView.getText().toString());
    }

    @Test
    public void rotateAndReplaceKeepEachTreasuresDistance() {
        start();
        for (Treasure t : manager.treasures) {
            t.direction = SphericalUtil.computeHeading(HOME, t.position);
        }
        activity.findViewById(R.id.rotateButton).performClick();
        for (Treasure t : manager.treasures) {
            assertEquals(t.startDistance, SphericalUtil.computeDistanceBetween(HOME, t.position), 0.5);
            double turned = SphericalUtil.computeHeading(HOME, t.position) - t.direction;
            assertEquals(90, (turned + 360) % 360, 1.5);
        }

        LatLng before = manager.treasures.get(0).position;
        activity.findViewById(R.id.replaceButton).performClick();
        assertNotEquals(before, manager.treasures.get(0).position);
        for (Treasure t : manager.treasures) {
            assertEquals(t.startDistance, SphericalUtil.computeDistanceBetween(HOME, t.position), 0.5);
            assertSame(t.position, t.marker.getPosition());
        }
    }

    @Test
    public void sectorSpreadingGivesEachTreasureItsOwnThird() {
        // every random draw is 0, so the sectors start at north
        manager.rnd = new Random() {
            @Override
            public int nextInt(int bound) {
                return 0;
            }
        };
        start();
        assertSectors();
        activity.findViewById(R.id.replaceButton).performClick();
        assertSectors();
    }

    void assertSectors() {
        assertEquals(0, SphericalUtil.computeHeading(HOME, manager.treasures.get(0).position), 0.5);
        assertEquals(120, SphericalUtil.computeHeading(HOME, manager.treasures.get(1).position), 0.5);
        assertEquals(-120, SphericalUtil.computeHeading(HOME, manager.treasures.get(2).position), 0.5);
    }

    @Test
    public void finishButtonSavesTheRecordAndStopsLocationUpdates() {
        start();
        walk(activity, SphericalUtil.computeOffset(HOME, 20, 45));
        activity.findViewById(R.id.finishButton).performClick();

        assertTrue(MapsActivity.finishFlag);
        assertEquals(0, MapsActivity.finishReason);
        assertTrue(activity.isFinishing());
        assertNotNull(TreasureManager.record.endDateTime);
        assertEquals(20, TreasureManager.record.walkedLength, 0.5);
        controller.pause().stop().destroy();
        assertTrue(shadowOf(activity.locationManager).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
    }

    @Test
    public void overSpeedEndsWithReasonOneAndLostGpsWithReasonTwo() {
        start();
        manager.lastTime = new Date().getTime() - 1000;
        fix(activity, SphericalUtil.computeOffset(HOME, 20, 45)); // 72 km/h
        assertTrue(MapsActivity.finishFlag);
        assertEquals(1, MapsActivity.finishReason);
        assertTrue(activity.isFinishing());

        MapsActivity other = Robolectric.buildActivity(MapsActivity.class).setup().get();
        assertFalse(MapsActivity.finishFlag);
        shadowOf(other.locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MapsActivity.finishFlag);
        assertEquals(2, MapsActivity.finishReason);
        assertTrue(other.isFinishing());
    }

    @Test
    public void standingStillAddsNoDistanceAndTheRouteSkipsShortSteps() {
        start();
        LatLng p1 = SphericalUtil.computeOffset(HOME, 20, 45);
        walk(activity, p1);
        walk(activity, p1);
        assertEquals(20, manager.walkedLength, 0.5);
        assertEquals(0.0, manager.yourSpeed, 0);
        assertEquals(1, manager.routePositions.size());

        LatLng p2 = SphericalUtil.computeOffset(p1, 6, 45);
        walk(activity, p2);
        assertEquals(1, manager.routePositions.size());
        walk(activity, SphericalUtil.computeOffset(p2, 6, 45));
        assertEquals(32, manager.walkedLength, 0.5);
        assertEquals(2, manager.routePositions.size());
    }
}
