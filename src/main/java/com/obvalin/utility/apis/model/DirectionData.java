package com.obvalin.utility.apis.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Directions returned by the maps API: {"paths":[{"points":"<encoded polyline>"}]}.
 */
public class DirectionData {

    public static class Data {

        @SerializedName("paths")
        private List<Path> paths;

        public List<Path> getPaths() {
            return paths;
        }
    }

    public static class Path {

        /**
         * The route as an encoded polyline.
         */
        @SerializedName("points")
        private String points;

        public String getPoints() {
            return points;
        }
    }
}
