/*
 * Lists the time slots of one schedule day passed in the intent and lets the agent switch a slot
 * between available and unavailable on the backend. onCreate reads the day, and showSlots builds
 * one TextView row per slot. A row's click sends the new status through updateSlot. On success,
 * the day the backend returns, or the original one when the reply has none, is put in the result
 * and the screen closes. The day field is assigned only in onCreate, so the rows always show the
 * day as it was received.
 */
package com.obvalin.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvalin.R;
import com.obvalin.appdata.Constants;
import com.obvalin.appdata.Dependencies;
import com.obvalin.appdata.Restring;
import com.obvalin.model.availability.AvailabilityCustomData;
import com.obvalin.model.availability.Day;
import com.obvalin.retrofit2.CommonParams;
import com.obvalin.retrofit2.CommonResponse;
import com.obvalin.retrofit2.ResponseResolver;
import com.obvalin.retrofit2.RestClient;
import com.obvalin.retrofit2.model.APIError;
import com.obvalin.structure.BaseActivity;
import com.obvalin.utility.Transition;
import com.obvalin.utility.Utils;

import java.util.ArrayList;

/**
 * One day of the schedule (the {@link Day} in the extras): a row per slot with its status. A tap
 * on a slot makes it available, or unavailable when it already is; the backend saves it and the
 * saved day goes back to the schedule (RESULT_OK).
 */
public class EditScheduleActivity extends BaseActivity {

    private Day day;
    private LinearLayout llSlots;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_schedule);
        // The extra must be present, because the next line reads the date from it.
        day = (Day) getIntent().getSerializableExtra(Day.class.getName());
        ((TextView) findViewById(R.id.tvScheduleDate)).setText(day.getDate());
        llSlots = findViewById(R.id.llSlots);
        showSlots();
    }

    private void showSlots() {
        // Clearing first means a second call rebuilds the rows instead of adding a copy of each.
        llSlots.removeAllViews();
        ArrayList<AvailabilityCustomData.Slot> slots = day.getAvailabilityCustomDatas();
        for (int i = 0; i < slots.size(); i++) {
            AvailabilityCustomData.Slot slot = slots.get(i);
            TextView tvSlot = new TextView(this);
            tvSlot.setPadding(0, Utils.dpToPx(this, 12), 0, Utils.dpToPx(this, 12));
            tvSlot.setText(slot.getStartTime() + " - " + slot.getEndTime() + "   " + getStatusText(slot.getAvailableStatus()));
            // The index is copied into an effectively final local so that each click lambda keeps
            // its own position. That position is also the slot number sent to the backend.
            final int position = i;
            tvSlot.setOnClickListener(v -> updateSlot(position));
            llSlots.addView(tvSlot);
        }
    }

    /**
     * Maps a status code to its label. AVAILABLE and BUSY get their own text; any other result of
     * getStatusByCode is shown as unavailable.
     */
    private String getStatusText(int code) {
        Constants.AvailableStatus status = Constants.AvailableStatus.getStatusByCode(code);
        if (status == Constants.AvailableStatus.AVAILABLE) return Restring.getString(this, R.string.available_text);
        if (status == Constants.AvailableStatus.BUSY) return Restring.getString(this, R.string.busy_text);
        return Restring.getString(this, R.string.unavailable_text);
    }

    /**
     * Sends the slot's new status; the reply AVAIBALITY_STATUS_CHANGED carries the saved day.
     */
    private void updateSlot(int position) {
        // The switching rule: an AVAILABLE slot becomes UNAVAILABLE, and every other status, BUSY
        // included, becomes AVAILABLE.
        boolean available = day.getAvailabilityCustomDatas().get(position).getAvailableStatus() == Constants.AvailableStatus.AVAILABLE.code;
        int status = available ? Constants.AvailableStatus.UNAVAILABLE.code : Constants.AvailableStatus.AVAILABLE.code;
        CommonParams params = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("date", day.getDate())
                .add("slot", position)
                .add("available_status", status)
                .build();
        // The screen closes only in success, so after a failed request it stays open and the agent
        // can tap again.
        RestClient.getApiInterface(this).updateAvailability(params.getMap())
                .enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
                    @Override
                    public void success(CommonResponse response) {
                        Day savedDay = response.toResponseModel(Day.class);
                        Intent intent = new Intent();
                        // Falls back to the unchanged day when the reply carries no Day, so the
                        // caller always receives a non-null extra.
                        intent.putExtra(Day.class.getName(), savedDay != null ? savedDay : day);
                        setResult(RESULT_OK, intent);
                        Transition.INSTANCE.exit(EditScheduleActivity.this);
                    }

                    @Override
                    public void failure(APIError error) {
                        // The error is shown by the resolver; the day stays as it was.
                    }
                });
    }
}
