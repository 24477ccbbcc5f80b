/*
 * Tests SubTaskActivity editing the "items" table, which is custom field 3 of task 101: cell
 * edits, a picked place, mandatory cells, cancel, row status sends, offline storage and the
 * edit-task mode. open converts the backend's task through Gson and passes it with the field as
 * extras. In these tests llDecline is tapped before cells are edited, llPlanName to save and
 * llBar5 to cancel. server() reads what the backend holds, so each test compares the screen and
 * the result intent with the backend's state.
 */
package com.obvalin.activities;

import android.content.*;
import android.view.*;
import android.widget.*;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.obvalin.*;
import com.obvalin.database.RealmOperations;
import com.obvalin.model.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import backend.BackendStub;

import java.util.Map;

import static android.os.Looper.getMainLooper;
import static com.obvalin.utility.placeapi.PlaceSearchActivityTest.*;
import static com.obvalin.Backend.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SubTaskActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private SubTaskActivity activity;

    @Before
    public void setUp() throws Exception {
        Backend.start();
    }

    /** Opens the "items" table of task 101 as the task screen (or, editTask, the task editor) does. */
    private ActivityController<SubTaskActivity> open(boolean editTask) {
        // Converting to JSON and back gives a Task apart from the backend's map, so changes in the
        // activity reach the backend only when they are sent.
        Task task = new Gson().fromJson(new Gson().toJson(BackendStub.task("101")), Task.class);
        Intent intent = new Intent(context, SubTaskActivity.class).putExtra("is_edit_task", editTask)
                .putExtra(CustomField.class.getName(), task.getFields().getCustom_field().get(3))
                .putExtra(Task.class.getName(), task);
        ActivityController<SubTaskActivity> controller = Robolectric.buildActivity(SubTaskActivity.class, intent).setup();
        activity = controller.get();
        return controller;
    }

    private void open() {
        open(false);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private View row(int row) {
        // The looper is idled so that pending adapter updates are laid out before a row is read.
        shadowOf(getMainLooper()).idle();
        return ((RecyclerView) activity.findViewById(R.id.rlTutorialsParent)).getChildAt(row);
    }

    private TextView cell(int row, int column, int id) {
        return ((ViewGroup) row(row).findViewById(R.id.llSecondTaskLayout)).getChildAt(column).findViewById(id);
    }

    private static String server() {
        // String.valueOf turns a missing fleet_data into "null" instead of throwing.
        return String.valueOf(BackendStub.customField("101", "items").get("fleet_data"));
    }

    @Test
    public void editedTableAndPickedPlaceAreSavedAndReturned() throws Exception {
        open();
        click(R.id.llDecline);
        cell(0, 1, R.id.etTableValue).setText("4");
        // The cell at row 1, column 2 opens place search. pick, from PlaceSearchActivityTest,
        // answers the query "Park" with result 1, and that result is fed back to the table.
        cell(1, 2, R.id.tvTableValue).performClick();
        ShadowActivity.IntentForResult search = shadowOf(activity).getNextStartedActivityForResult();
        ShadowActivity place = shadowOf(pick(search.intent, "Park", 1));
        shadowOf(activity).receiveResult(search.intent, place.getResultCode(), place.getResultIntent());
        assertEquals("Riverside Park, 48 River Road, Springfield", cell(1, 2, R.id.tvTableValue).getText().toString());

        click(R.id.llPlanName);
        // A back press while the save is still being sent shows the wait message. Back is then
        // pressed again until the activity finishes once the save is done.
        activity.onBackPressed();
        Backend.waitFor(() -> shows(activity, "Please wait, your changes are still being saved."));
        Backend.waitFor(() -> {
            activity.onBackPressed();
            return activity.isFinishing();
        });
        CustomField field = shadowOf(activity).getResultIntent().getParcelableExtra(CustomField.class.getName());
        // The returned field must match the backend, which holds the "4" and the picked place,
        // while row 0 column 2 stays empty.
        assertEquals(field.getFleet_data(), server());
        assertTrue(server().contains("\"val\":\"4\"") && server().contains("30.752"));
        assertEquals("", cell(0, 2, R.id.tvTableValue).getText().toString());
    }

    @Test
    public void emptyMandatoryCellIsRefused() throws Exception {
        open();
        click(R.id.llDecline);
        // Emptying the mandatory cell at row 1, column 0 must block the save with a message, and
        // nothing is sent.
        cell(1, 0, R.id.etTableValue).setText("");
        click(R.id.llPlanName);
        Backend.waitFor(() -> shows(activity, "Please fill in every mandatory cell."));
        assertEquals("", server());
    }

    @Test
    public void cancelledEditsAreDroppedAndRowTapsNeedNoLayoutNorTypedFirstColumn() throws Exception {
        Map<String, Object> items = BackendStub.customField("101", "items");
        // Removing every "type":"text" from the table data leaves the first column untyped.
        items.put("data", ((String) items.get("data")).replace("\"type\":\"text\",", ""));
        open();
        click(R.id.llDecline);
        cell(0, 1, R.id.etTableValue).setText("9");
        // Cancelling must drop the "9", so the later save sends the table without it.
        click(R.id.llBar5);
        click(R.id.llDecline);
        View complete = row(0).findViewById(R.id.btnComplete);
        click(R.id.llPlanName);
        // Tapped before the saved table is laid out again: no row to act on.
        complete.performClick();
        // The save is seen once the backend's data holds "Books", and the cancelled "9" must not
        // appear in it.
        Backend.waitFor(() -> server().contains("Books"));
        assertFalse(server().contains("\"val\":\"9\""));
        // A row laid out again does act on the tap and sends status "1".
        row(0).findViewById(R.id.btnComplete).performClick();
        Backend.waitFor(() -> server().contains("\"val\":\"1\""));
    }

    @Test
    public void unreadableTableOffersNoEditAndEditTaskModeOutlivesRecreation() throws Exception {
        // With empty table data there is nothing to parse, so the edit control is hidden.
        BackendStub.customField("101", "items").put("data", "");
        open();
        assertEquals(View.GONE, activity.findViewById(R.id.llDecline).getVisibility());
        // The backend is started again so the edit-task run begins from fresh state.
        Backend.start();
        // The activity is recreated to check that is_edit_task mode survives. In that mode saving
        // finishes at once, returns the field with "4" and sends nothing.
        activity = open(true).recreate().get();
        click(R.id.llDecline);
        cell(0, 1, R.id.etTableValue).setText("4");
        click(R.id.llPlanName);
        assertTrue(activity.isFinishing());
        CustomField field = shadowOf(activity).getResultIntent().getParcelableExtra(CustomField.class.getName());
        assertTrue(field.getFleet_data().contains("\"val\":\"4\""));
        assertEquals("", server());
    }

    @Test
    public void offlineChangesGoToLocalStore() throws Exception {
        // With no active network, both the row status change and the table edit go into the local
        // store as two pending changes, and nothing reaches the backend.
        offline();
        open();
        row(0).findViewById(R.id.btnComplete).performClick();
        click(R.id.llDecline);
        cell(0, 0, R.id.etTableValue).setText("Pens");
        click(R.id.llPlanName);
        assertTrue(RealmOperations.getTask(context, "101").getFields().getCustom_field().get(3).getFleet_data().contains("Pens"));
        assertEquals(2, RealmOperations.getPendingChanges(context).size());
        assertEquals("", server());
    }

    @Test
    public void rowStatusIsSentAndFailedSendPutsOldValueBack() throws Exception {
        open();
        row(1).findViewById(R.id.btnComplete).performClick();
        // The send is done once the last row's value ends the stored data as "1".
        Backend.waitFor(() -> server().endsWith("\"val\":\"1\"}]]}"));
        // After the label is renamed, the backend no longer finds the field, so the next send
        // fails with "No such custom field.".
        BackendStub.customField("101", "items").put("label", "gone");
        row(1).findViewById(R.id.rlFilterAssign).performClick();
        Backend.waitFor(() -> shows(activity, "No such custom field."));
        // After the failure, row 1's "left" view is visible again.
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.left).getVisibility());
    }
}
