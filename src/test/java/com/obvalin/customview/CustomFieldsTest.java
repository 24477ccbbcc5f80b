/*
 * Tests custom fields on the task details page and the sign-up template on the verification page,
 * each against the backend stub. Task fields are found by a view tag equal to the field label and
 * compared with the stub's stored fleet_data. Sign-up fields are found by their position in the
 * template container and checked in the page's signupTemplate list. Several tests rename a field
 * or job on the stub so the backend refuses the save, then check that the page puts the old value
 * back. Dates and file picks go through Robolectric dialogs and activity results driven by hand.
 */
package com.obvalin.customview;

import android.app.*;
import android.content.*;
import android.net.*;
import android.view.*;
import android.widget.*;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.obvalin.*;
import com.obvalin.activities.*;
import com.obvalin.model.CustomField;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import static backend.BackendStub.customField;
import static com.obvalin.Backend.waitFor;
import static com.obvalin.database.RealmOperations.getTask;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog;

/** Jobs 7 to 9: a task's custom fields (audio too) and the sign-up template. */
@RunWith(RobolectricTestRunner.class)
public class CustomFieldsTest {

    Application app = RuntimeEnvironment.getApplication();
    TaskDetailsActivity a;
    VerificationActivity v;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        // Granted up front so recording and file picking do not stop at a permission prompt.
        shadowOf(app).grantPermissions("android.permission.RECORD_AUDIO", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    void open(String id) throws Exception {
        // The job id goes in the "job_id" extra, and the wait covers loading the task from the
        // backend.
        a = Robolectric.buildActivity(TaskDetailsActivity.class, new Intent(app, TaskDetailsActivity.class).putExtra("job_id", id)).setup().get();
        waitFor(() -> a.getTask() != null);
    }

    View view(String label, int id) {
        // Fields are tagged with their label. An id of 0 returns the field's own root view instead
        // of a child.
        View field = a.findViewById(R.id.llTaskFields).findViewWithTag(label);
        return id == 0 ? field : field.findViewById(id);
    }

    String server(String label) {
        // Reads the field as the backend stub stores it for the job the page currently shows.
        return (String) customField(a.getTask().getJob_id(), label).get("fleet_data");
    }

    CustomField field(int i) {
        return a.getTask().getFields().getCustom_field().get(i);
    }

    void type(String text) {
        ((EditText) view("notes", R.id.etFieldText)).setText(text);
        view("notes", R.id.btnFieldSave).performClick();
    }

    @Test
    public void drawsEveryFieldAndSavesText() throws Exception {
        // Job 101 is opened last, so the text saved below goes to its notes field.
        for (String id : new String[]{"102", "101"}) {
            open(id);
            for (CustomField f : a.getTask().getFields().getCustom_field()) assertNotNull(view(f.getLabel(), 0));
        }
        type("Ring twice");
        waitFor(() -> "Ring twice".equals(server("notes")));
    }

    @Test
    public void refusedSavesRevertRemovedJobCloses() throws Exception {
        open("102");
        // With its label renamed on the stub, the backend no longer finds the "checks" field and
        // refuses the change.
        customField("102", "checks").put("label", "x");
        // The checklist is the field's second child, and it creates no rows until it is laid out.
        RecyclerView items = (RecyclerView) ((ViewGroup) view("checks", 0)).getChildAt(1);
        items.layout(0, 0, 500, 500);
        CheckBox box = items.getChildAt(0).findViewById(R.id.cbCheckListItem);
        box.performClick();
        // Once the reply arrives, the refused tick is undone and the box is enabled again.
        waitFor(() -> !box.isChecked() && box.isEnabled());

        open("101");
        // Renaming the job makes the backend treat it as gone. Saving then closes the page, and
        // the icon, kept in the view's tag, stays unchecked.
        backend.BackendStub.task("101").put("job_id", "x");
        view("fragile", R.id.imgFieldCheck).performClick();
        waitFor(a::isFinishing);
        assertEquals(R.drawable.custom_field_uncheck_icon, view("fragile", R.id.imgFieldCheck).getTag());
    }

    DatePickerDialog picker(View view) {
        view.performClick();
        shadowOf(view.getContext().getMainLooper()).idle();
        return (DatePickerDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void dateBoundsAndImageDeleteAsksFirst() throws Exception {
        // Set before opening so the page draws one stored image.
        customField("102", "photos").put("fleet_data", "[\"http://h/a.jpg\"]");
        open("102");
        // The received-at date can be picked up to about a minute after now. The delta allows one
        // second of drift between the two clock reads.
        assertEquals(System.currentTimeMillis() + 60_000, picker(view("received_at", R.id.tvFieldDate)).getDatePicker().getMaxDate(), 1000);
        DatePickerDialog picker = picker(view("delivery_date", R.id.tvFieldDate));
        assertEquals(a.getTask().getOnlyDateOfTask(a).getTime(), picker.getDatePicker().getMinDate());
        // DatePicker months start at 0, so 2025, 0, 3 is 3 January 2025, stored as "2025-01-03".
        picker.updateDate(2025, 0, 3);
        // Button -1 is the dialog's positive button.
        picker.getButton(-1).performClick();
        waitFor(() -> "2025-01-03".equals(server("delivery_date")));
        assertEquals(2025, picker(view("delivery_date", R.id.tvFieldDate)).getDatePicker().getYear());

        RecyclerView images = (RecyclerView) view("photos", R.id.rvFieldImages);
        images.layout(0, 0, 500, 500);
        images.getChildAt(0).findViewById(R.id.llDeleteImage).performClick();
        // The image stays listed until the delete is confirmed.
        assertEquals(1, images.getAdapter().getItemCount());
        getLatestAlertDialog().getButton(-1).performClick();
        waitFor(() -> "[]".equals(server("photos")));
    }

    @Test
    public void unreachableServerSavesGoToLocalStore() throws Exception {
        open("101");
        // With the stub stopped, the save fails and the value is kept in the local store instead.
        // Index 1 of job 101's fields is its notes field.
        backend.BackendStub.stop();
        type("Later");
        waitFor(() -> getTask(a, "101") != null);
        assertEquals("Later", getTask(a, "101").getFields().getCustom_field().get(1).getFleet_data());
    }

    /** Holds the record button for ms; Robolectric's recorder writes no file, so one is put there. */
    void record(long ms) throws Exception {
        View button = view("voice_note", R.id.btnAudioRecord);
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // The file is named after the job and the field label.
        Files.write(new File(a.getCacheDir(), "audio_102_voice_note.m4a").toPath(), new byte[]{1});
        shadowOf(a.getMainLooper()).idleFor(Duration.ofMillis(ms));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(a.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    @Test
    public void audioIsRecordedUploadedAndPlayed() throws Exception {
        open("102");
        record(400);
        // A 400 ms recording does not offer saving, but the 1500 ms one does.
        assertEquals(View.GONE, view("voice_note", R.id.btnAudioSave).getVisibility());
        record(1500);
        view("voice_note", R.id.btnAudioSave).performClick();
        waitFor(() -> server("voice_note").contains("/storage/task_audio/"));
        String url = server("voice_note");
        // The substring keeps the leading slash, so a url ending in "/name.m4a" maps to
        // cache/audio/name.m4a.
        File copy = new File(a.getCacheDir(), "audio" + url.substring(url.lastIndexOf('/')));
        // Registering a 5000 ms duration for that path lets Robolectric's player prepare and play
        // it.
        ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(copy.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        view("voice_note", R.id.imgAudioPlay).performClick();
        // Robolectric's player only knows the downloaded copy.
        waitFor(() -> ((CustomFieldAudioView) field(5).getListener()).getAudioPlayer().isPlaying());
    }

    @Test
    public void audioRetriesAndRestoresOnRefusal() throws Exception {
        open("102");
        record(1500);
        View save = view("voice_note", R.id.btnAudioSave);
        // The stub refuses the save while the label is renamed. The save button is enabled again
        // once all tries have ended.
        customField("102", "voice_note").put("label", "x");
        save.performClick();
        waitFor(save::isEnabled);
        customField("102", "x").put("label", "voice_note");
        save.performClick();
        // The first try and three retries stored files 1000 to 1003.
        waitFor(() -> server("voice_note").contains("/1004_") && String.valueOf(field(5).getFleet_data()).contains("/1004_"));
        String url = field(5).getFleet_data();
        customField("102", "voice_note").put("label", "x");
        // Earlier log lines are dropped so only the delete's messages are matched.
        ShadowLog.clear();
        view("voice_note", R.id.imgAudioDelete).performClick();
        getLatestAlertDialog().getButton(-1).performClick();
        // Logged just before the resolver's failure branch.
        waitFor(() -> ShadowLog.getLogsForTag("Toaster").stream().anyMatch(l -> l.msg.startsWith("error")));
        assertEquals(View.VISIBLE, view("voice_note", R.id.imgAudioPlay).getVisibility());
        // With the delete refused, the play button stays visible and the stored url is unchanged.
        assertEquals(url, field(5).getFleet_data());
    }

    void openTemplate(String... fields) {
        ArrayList<CustomField> template = new ArrayList<>();
        // Every field starts with app_side 1 and empty data, and the given key-value text is
        // appended inside the same object. Gson parses it leniently, which allows unquoted names
        // and single quotes.
        for (String f : fields) template.add(new Gson().fromJson("{app_side:1,data:''," + f + "}", CustomField.class));
        v = Robolectric.buildActivity(VerificationActivity.class, new Intent(app, VerificationActivity.class)
                .putParcelableArrayListExtra(VerificationActivity.EXTRA_SIGNUP_TEMPLATE, template)).setup().get();
    }

    View view(int field, int id) {
        // Sign-up fields are addressed by their position in the template container.
        return ((ViewGroup) v.findViewById(R.id.llSignupTemplate)).getChildAt(field).findViewById(id);
    }

    int images(int field) {
        return ((RecyclerView) view(field, R.id.rvImages)).getAdapter().getItemCount();
    }

    void pick(int field, String name) throws Exception {
        File file = new File(v.getCacheDir(), name);
        // A one-byte file is enough for the upload. The -1 result code below is RESULT_OK.
        Files.write(file.toPath(), new byte[]{1});
        view(field, R.id.rlAddImages).performClick();
        shadowOf(v).receiveResult(shadowOf(v).getNextStartedActivityForResult().intent, -1, new Intent().setData(Uri.fromFile(file)));
    }

    @Test
    public void signupDocumentIsUploadedAndListed() throws Exception {
        openTemplate("data_type:'Document'");
        pick(0, "passport.pdf");
        waitFor(() -> String.valueOf(v.signupTemplate.get(0).getFleet_data()).contains("/storage/task_docs/"));
        assertEquals(1, images(0));
        // Plain documents have no expiry date.
        assertEquals(View.GONE, view(0, R.id.llExpiryDate).getVisibility());
    }

    @Test
    public void signupSixImagesAtMostExpiryWithImages() throws Exception {
        // "[]" falls back to data, which is split by hand (Gson can't read it).
        openTemplate("data_type:'Image',fleet_data:'[]',data:'[http://h/1,http://h/2,http://h/3,http://h/4,http://h/5]'",
                "data_type:'DocumentWithExpiry',data:'http://h/6'", "data_type:'DocumentWithExpiry'");
        assertEquals(5, images(0));
        // Only field 1, a DocumentWithExpiry with data, shows its expiry row. Field 2, of the same
        // type but without data, does not.
        for (int i = 0; i < 3; i++) assertEquals(i == 1, view(i, R.id.llExpiryDate).getVisibility() == View.VISIBLE);
        pick(0, "photo.jpg");
        waitFor(() -> v.signupTemplate.get(0).getFleet_data().contains("task_images"));
        assertEquals(6, images(0));
        // Six images is the limit: after the sixth, the add button is hidden.
        assertEquals(View.GONE, view(0, R.id.rlAddImages).getVisibility());
        DatePickerDialog picker = picker(view(1, R.id.etExpiryDate));
        // The expiry date cannot be before today, and the delta allows a minute.
        assertEquals(System.currentTimeMillis(), picker.getDatePicker().getMinDate(), 60_000);
        picker.updateDate(2031, 0, 5);
        picker.getButton(-1).performClick();
        // Expiry dates are stored as year/month/day with slashes, unlike the dashed task dates:
        // 2031, 0, 5 becomes "2031/01/05".
        waitFor(() -> "2031/01/05".equals(v.signupTemplate.get(1).getExpiry_date()));
        assertEquals(2031, picker(view(1, R.id.etExpiryDate)).getDatePicker().getYear());
    }

    @Test
    public void overlappingSignupUploadsEachEndOnTheirOwnImage() throws Exception {
        openTemplate("data_type:'Image'");
        pick(0, "front.jpg");
        // A file that is gone by the time it is uploaded: its upload fails.
        view(0, R.id.rlAddImages).performClick();
        shadowOf(v).receiveResult(shadowOf(v).getNextStartedActivityForResult().intent, -1,
                new Intent().setData(Uri.fromFile(new File(v.getCacheDir(), "back.jpg"))));
        // Both picks are listed before the first upload ends.
        Thread.sleep(500);
        waitFor(() -> Backend.shows(v, v.getString(R.string.upload_failed)));
        assertEquals(1, images(0));
        // The stored list holds exactly one quoted entry, ending in front.jpg.
        assertTrue(v.signupTemplate.get(0).getFleet_data().matches("\\[\"[^\"]*front\\.jpg\"]"));
    }
}
