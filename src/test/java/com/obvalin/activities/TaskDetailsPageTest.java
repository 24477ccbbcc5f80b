/*
 * Exercises the task details page's map route, its notification handling and its PDF download
 * under Robolectric against a local backend. Each test starts the backend and stores a fixed
 * device location in preferences. It then opens the page and polls until the page's asynchronous
 * work shows a result.
 */
package com.obvalin.activities;

import android.app.*;
import android.content.Intent;

import com.google.android.gms.maps.model.*;
import com.obvalin.*;
import com.obvalin.appdata.Config;
import com.obvalin.model.AppNotification;
import com.obvalin.services.DownloadService;
import com.obvalin.utility.Prefs;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static com.obvalin.activities.TaskDetailsMediaTest.*;
import static com.obvalin.Backend.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TaskDetailsPageTest {

    @Before
    public void setUp() throws Exception {
        Backend.start();
        Prefs prefs = Prefs.with(RuntimeEnvironment.getApplication());
        // Coordinates are stored as the raw bit pattern of each double, and the route test expects
        // the first route point to be exactly 30.7, 76.7.
        prefs.save("obvalin_latitude", Double.doubleToRawLongBits(30.7));
        prefs.save("obvalin_longitude", Double.doubleToRawLongBits(76.7));
    }

    @Test
    public void routeIsDrawnFromDirections() throws Exception {
        TaskDetailsActivity a = open(new Intent());
        // The map is created asynchronously, so the wait checks it is non-null before reading its
        // polylines.
        Backend.waitFor(() -> a.map != null && !a.map.getPolylines().isEmpty());
        List<LatLng> p = a.map.getPolylines().get(0).getPoints();
        assertEquals(new LatLng(30.7, 76.7), p.get(0));
        // The route ends at the task's own job coordinates.
        assertEquals(new LatLng(a.getTask().getJob_latitude(), a.getTask().getJob_longitude()), p.get(p.size() - 1));
        a.findViewById(R.id.tvLinkedTask).performClick();
        LatLng linked = new LatLng(30.7046, 76.7179);
        Backend.waitFor(() -> a.map.getPolylines().stream().anyMatch(line -> line.getPoints().contains(linked)));
        // Exactly one polyline after switching to the linked task means the old route was replaced
        // rather than drawn alongside the new one.
        assertEquals(1, a.map.getPolylines().size());
    }

    @Test
    public void routeFailureOfflineShowsMessage() throws Exception {
        TaskDetailsActivity a = open(new Intent());
        offline();
        Config.setMapsBaseUrl(DEAD);
        a.refreshTaskViews();
        Backend.waitFor(() -> shows(a.getWindow().getDecorView(), "not connected"));
    }

    @Test
    public void notificationClosesPageUnlessFlag16() throws Exception {
        // Flag 16 keeps the page open with the notification dialog showing, while flag 0 finishes
        // the page.
        for (int flag : new int[]{16, 0}) {
            TaskDetailsActivity a = open(new Intent().putExtra(AppNotification.class.getName(), "{'message':'New','flag':" + flag + "}"));
            // Advancing the clock by eight seconds lets delayed main-thread work run before the
            // checks.
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(8));
            assertEquals(flag == 16, ShadowDialog.getLatestDialog().isShowing());
            assertEquals(flag != 16, a.isFinishing());
        }
    }

    @Test
    public void completedDownloadOpensPdf() throws Exception {
        TaskDetailsActivity a = open(new Intent());
        a.findViewById(R.id.btnTaskTransaction).performClick();
        Backend.waitFor(() -> shadowOf(a).peekNextStartedService() != null);
        // The recorded service intent is run by hand, since Robolectric only records started
        // services.
        Robolectric.buildService(DownloadService.class, shadowOf(a).getNextStartedService()).create().startCommand(0, 1);
        a.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 1L));
        shadowOf(getMainLooper()).idle();
        Intent view = shadowOf(a).getNextStartedActivity();
        // Type and path are joined in one string so a single assertion checks both: a PDF named
        // 101.pdf in the page's download folder under /external.
        assertEquals("application/pdf /external" + a.downloadFolder + "/101.pdf", view.getType() + " " + view.getData().getPath());
    }
}
