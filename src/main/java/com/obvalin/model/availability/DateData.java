package com.obvalin.model.availability;

/**
 * A date heading of the schedule, as shown.
 */
public class DateData {

    private final String date;

    public DateData(String date) {
        this.date = date;
    }

    public String getDate() {
        return date;
    }
}
