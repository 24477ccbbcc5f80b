/*
 * Drives task status changes on the task details page and checks both the backend stub's copy of
 * the task, read through task(id), and what the page shows. Helpers open the page for a job id and
 * wait until its task has loaded, click views and drain the main looper, confirm the latest alert
 * dialog, and search a dialog's view tree. Job 102 starts at status 0 unless a test overwrites it
 * on the stub before opening, because the page reads the task when it opens.
 */
package com.obvalin.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.*;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import androidx.appcompat.app.AlertDialog;

import com.obvalin.Backend;
import com.obvalin.R;
import com.obvalin.appdata.Config;
import com.obvalin.database.RealmOperations;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.io.File;
import java.nio.file.Files;
import java.util.*;
import java.util.function.Predicate;

import static android.os.Looper.getMainLooper;
import static backend.BackendStub.task;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TaskDetailsStatusTest {

    /**
     * Kept so a test can drive the page's lifecycle, as the offline test does with pause and
     * resume.
     */
    private ActivityController<TaskDetailsActivity> page;
    private TaskDetailsActivity a;

    @Before
    public void setUp() throws Exception {
        Backend.start();
    }

    private void open(String jobId) throws Exception {
        Intent intent = new Intent().putExtra(TaskDetailsActivity.EXTRA_JOB_ID, jobId);
        page = Robolectric.buildActivity(TaskDetailsActivity.class, intent).setup();
        a = page.get();
        Backend.waitFor(() -> a.getTask() != null);
    }

    /**
     * Idling the main looper after the click runs posted work, such as showing a dialog, before
     * the test looks for it.
     */
    private void press(int id) {
        a.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * button1 is the id of an alert dialog's positive button.
     */
    private static void ok(Dialog d) {
        d.findViewById(android.R.id.button1).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static void yes() throws Exception {
        // The dialog can appear only after a backend reply, so this polls instead of reading it
        // once.
        Backend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ok(ShadowAlertDialog.getLatestAlertDialog());
    }

    /**
     * Breadth-first walk: children are appended to the list being iterated and the loop re-reads
     * its size, so the matching view nearest the root is returned, or null if none matches.
     */
    private static View find(Dialog d, Predicate<View> p) {
        List<View> all = new ArrayList<>(List.of(d.getWindow().getDecorView()));
        for (int i = 0; i < all.size(); i++) {
            if (p.test(all.get(i))) return all.get(i);
            if (all.get(i) instanceof ViewGroup g) for (int c = 0; c < g.getChildCount(); c++) all.add(g.getChildAt(c));
        }
        return null;
    }

    @Test
    public void acceptGoesToBackendAndPage() throws Exception {
        open("102");
        press(R.id.btnTaskAction);
        TextView status = a.findViewById(R.id.tvTaskStatus);
        // Accepting moves job 102 from status 0 to 7 on the backend and changes the page's status
        // label to "Accepted".
        Backend.waitFor(() -> "7".equals(task("102").get("job_status")) && "Accepted".contentEquals(status.getText()));
    }

    @Test
    public void typedFailureReasonMustNotBeBlank() throws Exception {
        open("102");
        press(R.id.btnTaskNegative);
        // The fleet's two reasons, then "Other"
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        shadowOf(getMainLooper()).idle();
        Dialog input = ShadowDialog.getLatestDialog();
        EditText reason = (EditText) find(input, EditText.class::isInstance);
        // A reason of only spaces is refused: the field gets an error and the dialog stays open.
        reason.setText("   ");
        ok(input);
        assertNotNull(reason.getError());
        assertTrue(input.isShowing());
        reason.setText(" Gate locked ");
        ok(input);
        yes();
        Backend.waitFor(() -> "8".equals(task("102").get("job_status")));
        // The reason is trimmed before it is stored, so " Gate locked " is recorded as "8: Gate
        // locked".
        assertTrue(task("102").get("task_history").toString().contains("8: Gate locked"));
    }

    @Test
    public void otpWrongIsClearedRightCompletesTask() throws Exception {
        task("101").put("job_status", "2");
        task("102").put("job_status", "4");
        open("102");
        press(R.id.btnTaskAction);
        yes();
        Dialog otp = ShadowDialog.getLatestDialog();
        EditText code = (EditText) find(otp, EditText.class::isInstance);
        View verify = find(otp, v -> v instanceof TextView t && "Verify".contentEquals(t.getText()));
        // A wrong code clears the field, keeps the dialog open and leaves the status at 4. The
        // right code moves it to 2.
        code.setText("1111");
        verify.performClick();
        Backend.waitFor(() -> code.getText().length() == 0);
        assertTrue(otp.isShowing());
        assertEquals("4", task("102").get("job_status"));
        code.setText("5678");
        verify.performClick();
        Backend.waitFor(() -> "2".equals(task("102").get("job_status")));
        // Invoice; no next task: page closes.
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ok(ShadowDialog.getLatestDialog());
        assertTrue(a.isFinishing());
        // The invoice's earnings reach the opener as the string "8.00" in the result intent.
        assertEquals("8.00", shadowOf(a).getResultIntent().getStringExtra("com.obvalin.model.JobEarningsReport"));
    }

    @Test
    public void pickupIncompleteUploadsJobFileDeletedTaskClosesPage() throws Exception {
        task("102").put("job_status", "7");
        open("102");
        press(R.id.btnTaskAction);
        yes();
        Intent pick;
        // Other activities may have been started for a result first, so intents are skipped until
        // the file picker's GET_CONTENT request.
        do pick = shadowOf(a).getNextStartedActivityForResult().intent; while (!Intent.ACTION_GET_CONTENT.equals(pick.getAction()));
        Uri file = Uri.fromFile(Files.writeString(File.createTempFile("pod", ".pdf").toPath(), "proof").toFile());
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(file));
        // The uploaded proof shows up in task 101's history while job 102 stays at status 7.
        Backend.waitFor(() -> task("101").get("task_history").toString().contains("attachment_added"));
        assertEquals("7", task("102").get("job_status"));

        // Renaming the job on the stub means the backend no longer knows job 102, so the next
        // action closes the page and reports task_deleted.
        task("102").put("job_id", "gone");
        press(R.id.btnTaskAction);
        Backend.waitFor(a::isFinishing);
        assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("task_deleted", false));
    }

    @Test
    public void sequentialDeliveryOffersItsPickup() throws Exception {
        open("102");
        press(R.id.tvLinkedTask);
        // The linked-task link switches the page between jobs 101 and 102 in both directions.
        Backend.waitFor(() -> a.getTask().getJob_id().equals("101"));
        press(R.id.tvLinkedTask);
        Backend.waitFor(() -> a.getTask().getJob_id().equals("102"));
        press(R.id.btnTaskAction);
        yes();
        // After confirming, the page moves on to the pickup, job 101, while job 102 is still at
        // status 0 on the backend.
        assertEquals("101", a.getTask().getJob_id());
        assertEquals("0", task("102").get("job_status"));
    }

    @Test
    public void networkErrorOfflineKeepsChangeUntilOnline() throws Exception {
        open("102");
        String url = Config.getBaseUrl();
        // The request goes to an address nothing answers on, so it fails.
        Config.setBaseUrl("http://localhost:1/");
        a.findViewById(R.id.btnTaskAction).performClick();
        ConnectivityManager cm = a.getSystemService(ConnectivityManager.class);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // The network is reported absent after the click, so the device looks offline when the
        // failure is handled. The change is then kept in the local store: status 7 there, 0 on the
        // backend.
        shadowOf(cm).setActiveNetworkInfo(null);
        Backend.waitFor(() -> RealmOperations.getTask(a, "102") != null);
        assertEquals("7", RealmOperations.getTask(a, "102").getJob_status());
        assertEquals("0", task("102").get("job_status"));
        Config.setBaseUrl(url);
        shadowOf(cm).setActiveNetworkInfo(online);
        // The URL and network are restored before pausing and resuming, so the page sends the
        // stored change. The loader is captured at once so the wait can see it close.
        page.pause().resume();
        Dialog loader = ShadowDialog.getLatestDialog();
        Backend.waitFor(() -> "7".equals(task("102").get("job_status")) && !loader.isShowing());
        // The task the backend sent back is live: the opener is not told it was deleted.
        a.onBackPressed();
        // The default of true means this passes only if the result intent carries task_deleted
        // explicitly set to false.
        assertFalse(shadowOf(a).getResultIntent().getBooleanExtra("task_deleted", true));
    }
}
