/*
 * Tests ScheduleActivity's availability rows, built from the backend's fleet availability data:
 * the slot dots, editing a day in EditScheduleActivity and taking its result back, rows past
 * NO_OF_DAYS, and a schedule that cannot be edited. open sets the availability's is_edit flag
 * before the activity loads, then waits until both rows are shown.
 */
package com.obvalin.activities;

import android.content.Intent;
import android.view.*;

import androidx.recyclerview.widget.RecyclerView;

import com.obvalin.*;
import com.obvalin.model.availability.Day;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

    private ScheduleActivity schedule;
    private RecyclerView rows;

    private void open(boolean editable) throws Exception {
        Backend.start();
        ((java.util.Map<String, Object>) backend.BackendStub.fleet().get("availability")).put("is_edit", editable);
        schedule = Robolectric.buildActivity(ScheduleActivity.class).setup().get();
        rows = schedule.findViewById(R.id.rvAvailability);
        Backend.waitFor(() -> rows.getChildCount() == 2);
    }

    private Intent tap(View view) {
        view.performClick();
        // Returns null when the tap started no activity.
        return shadowOf(schedule).getNextStartedActivity();
    }

    private int dot(int row, int id) {
        // Gives the drawable resource the dot's background was made from.
        return shadowOf(rows.getChildAt(row).findViewById(id).getBackground()).getCreatedFromResId();
    }

    @Test
    public void dotsShowSlotsAndEditedSlotComesBack() throws Exception {
        open(true);
        assertEquals(R.drawable.busy_oval, dot(0, R.id.vStatus3));
        assertEquals(R.drawable.unavailable_oval, dot(1, R.id.vStatus));
        Intent edit = tap(rows.getChildAt(1));
        EditScheduleActivity day = Robolectric.buildActivity(EditScheduleActivity.class, edit).setup().get();
        ((ViewGroup) day.findViewById(R.id.llSlots)).getChildAt(0).performClick();
        Backend.waitFor(day::isFinishing);
        // The editor's result is handed to the schedule by hand, because the two activities are
        // driven apart from each other.
        shadowOf(schedule).receiveResult(edit, shadowOf(day).getResultCode(), shadowOf(day).getResultIntent());
        // Row 1's dot changes from unavailable to available once the returned slot is applied.
        Backend.waitFor(() -> dot(1, R.id.vStatus) == R.drawable.available_oval);
    }

    @Test
    public void rowsPastTheDaysWrapOntoThem() throws Exception {
        open(true);
        // With one day, row 1 wraps onto day 0, so its Day carries the first date, 2024-05-01.
        schedule.NO_OF_DAYS = 1;
        assertEquals("2024-05-01", ((Day) tap(rows.getChildAt(1)).getSerializableExtra(Day.class.getName())).getDate());
    }

    @Test
    public void lockedScheduleOpensNothing() throws Exception {
        open(false);
        View date = ((RecyclerView) schedule.findViewById(R.id.rvDates)).getChildAt(0);
        // Without is_edit, the date is disabled and neither a date nor a row starts any activity.
        assertFalse(date.isEnabled());
        assertNull(tap(date));
        assertNull(tap(rows.getChildAt(0)));
    }
}
