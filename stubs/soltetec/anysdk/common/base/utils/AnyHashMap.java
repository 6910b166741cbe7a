package soltetec.anysdk.common.base.utils;

import java.util.HashMap;

/**
 * Stand-in for the host framework's parameter map: a HashMap that also reads a value as text.
 */
public class AnyHashMap<K, V> extends HashMap<K, V> {

    /** The value's text, or null when the key is absent or holds null. */
    public String getString(K key) {
        V value = get(key);
        return value == null ? null : String.valueOf(value);
    }
}
