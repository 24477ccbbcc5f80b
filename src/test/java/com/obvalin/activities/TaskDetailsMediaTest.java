/*
 * Tests TaskDetailsActivity sending media and entries for task 101 (images, a signature, barcodes
 * and a text entry) with the backend reachable, with the base URL set to DEAD, and with no
 * network. open waits until the task is loaded, then drains the activity's started-for-result
 * intents, so each test's next lookup finds the one its own tap started. Failed or offline sends
 * are checked through RealmOperations' local task and pending changes.
 */
package com.obvalin.activities;

import android.content.*;
import android.net.*;
import android.view.*;
import android.widget.*;

import com.obvalin.*;
import com.obvalin.appdata.Config;
import com.obvalin.database.RealmOperations;
import com.obvalin.model.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.io.File;
import java.nio.file.Files;

import static com.obvalin.Backend.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TaskDetailsMediaTest {

    /**
     * Set as the base URL wherever a test needs the sends to fail.
     */
    static final String DEAD = "http://localhost:1/";
    TaskDetailsActivity a;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        a = open(new Intent());
    }

    static TaskDetailsActivity open(Intent extras) throws Exception {
        TaskDetailsActivity a = Robolectric.buildActivity(TaskDetailsActivity.class, extras.putExtra("job_id", "101")).setup().get();
        Backend.waitFor(() -> a.getTask() != null);
        while (shadowOf(a).getNextStartedActivityForResult() != null) ;
        return a;
    }

    Intent file(String n) throws Exception {
        // Writes a one-byte file to the cache folder and returns an intent carrying its file Uri,
        // as a picker result would.
        return new Intent().setData(Uri.fromFile(Files.write(new File(a.getCacheDir(), n).toPath(), new byte[]{1}).toFile()));
    }

    void pick(int id, String n) throws Exception {
        a.findViewById(id).performClick();
        // -1 is Activity.RESULT_OK.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, -1, file(n));
    }

    AddImageItem image() {
        // Returns an item with empty strings while the list is empty, so the getId check can run
        // before any image has been added.
        return a.imageList.isEmpty() ? new AddImageItem("", "") : a.imageList.get(0);
    }

    static String history() {
        // Concatenation gives the backend task map's text, which is searched for the sent entries.
        return "" + backend.BackendStub.task("101");
    }

    void enter(View v, String t) {
        ((EditText) v.findViewById(R.id.etEntry)).setText(t);
        v.findViewById(R.id.btnEntrySubmit).performClick();
    }

    @Test
    public void mediaAreStoredAndRecorded() throws Exception {
        pick(R.id.btnTaskAddImage, "photo.jpg");
        Backend.waitFor(() -> image().getId() != null);
        pick(R.id.btnTaskSignature, "sign.png");
        Backend.waitFor(() -> a.signatureId != null);
        ViewGroup fields = a.findViewById(R.id.llTaskFields);
        // The fields are picked by position: the barcode field is second to last and the text
        // entry is last.
        View barcodes = fields.getChildAt(fields.getChildCount() - 2);
        barcodes.findViewById(R.id.btnAddEntry).performClick();
        // The dialog is closed with its negative button before a barcode is typed in.
        getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        enter(barcodes, "PKG-7");
        enter(fields.getChildAt(fields.getChildCount() - 1), "Left at door");
        Backend.waitFor(() -> history().contains("PKG-7") && history().contains("Left at door"));
    }

    @Test
    public void failedImageIsDroppedOnlineAndKeptOffline() throws Exception {
        Config.setBaseUrl(DEAD);
        int entries = a.getTask().getTask_history().size();
        pick(R.id.btnTaskAddImage, "a.jpg");
        Backend.waitFor(() -> shows(a.getWindow().getDecorView(), "Could not upload"));
        // A failed upload while online drops the image: the image list plus the history hold
        // exactly the entries there were before.
        assertEquals(entries, a.imageList.size() + a.getTask().getTask_history().size());
        offline();
        pick(R.id.btnTaskAddImage, "b.jpg");
        Backend.waitFor(() -> image().getId() != null);
        // With no network, the image is kept under an id starting with "offline" and queued as a
        // pending "image" change.
        assertTrue(image().getId().startsWith("offline"));
        assertEquals("image", RealmOperations.getPendingChanges(a).get(0).action);
    }

    @Test
    public void unsentSignatureIsKeptAsSignature() throws Exception {
        Config.setBaseUrl(DEAD);
        // The listener is called directly with an uploaded URL, and recording it at DEAD fails, so
        // a pending "signature" change is left.
        new SignatureUploadListener(a, "u").onUploaded("http://x/s.png");
        Backend.waitFor(() -> a.snackbar != null);
        assertEquals("signature", RealmOperations.getPendingChanges(a).get(0).action);
    }

    @Test
    public void barcodeKeptOfflineAndRemovedJobClosesPage() throws Exception {
        String base = Config.getBaseUrl();
        Config.setBaseUrl(DEAD);
        a.getBarcodeField().addBarcode("B-1");
        Backend.waitFor(() -> RealmOperations.getTask(a, "101") != null);
        // The barcode that failed to send is kept in the local task as history entry 2, with an
        // offline id.
        assertTrue(RealmOperations.getTask(a, "101").getTask_history().get(2).getId().startsWith("offline"));
        Config.setBaseUrl(base);
        // After the backend's task is renamed, the next barcode send finds no job 101, and the
        // page closes.
        backend.BackendStub.task("101").put("job_id", "removed");
        a.getBarcodeField().addBarcode("B-2");
        Backend.waitFor(a::isFinishing);
    }

    @Test
    public void unsupportedDocumentShowsAlert() throws Exception {
        // Request code 533 is given directly with a .jpg file, and the alert must show the
        // R.string.truck text.
        a.onActivityResult(533, -1, file("scan.jpg"));
        Backend.waitFor(() -> getLatestAlertDialog() != null);
        assertEquals(a.getString(R.string.truck), shadowOf(getLatestAlertDialog()).getMessage());
    }
}
