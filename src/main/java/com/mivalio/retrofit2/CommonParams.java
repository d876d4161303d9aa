package com.mivalio.retrofit2;

import java.util.HashMap;

/**
 * The form fields of a request. A null value is left out.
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
                map.put(key, value);
            }
            return this;
        }

        public CommonParams build() {
            return new CommonParams(this);
        }
    }
}
