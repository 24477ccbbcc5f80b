package com.obvalin.model.availability;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The availability of one day:
 * {"date":"2024-05-01", "slots":[{"start_time":"06:00", "end_time":"12:00", "available_status":1}]}.
 * available_status is a {@link com.obvalin.appdata.Constants.AvailableStatus} code.
 */
public class AvailabilityCustomData implements Serializable {

    private String date;
    private ArrayList<Slot> slots = new ArrayList<>();

    public String getDate() {
        return date;
    }

    public ArrayList<Slot> getAvailabilityCustomDatas() {
        return slots;
    }

    /**
     * A part of the day and the agent's status in it.
     */
    public static class Slot implements Serializable {
        private String start_time;
        private String end_time;
        private int available_status;

        public String getStartTime() {
            return start_time;
        }

        public String getEndTime() {
            return end_time;
        }

        public int getAvailableStatus() {
            return available_status;
        }
    }
}
