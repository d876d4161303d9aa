package com.mivalio.retrofit2;

import org.json.JSONArray;

import java.util.HashMap;

/**
 * The form fields of a request. A null value is left out; a JSONArray is kept as its text, as
 * the request sends it, so that the map can travel in an Intent (org.json is not Serializable).
 */
public class CommonParams {

    private final HashMap<String, Object> map;

    private CommonParams(Builder builder) {
        map = builder.map;
    }

    public HashMap<String, Object> getMap() {
        return map;
    }

    public static class Builder {

        private final HashMap<String, Object> map = new HashMap<>();

        public Builder add(String key, Object value) {
            if (value != null) {
                map.put(key, value instanceof JSONArray ? value.toString() : value);
            }
            return this;
        }

        public CommonParams build() {
            return new CommonParams(this);
        }
    }
}
