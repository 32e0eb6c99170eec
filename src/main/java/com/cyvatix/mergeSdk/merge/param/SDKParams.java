/*
 * Wraps a string-to-string map of configuration values and reads them back through typed getters
 * that parse the stored string on each call. A missing key gives null from every getter except
 * getInt, which gives 0; an unparsable number throws NumberFormatException.
 */
package com.cyvatix.mergeSdk.merge.param;

import java.util.HashMap;
import java.util.Map;

/**
 * 配置信息封装类
 */
public class SDKParams {
    private Map<String, String> configs;

    public SDKParams() {
        configs = new HashMap<>();
    }

    /**
     * this() creates the map first, then the given entries are copied into it, so later changes to
     * params do not show here; a null map yields an empty instance.
     */
    public SDKParams(Map<String, String> params) {
        this();
        if (params != null) {
            for (String key : params.keySet()) {
                put(key, params.get(key));
            }
        }
    }

    public boolean contains(String key) {
        return configs.containsKey(key);
    }

    public Boolean getBoolean(String key) {
        String value = getString(key);
        // Never throws: only a case-insensitive "true" gives true, and any other string, including
        // "1", gives false.
        return (value == null ? null : Boolean.parseBoolean(value));
    }

    public Byte getByte(String key) {
        String value = getString(key);
        return (value == null ? null : Byte.parseByte(value));
    }

    public Double getDouble(String key) {
        String value = getString(key);
        return (value == null ? null : Double.parseDouble(value));
    }

    public Float getFloat(String key) {
        String value = getString(key);
        return (value == null ? null : Float.parseFloat(value));
    }

    public int getInt(String key) {
        String value = getString(key);
        return (value == null ? 0 : Integer.parseInt(value));
    }

    public Long getLong(String key) {
        String value = getString(key);
        return (value == null ? null : Long.parseLong(value));
    }

    public Short getShort(String key) {
        String value = getString(key);
        return (value == null ? null : Short.parseShort(value));
    }

    /**
     * A key stored with a null value reads the same as a missing key.
     */
    public String getString(String key) {
        return configs.containsKey(key) ? configs.get(key) : null;
    }

    public void put(String key, String value) {
        configs.put(key, value);
    }

    public String toJSONString() {
        StringBuilder sb = new StringBuilder();
        // str is empty before the first entry and a comma after it, so entries a=1 and b=2 give
        // {a:"1",b:"2"} in HashMap iteration order; an empty map gives {}.
        String str = "";
        sb.append("{");
        for (String key : configs.keySet()) {
            sb.append(str).append(key).append(":\"").append(configs.get(key)).append("\"");
            str = ",";
        }
        sb.append("}");
        return sb.toString();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (String key : configs.keySet()) {
            sb.append(key).append("=").append(configs.get(key)).append("\n");
        }
        return sb.toString();
    }
}
