package com.obvalin.metering.utils;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Map geometry helpers.
 */
public final class MapUtils {

    /**
     * Decodes an encoded polyline (5 decimal places). Each coordinate is stored as the difference
     * to the previous one, zig-zag signed and written in 5-bit chunks offset by 63, lowest first,
     * with 0x20 set on every chunk but the last.
     *
     * @return the points in order (empty for null or empty input)
     */
    public static List<LatLng> decodeDirectionsPolyline(String encoded) {
        List<LatLng> points = new ArrayList<>();
        if (encoded == null) return points;
        int index = 0;
        int length = encoded.length();
        int lat = 0;
        int lng = 0;
        while (index < length) {
            int[] next = {index};
            lat += decodeValue(encoded, next);
            if (next[0] >= length) break;
            lng += decodeValue(encoded, next);
            index = next[0];
            points.add(new LatLng(lat / 1e5, lng / 1e5));
        }
        return points;
    }

    /**
     * Reads one signed value starting at position[0] and moves position[0] past it.
     */
    private static int decodeValue(String encoded, int[] position) {
        int result = 0;
        int shift = 0;
        int chunk;
        do {
            chunk = encoded.charAt(position[0]++) - 63;
            result |= (chunk & 0x1f) << shift;
            shift += 5;
        } while (chunk >= 0x20 && position[0] < encoded.length());
        return (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
    }
}
