package com.obvalin.utility.placeapi.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

/**
 * A place matching a search: {"place_id":"p1", "name":"City Mall", "address":"5 Park Rd",
 * "lat":30.7, "lng":76.7}. A prediction with a place_id may come without lat/lng; those are then
 * fetched with the place details.
 */
public class Predictions {

    @SerializedName("place_id")
    private String placeID;
    private String name;
    private String address;
    private Double lat;
    private Double lng;

    public String getPlaceID() {
        return placeID;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    /**
     * @return the coordinates, or null when not known yet
     */
    public LatLng getLatLng() {
        return lat == null || lng == null ? null : new LatLng(lat, lng);
    }

    public void setLatLng(LatLng latLng) {
        lat = latLng == null ? null : latLng.latitude;
        lng = latLng == null ? null : latLng.longitude;
    }
}
