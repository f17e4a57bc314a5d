/*
 * Parses a query string into a key-to-value map and offers getters that turn missing, empty or
 * unparseable values into defaults instead of failing. Values are stored as given; only
 * getDecodedParam URL-decodes, and only when asked.
 */
package app.web.helper;

import java.io.Serializable;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import common.log.DebugLog;

@SuppressWarnings("serial")
public class QueryParams implements Serializable {
    public Map<String, String> params = new HashMap<String, String>();

    public byte[] data = null;

    /**
     * 返回key的定义值，如果没有定义或为空，则返回默认值
     */
    public String getParamOrDefault(String key, String defaultValue) {
        String v = params.get(key);
        if (v == null) {
            v = "";
        }
        // A key that is absent or mapped to "" yields defaultValue.
        return v.isEmpty() ? defaultValue : v;
    }

    public String getDecodedParam(String key, boolean urlDecode) {
        String v = params.get(key);
        if (v == null) {
            v = "";
        }
        try {
            // A malformed escape such as a lone "%" makes decode throw; the exception is dropped
            // and the raw value is returned.
            if (urlDecode)
                v = URLDecoder.decode(v, "UTF-8");
        } catch (Exception e) {
        }
        return v;
    }

    public QueryParams(String queryString) {

        // Each field splits on its first '=', so "a=1&b=x=y&=z&c" gives a=1 and b=x=y, while "=z"
        // (empty key) and "c" (no '=') are skipped. "d=" keeps an empty value, a repeated key
        // keeps its last value, and a null queryString throws.
        String[] fields = queryString.split("&");
        for (String f : fields) {
            String[] pair = f.split("=", 2);
            if (pair.length != 2 || pair[0].length() == 0) {
                continue;
            }
            params.put(pair[0], pair[1]);
        }
    }

    public int getIntParamOrDefault(String key, int defaultValue) {
        // Missing, empty or non-numeric values such as "12a" all yield defaultValue.
        String v = getParamOrDefault(key, String.valueOf(defaultValue));
        try {
            return Integer.parseInt(v);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public String getParam(String key) {
        String v = params.get(key);
        return v == null ? "" : v;
    }

    public float getFloatParam(String key) {
        String v = getParamOrDefault(key, "0.0");
        try {
            return Float.parseFloat(v);
        } catch (Exception e) {
            return 0;
        }
    }

    public String putParam(String key, String value) {
        return params.put(key, value);
    }

    public int getIntParamOrZero(String key) {
        String v = getParamOrDefault(key, "0");
        try {
            return Integer.parseInt(v);
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = DebugLog.line("{");
        for (Map.Entry<String, String> entry : params.entrySet()) {

            String key = entry.getKey();
            String val = entry.getValue();
            // Only the "b" entry is cut to its first 30 characters when printed.
            if ("b".equals(key) && val != null && val.length() > 30) {
                val = val.substring(0, 30);
            }
            sb.append(key).append("=").append(val).append("；");
        }
        sb.append("}");
        return sb.toString();
    }
}
