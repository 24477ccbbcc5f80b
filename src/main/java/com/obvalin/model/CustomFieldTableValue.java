package com.obvalin.model;

/**
 * The value of a table location cell: {"add":"address", "lat":"30.7", "lng":"76.7"}.
 */
public class CustomFieldTableValue {

    private final String add;
    private final String lat;
    private final String lng;

    public CustomFieldTableValue(String add, String lat, String lng) {
        this.add = add;
        this.lat = lat;
        this.lng = lng;
    }
}
