/*
 * Tests how CreateTaskActivity lists tasks passed as a JSON array in its "tasks" extra: the row
 * texts, a tap that opens the editor, and the dots and connector lines drawn from each task's
 * linked_status. open wraps the given objects in brackets, so callers pass comma-joined objects,
 * and the second test leaves a trailing comma.
 */
package com.obvalin.activities;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvalin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CreateTaskTest {

    private CreateTaskActivity activity;
    private RecyclerView rows;

    private void open(String tasks) {
        activity = Robolectric.buildActivity(CreateTaskActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                CreateTaskActivity.class).putExtra("tasks", "[" + tasks + "]")).setup().get();
        rows = activity.findViewById(R.id.rvTasks);
    }

    private String text(int row, int id) {
        return ((TextView) rows.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void rowsShowTimeAndPlaceAndTapEdits() {
        // Row 0 has job_type 0, so "Pickup" follows its 12-hour time, and the newline in its
        // address is dropped. Row 1 has an end_date, so a time range replaces the type, and its
        // empty name leaves the address alone.
        open("{job_id:'101',job_type:0,date:'2024-05-01 14:00:00',name:'Asha Rao',address:'12 Market\\nStreet'},"
                + "{job_type:2,date:'2024-05-01 14:00:00',end_date:'2024-05-01 15:30:00',name:'',address:'9 Hill Road'}");
        assertEquals("01 May 2024, 02:00 PM - Pickup", text(0, R.id.tvTimeAndType));
        assertEquals("Asha Rao, 12 MarketStreet", text(0, R.id.tvAddress));
        assertEquals("01 May 2024, 02:00 PM to 01 May 2024, 03:30 PM", text(1, R.id.tvTimeAndType));
        assertEquals("9 Hill Road", text(1, R.id.tvAddress));
        rows.getChildAt(0).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditTaskActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("101", edit.getStringExtra("job_id"));
    }

    @Test
    public void dotsAndConnectorsFollowTheLinking() {
        String tasks = "", drawn = "";
        // Statuses 1, 2, 3, 0 and 9 fill five rows whose name and address are empty.
        for (int status : new int[]{1, 2, 3, 0, 9}) tasks += "{name:'',address:'',linked_status:" + status + "},";
        open(tasks);
        for (int i = 0; i < 5; i++) {
            View row = rows.getChildAt(i);
            // Each row gives three characters: a line above the dot, a filled or hollow dot, and a
            // line below it.
            drawn += (row.findViewById(R.id.vSeparatorAboveDot).isShown() ? "|" : " ")
                    + (shadowOf(row.findViewById(R.id.imgDotPickup).getBackground()).getCreatedFromResId() == R.drawable.black_color_oval ? "●" : "○")
                    + (row.findViewById(R.id.vSeparator).isShown() ? "|" : " ");
        }
        // Status 1 has a filled dot and only a line below. Status 2 is hollow with both lines, 3
        // is hollow with a line above only, 0 is a filled dot alone, and 9 is drawn like 2.
        assertEquals(" ●||○||○  ● |○|", drawn); // first, middle, last, only, unknown
    }
}
