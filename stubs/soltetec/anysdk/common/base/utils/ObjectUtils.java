package soltetec.anysdk.common.base.utils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Stand-in for the host framework's object helper: turns a JSON object into form fields.
 */
public class ObjectUtils {

    /** Each top-level key with its value's text (a nested object or array as its JSON text). */
    public static HashMap<String, String> jsonToHashMap(JSONObject json) {
        HashMap<String, String> map = new HashMap<>();
        if (json == null) {
            return map;
        }
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (!json.isNull(key)) {
                map.put(key, String.valueOf(json.opt(key)));
            }
        }
        return map;
    }
}
