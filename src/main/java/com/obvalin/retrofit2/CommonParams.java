package com.obvalin.retrofit2;

import java.util.HashMap;
import java.util.Map;

/**
 * Form fields of a request. Values of any type are sent as text; null values are left out.
 */
public class CommonParams {

    private final Map<String, String> map;

    private CommonParams(Builder builder) {
        map = builder.map;
    }

    public Map<String, String> getMap() {
        return map;
    }

    public static class Builder {

        private final HashMap<String, String> map = new HashMap<>();

        public Builder add(String key, Object value) {
            if (value != null) map.put(key, String.valueOf(value));
            return this;
        }

        public CommonParams build() {
            return new CommonParams(this);
        }
    }
}
