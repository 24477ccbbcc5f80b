package com.obvalin.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvalin.R;
import com.obvalin.adapter.AvailabilityAdapter;
import com.obvalin.adapter.DateViewAdapter;
import com.obvalin.appdata.Dependencies;
import com.obvalin.model.availability.AvailabilityCustomData;
import com.obvalin.model.availability.AvailabilityData;
import com.obvalin.model.availability.DateData;
import com.obvalin.model.availability.Day;
import com.obvalin.retrofit2.CommonParams;
import com.obvalin.retrofit2.CommonResponse;
import com.obvalin.retrofit2.ResponseResolver;
import com.obvalin.retrofit2.RestClient;
import com.obvalin.retrofit2.model.APIError;
import com.obvalin.structure.BaseActivity;
import com.obvalin.utility.DateUtils;

import java.util.ArrayList;

/**
 * The agent's schedule, as the backend keeps it: one date and one availability row per day. A tap
 * on a day opens it in {@link EditScheduleActivity} (result 528).
 */
public class ScheduleActivity extends BaseActivity {

    public static final int REQUEST_EDIT_SCHEDULE = 528;

    /**
     * The number of days of the schedule; rows past it wrap back onto its days.
     */
    public int NO_OF_DAYS = 7;

    private AvailabilityData availabilityData;
    private RecyclerView rvDates;
    private RecyclerView rvAvailability;
    private AvailabilityAdapter availabilityAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule);
        rvDates = findViewById(R.id.rvDates);
        rvAvailability = findViewById(R.id.rvAvailability);
        rvDates.setLayoutManager(new LinearLayoutManager(this));
        rvAvailability.setLayoutManager(new LinearLayoutManager(this));
        fetchAvailability();
    }

    private void fetchAvailability() {
        CommonParams params = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .build();
        RestClient.getApiInterface(this).getAvailability(params.getMap())
                .enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
                    @Override
                    public void success(CommonResponse response) {
                        setAvailabilityData(response.toResponseModel(AvailabilityData.class));
                    }

                    @Override
                    public void failure(APIError error) {
                        // The error is shown by the resolver; the schedule stays empty.
                    }
                });
    }

    /**
     * Shows the schedule: its dates and, for each day, its slots' status dots.
     */
    private void setAvailabilityData(AvailabilityData data) {
        availabilityData = data;
        ArrayList<Day> days = data.getDays();
        if (!days.isEmpty()) NO_OF_DAYS = days.size();
        ArrayList<DateData> dates = new ArrayList<>();
        for (Day day : days) {
            dates.add(new DateData(DateUtils.getInstance().parseDateAs(day.getDate(), "yyyy-MM-dd",
                    "EEE, dd MMM", Dependencies.getLocale(this))));
        }
        rvDates.setAdapter(new DateViewAdapter(this, dates));
        availabilityAdapter = new AvailabilityAdapter(this, new ArrayList<AvailabilityCustomData>(days));
        rvAvailability.setAdapter(availabilityAdapter);
    }

    public AvailabilityData getAvailabilityData() {
        return availabilityData;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The edited day comes back as the backend saved it and replaces the day of the same date.
        if (requestCode != REQUEST_EDIT_SCHEDULE || resultCode != RESULT_OK || data == null || availabilityData == null) {
            return;
        }
        Day editedDay = (Day) data.getSerializableExtra(Day.class.getName());
        if (editedDay == null) return;
        ArrayList<Day> days = availabilityData.getDays();
        for (int i = 0; i < days.size(); i++) {
            if (days.get(i).getDate().equals(editedDay.getDate())) {
                days.set(i, editedDay);
            }
        }
        availabilityAdapter.updateList(new ArrayList<AvailabilityCustomData>(days));
    }
}
