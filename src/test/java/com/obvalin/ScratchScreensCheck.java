package com.obvalin;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.obvalin.activities.*;
import com.obvalin.model.CustomField;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

@RunWith(RobolectricTestRunner.class)
public class ScratchScreensCheck {

    @Test
    @org.junit.Ignore public void launcherX() {}
    public void launcher() throws Exception {
        Backend.start();
        LauncherActivity a = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.etSignInEmail)).setText("wrong@example.com");
        a.findViewById(R.id.btnForgotPassword).performClick();
        shadowOf(getMainLooper()).idle();
        View submit = a.findViewById(com.uberz.agent.R.id.btnSubmit);
        System.out.println("fragment email: " + ((EditText) a.findViewById(R.id.etEmail)).getText() + " signin vis " + a.findViewById(R.id.llSignIn).getVisibility());
        submit.performClick();
        Backend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("dialog: " + shadowOf(d).getMessage() + " btn " + ((TextView) submit).getText());
        ((EditText) a.findViewById(R.id.etEmail)).setText("agent@example.com");
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Backend.waitFor(() -> a.getSupportFragmentManager().findFragmentById(R.id.flLauncherContainer) == null);
        System.out.println("back to sign in: " + a.findViewById(R.id.llSignIn).getVisibility());
        print(a.getWindow().getDecorView());
    }

    @Test
    public void schedule() throws Exception {
        Backend.start();
        ScheduleActivity s = Robolectric.buildActivity(ScheduleActivity.class).setup().get();
        RecyclerView rv = s.findViewById(R.id.rvAvailability);
        Backend.waitFor(() -> rv.getAdapter() != null);
        rv.measure(1000, 1000); rv.layout(0, 0, 1000, 1000);
        RecyclerView dates = s.findViewById(R.id.rvDates);
        dates.measure(1000, 1000); dates.layout(0, 0, 1000, 1000);
        System.out.println("rows " + rv.getAdapter().getItemCount() + " NO_OF_DAYS " + s.NO_OF_DAYS + " date0 " + ((TextView) dates.getChildAt(0)).getText());
        rv.getChildAt(0).performClick();
        Intent next = shadowOf(s).getNextStartedActivityForResult().intent;
        System.out.println("opened " + next.getComponent().getClassName());
        EditScheduleActivity e = Robolectric.buildActivity(EditScheduleActivity.class, next).setup().get();
        LinearLayout slots = e.findViewById(R.id.llSlots);
        System.out.println("slot0 " + ((TextView) slots.getChildAt(0)).getText());
        slots.getChildAt(0).performClick();
        Backend.waitFor(e::isFinishing);
        System.out.println("result " + shadowOf(e).getResultCode());
        shadowOf(s).receiveResult(next, shadowOf(e).getResultCode(), shadowOf(e).getResultIntent());
        rv.measure(1000, 1000); rv.layout(0, 0, 1000, 1000);
        System.out.println("after update ok");
    }

    @Test
    public void createAndEditTask() throws Exception {
        Backend.start();
        Intent i = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), CreateTaskActivity.class);
        i.putExtra("tasks", "[{\"job_id\":\"101\",\"job_type\":0,\"date\":\"2024-05-01 10:00:00\",\"name\":\"Ann\",\"address\":\"1 Main\\nSt\",\"linked_status\":1},{\"job_id\":\"102\",\"job_type\":1,\"date\":\"2024-05-01 11:00:00\",\"name\":\"\",\"address\":\"2 Side\",\"linked_status\":3}]");
        CreateTaskActivity c = Robolectric.buildActivity(CreateTaskActivity.class, i).setup().get();
        RecyclerView rv = c.findViewById(R.id.rvTasks);
        rv.measure(1000, 1000); rv.layout(0, 0, 1000, 1000);
        print(rv);
        rv.getChildAt(0).performClick();
        Intent next = shadowOf(c).getNextStartedActivity();
        System.out.println("opened " + next.getComponent().getClassName() + " " + next.getStringExtra("job_id"));
        EditTaskActivity e = Robolectric.buildActivity(EditTaskActivity.class, next).setup().get();
        LinearLayout ll = e.findViewById(R.id.llCustomFields);
        Backend.waitFor(() -> ll.getChildCount() > 0);
        System.out.println("fields " + ll.getChildCount());
        print(ll);
        for (String id : new String[]{"101"}) {
            Intent n = new Intent(c, EditTaskActivity.class); n.putExtra("job_id", id);
            EditTaskActivity e2 = Robolectric.buildActivity(EditTaskActivity.class, n).setup().get();
            LinearLayout l2 = e2.findViewById(R.id.llCustomFields);
            try { Backend.waitFor(() -> l2.getChildCount() > 0 || e2.isFinishing()); } catch (AssertionError x) { System.out.println(id + " timeout"); continue; }
            System.out.println("job " + id + " fields " + l2.getChildCount() + " finishing " + e2.isFinishing());
            print(l2);
            for (int k = 0; k < l2.getChildCount(); k++) {
                if (l2.getChildAt(k) instanceof TextView && ((TextView) l2.getChildAt(k)).getText().toString().toLowerCase().contains("")) {
                    View t = l2.getChildAt(k);
                    if (t.hasOnClickListeners()) { t.performClick(); Intent sub = shadowOf(e2).getNextStartedActivityForResult().intent;
                        System.out.println("table opens " + sub.getComponent().getClassName() + " edit " + sub.getBooleanExtra("is_edit_task", false));
                        SubTaskActivity st = Robolectric.buildActivity(SubTaskActivity.class, sub).setup().get();
                        st.onBackPressed();
                        System.out.println("sub result " + shadowOf(st).getResultCode());
                        shadowOf(e2).receiveResult(sub, shadowOf(st).getResultCode(), shadowOf(st).getResultIntent());
                        shadowOf(getMainLooper()).idle(); Thread.sleep(500); shadowOf(getMainLooper()).idle();
                    }
                }
            }
        }
    }

    @Test
    public void verification() throws Exception {
        Backend.start();
        CustomField[] fields = new Gson().fromJson("[{\"label\":\"licence\",\"data_type\":\"DocumentWithExpiry\",\"app_side\":1,\"required\":true,\"data\":\"[]\"},"
                + "{\"label\":\"dob\",\"data_type\":\"Date-Past\",\"app_side\":1},{\"label\":\"vehicle\",\"data_type\":\"Dropdown\",\"app_side\":1,\"data\":\"[\\\"Bike\\\",\\\"Car\\\"]\"},"
                + "{\"label\":\"tools\",\"data_type\":\"Checklist\",\"app_side\":1,\"data\":\"[]\"}]", CustomField[].class);
        Intent i = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), VerificationActivity.class);
        i.putParcelableArrayListExtra("signup_template", new ArrayList<>(Arrays.asList(fields)));
        VerificationActivity v = Robolectric.buildActivity(VerificationActivity.class, i).setup().get();
        LinearLayout ll = v.findViewById(R.id.llSignupTemplate);
        System.out.println("template views " + ll.getChildCount() + " fields " + v.signupTemplate.size());
        print(ll);
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
    }
}
