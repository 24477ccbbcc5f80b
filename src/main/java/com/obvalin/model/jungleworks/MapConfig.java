/*
 * Groups the credentials of every maps provider under one object, and type picks which group
 * applies. A provider object that is absent from the JSON leaves its field null, so its getter
 * returns null. Callers should read only the group that type selects.
 */
package com.obvalin.model.jungleworks;

/**
 * Which maps provider the maps API uses and its credentials:
 * <pre>
 * {"type":2, "here_map":{"app_id":"..","app_code":".."},
 *  "google_map":{"client_id":"..","signature":"..","api_key":".."},
 *  "map_box":{"access_token":".."}, "jungle_map":{"android_fm_key":"..","skip_cache":0}}
 * </pre>
 * type 1 is HERE, 2 Google, 3 Mapbox.
 */
public class MapConfig {

    /**
     * Zero when the JSON has no type, which matches none of the listed providers.
     */
    private int type;
    private HereMap here_map;
    private GoogleMap google_map;
    private MapBox map_box;
    /**
     * No listed type value names jungle_map, so getJungleMap returns it whatever type holds.
     */
    private JungleMap jungle_map;

    public int getType() {
        return type;
    }

    public HereMap getHereMap() {
        return here_map;
    }

    public GoogleMap getGoogleMap() {
        return google_map;
    }

    public MapBox getMapBox() {
        return map_box;
    }

    public JungleMap getJungleMap() {
        return jungle_map;
    }

    /**
     * HERE credentials come as an id and code pair, each null when absent.
     */
    public static class HereMap {
        private String app_id;
        private String app_code;

        public String getAppId() {
            return app_id;
        }

        public String getAppCode() {
            return app_code;
        }
    }

    public static class GoogleMap {
        private String client_id;
        private String signature;
        private String api_key;

        public String getClientId() {
            return client_id;
        }

        public String getSignature() {
            return signature;
        }

        public String getApiKey() {
            return api_key;
        }
    }

    public static class MapBox {
        private String access_token;

        public String getAccessToken() {
            return access_token;
        }
    }

    public static class JungleMap {
        private String android_fm_key;
        /**
         * An int flag that reads as 0 when the JSON leaves it out.
         */
        private int skip_cache;

        public String getAndroid_fm_key() {
            return android_fm_key;
        }

        public int getSkip_cache() {
            return skip_cache;
        }
    }
}
