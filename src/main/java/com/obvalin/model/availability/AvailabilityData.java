package com.obvalin.model.availability;

import java.util.ArrayList;

/**
 * The agent's schedule: {"is_edit":true, "days":[Day, ...]}. is_edit tells whether the agent may
 * change it.
 */
public class AvailabilityData {

    private boolean is_edit;
    private ArrayList<Day> days = new ArrayList<>();

    public boolean isEdit() {
        return is_edit;
    }

    public ArrayList<Day> getDays() {
        return days;
    }
}
