/*
 * Gson model of a place details reply, walked as data, results, geometry, location down to one
 * coordinate pair. Fields without @SerializedName use their own names as JSON keys. Each getter
 * returns null when its key is missing from the reply.
 */
package com.obvalin.utility.placeapi.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;
import com.obvalin.retrofit2.model.BaseResponse;

import java.util.List;

/**
 * Place details reply:
 * {"status":200, "message":"..", "data":{"results":[{"geometry":{"location":{"lat":30.7,"lng":76.7}}}]}}.
 */
public class PlaceDetails extends BaseResponse {

    @SerializedName("data")
    private ResultData resultData;

    public ResultData getResultData() {
        return resultData;
    }

    public static class ResultData {
        private List<Result> results;

        public List<Result> getResults() {
            return results;
        }
    }

    public static class Result {
        private Geometry geometry;

        public Geometry getGeometry() {
            return geometry;
        }
    }

    public static class Geometry {
        private GeoLocation location;

        public GeoLocation getLocation() {
            return location;
        }
    }

    public static class GeoLocation {
        private double lat;
        private double lng;

        /**
         * lat and lng are primitives, so a missing key reads as 0.0. An absent "lng" with
         * "lat":30.7 gives LatLng(30.7, 0.0). LatLng clamps latitude to -90..90.
         */
        public LatLng getLatLng() {
            return new LatLng(lat, lng);
        }
    }
}
