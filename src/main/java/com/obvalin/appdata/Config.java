package com.obvalin.appdata;

import com.obvalin.BuildConfig;

/**
 * Build and server settings. The backend and maps API base URLs default to this machine and can
 * be set by the system properties "obvalin.base_url" / "obvalin.maps_base_url" or at run time.
 */
public final class Config {

    private static final String DEFAULT_URL = "http://localhost:8080/";

    private static String baseUrl = withSlash(System.getProperty("obvalin.base_url", DEFAULT_URL));
    private static String mapsBaseUrl = withSlash(System.getProperty("obvalin.maps_base_url", baseUrl));

    public static boolean isRelease() {
        return "release".equals(BuildConfig.BUILD_TYPE);
    }

    public static String getBaseUrl() {
        return baseUrl;
    }

    public static void setBaseUrl(String url) {
        baseUrl = withSlash(url);
    }

    public static String getMapsBaseUrl() {
        return mapsBaseUrl;
    }

    public static void setMapsBaseUrl(String url) {
        mapsBaseUrl = withSlash(url);
    }

    /**
     * Retrofit needs base URLs that end with '/'.
     */
    private static String withSlash(String url) {
        return url.endsWith("/") ? url : url + "/";
    }
}
