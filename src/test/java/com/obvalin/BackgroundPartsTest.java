/*
 * Robolectric tests for the app's background pieces: the boot receiver, the location poll service,
 * the notification action receiver, the floating widget service, the push token fetch, the crash
 * handler and the file writer. Each test begins with Backend.start(), which points the app at a
 * fresh in-process backend and stores a signed-in session, so the tests rely on that stored token
 * and fleet info. Time moves only when the paused main looper is idled, through idle here or
 * through Backend.waitFor where answers come back on network threads. Some checks reach private
 * state by reflection: the service's fetcher, the looper's message list and the crash handler
 * singleton.
 */
package com.obvalin;

import android.app.*;
import android.content.Intent;
import android.location.*;
import android.os.Environment;
import android.os.Message;
import android.os.MessageQueue;

import com.google.firebase.iid.FirebaseInstanceId;
import com.obvalin.appdata.*;
import com.obvalin.fcm.*;
import com.obvalin.location.*;
import com.obvalin.model.*;
import com.obvalin.plugin.*;
import com.obvalin.receiver.*;
import com.obvalin.services.*;
import com.obvalin.utility.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.nio.file.*;
import java.time.Duration;

import static android.location.LocationManager.GPS_PROVIDER;
import static android.os.Looper.getMainLooper;
import static android.view.MotionEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BackgroundPartsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the location manager: fix() sets the last-known GPS location the service reads,
     * and simulateLocation pushes a live update.
     */
    private final ShadowLocationManager gps = shadowOf(app.getSystemService(LocationManager.class));

    @Before
    public void setUp() throws Exception {
        Backend.start();
    }

    @Test
    public void boot() {
        var boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        app.sendBroadcast(boot);
        // The broadcast is handled on the main looper, so the looper must run before any started
        // service can be read.
        idle(0);
        assertEquals(LocationUpdateService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // The token is replaced by a single space, and the second boot broadcast must then start
        // no service at all.
        Prefs.with(app).save(Dependencies.ACCESS_TOKEN, " ");
        app.sendBroadcast(boot);
        idle(0);
        assertNull(shadowOf(app).getNextStartedService());
    }

    /**
     * Makes a GPS fix whose time is age ms in the past and sets it as the last known location. A
     * negative age dates it in the future, as fix(33, -1) does.
     */
    private Location fix(double lat, long age) {
        var fix = new Location(GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setTime(System.currentTimeMillis() - age);
        gps.setLastKnownLocation(GPS_PROVIDER, fix);
        return fix;
    }

    /**
     * Moves the looper clock on by whole seconds and runs every message due by then. idle(0) runs
     * only the messages that are already due.
     */
    private static void idle(int seconds) {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** How many copies of the service's location poll the main looper holds. */
    private static int queuedPolls(LocationUpdateService service) throws Exception {
        var fetcher = LocationUpdateService.class.getDeclaredField("fetcher");
        // mMessages is the head of the queue's linked message list and Message.next is each link,
        // so walking them counts pending callbacks without running them.
        var messages = MessageQueue.class.getDeclaredField("mMessages");
        var next = Message.class.getDeclaredField("next");
        for (var field : new java.lang.reflect.Field[]{fetcher, messages, next}) field.setAccessible(true);
        // Messages are matched to the fetcher's own runnable by identity.
        var poll = ((LocationFetcher) fetcher.get(service)).getLocationRunnable();
        int count = 0;
        for (var m = (Message) messages.get(getMainLooper().getQueue()); m != null; m = (Message) next.get(m))
            if (m.getCallback() == poll) count++;
        return count;
    }

    @Test
    public void locationService() throws Exception {
        fix(30.5, 180_000);
        Robolectric.buildService(LocationUpdateService.class).create();
        fix(40, 170_000).setMock(true);
        // Polls start from a last-known fix 3 minutes old at 30.5. A mock fix at 40 then follows,
        // and after 84 s with a fresh fix at 31, LATITUDE must still be 30.5.
        idle(42);
        fix(31, 0);
        idle(42);
        assertEquals(30.5, LocationUtils.LATITUDE, 0);
        // After a simulated update at 32 and then a last-known fix dated 1 ms ahead, 42 s of
        // polling leave LATITUDE at 33.
        gps.simulateLocation(fix(32, 0));
        idle(21);
        fix(33, -1);
        idle(21);
        assertEquals(33, LocationUtils.LATITUDE, 0);
        // A service started on a fresh last-known fix: its first poll takes it and queues one next poll.
        var restarted = Robolectric.buildService(LocationUpdateService.class).create().get();
        idle(0);
        assertEquals(1, queuedPolls(restarted));
    }

    @Test
    public void notificationAction() throws Exception {
        // The action carries job 101 and status 7. The receiver's send counts as done once the
        // backend's task record holds job_status "7".
        var action = new Intent(app, NotificationReceiver.class).putExtra("job_id", "101").putExtra("job_status", 7);
        app.sendBroadcast(action);
        Backend.waitFor(() -> "7".equals(backend.BackendStub.task("101").get("job_status")));
        // With the token "expired", the backend's answer must raise a toast naming it, clear the
        // stored token to "" and start the launcher.
        Prefs.with(app).save(Dependencies.ACCESS_TOKEN, "expired");
        app.sendBroadcast(action);
        Backend.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("expired"));
        assertEquals("", Dependencies.getAccessToken(app));
        assertEquals(LauncherActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    private static void touch(GeanieView view, int action, int x, int y) {
        // Events go straight to the widget's floating view with zero down and event times.
        view.floatingView.dispatchTouchEvent(obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void floatingWidget() {
        // Overlay permission is granted, so that leaving the launcher (pause, stop) starts the
        // GeanieView service.
        ShadowSettings.setCanDrawOverlays(true);
        Robolectric.buildActivity(LauncherActivity.class).setup().pause().stop();
        assertEquals(GeanieView.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        var widget = Robolectric.buildService(GeanieView.class).create().get();
        touch(widget, ACTION_DOWN, 10, 10);
        touch(widget, ACTION_MOVE, 90, 50);
        var params = (android.view.WindowManager.LayoutParams) widget.floatingView.getLayoutParams();
        // Dragging from (10,10) to (90,50) moves the layout x by 90 - 10 = 80, and releasing puts
        // x back to 0.
        assertEquals(80, params.x);
        touch(widget, ACTION_UP, 90, 50);
        assertEquals(0, params.x);
        // A down and an up at the same point count as a tap: the service stops itself and opens
        // the launcher.
        touch(widget, ACTION_DOWN, 5, 200);
        touch(widget, ACTION_UP, 5, 200);
        assertTrue(shadowOf(widget).isStoppedBySelf());
        assertEquals(LauncherActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pushToken() throws Exception {
        // got[0] takes the token and got[1] is set to "" on failure. Each waitFor ends once its
        // own slot is non-null.
        var got = new String[2];
        MyFirebaseInstanceId.setListener(new MyFirebaseInstanceId.Listener() {
            public void onToken(String token) { got[0] = token; }
            public void onFailure() { got[1] = ""; }
        });
        FirebaseInstanceId.setAvailable(false);
        MyFirebaseInstanceId.fetchToken();
        Backend.waitFor(() -> got[1] != null);
        FirebaseInstanceId.setAvailable(true);
        MyFirebaseInstanceId.fetchToken();
        Backend.waitFor(() -> got[0] != null);
    }

    @Test
    public void crashReport() throws Exception {
        var field = ObvalinExceptionHandler.class.getDeclaredField("obvalinExceptionHandler");
        field.setAccessible(true);
        // The handler singleton is cleared, so building the launcher installs a new one that wraps
        // the default handler set next.
        field.set(null, null);
        var handedOn = new Throwable[1];
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn[0] = e);
        Robolectric.buildActivity(LauncherActivity.class).setup();
        LocationUtils.LATITUDE = 30.5;
        var crash = new RuntimeException("boom", new IllegalStateException("root"));
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(null, crash);
        // The crash starts an activity whose EXTRA_INTENT extra is the mail intent that gets
        // checked.
        Intent mail = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        var text = mail.getStringExtra(Intent.EXTRA_SUBJECT) + mail.getStringExtra(Intent.EXTRA_TEXT);
        // Subject and body must carry the fleet ID, the latitude set just before the crash, and
        // both the exception and its cause.
        assertTrue(text.contains("Fleet ID:") && text.contains("\"latitude\": \"30.5\"")
                && text.contains("RuntimeException: boom") && text.contains("IllegalStateException: root"));
        // Once the report is made, the same crash object is handed on to the default handler that
        // was set earlier.
        assertSame(crash, handedOn[0]);
    }

    @Test
    public void fileWriter() throws Exception {
        for (var entry : new String[]{"a", "b"})
            assertTrue(new FileWriterTask().execute(new FileData(Constants.FileType.DOCUMENTS, "log", entry)).get());
        var file = Environment.getExternalStorageDirectory() + "/Express Agent/Documents/log.pdf";
        // The result "\na\nb" shows each entry lands after a newline, in the Express
        // Agent/Documents folder with a .pdf suffix.
        assertEquals("\na\nb", Files.readString(Paths.get(file)));
    }
}
