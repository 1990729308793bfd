/*
 * Keeps tracking parameters as a string map, keyed by a ParamKey's toString or by a raw string.
 * Every reader and writer synchronizes on the instance, and the copy constructor locks the source
 * while it copies. Writers return this so calls can be chained. put and putFloat overwrite
 * existing values, while putInt and putLong only set a key that is still absent.
 */
package app.tracking;

import java.util.HashMap;
import java.util.Map;

public class ParamMap {
    private final HashMap<String, String> values = new HashMap<String, String>(14);

    public synchronized String get(ParamKey key) {
        return values.get(key.toString());
    }

    public synchronized boolean contains(ParamKey key) {
        return values.containsKey(key.toString());
    }

    /**
     * Overwrites; for example, 1.5f is stored as "1.5".
     */
    public synchronized ParamMap putFloat(ParamKey key, float value) {
        return put(key, Float.toString(value));
    }

    public synchronized ParamMap put(ParamKey key, String value) {
        return putRaw(key.toString(), value);
    }

    /**
     * Add custom key/value pair to this map of parameters. A null value removes the key; an empty value is ignored.
     */
    public synchronized ParamMap putRaw(String key, String value) {
        // An empty value leaves any earlier value in place rather than clearing it.
        if (value == null) {
            values.remove(key);
        } else {
            if (value.length() > 0) {
                values.put(key, value);
            }
        }
        return this;
    }

    /**
     * Returns a snapshot copy, so later changes to this map do not show in it.
     */
    public synchronized Map asMap() {
        return new HashMap<String, String>(values);
    }

    public ParamMap() {
    }

    /**
     * Locking src keeps its values from changing while they are copied.
     */
    public ParamMap(ParamMap src) {
        synchronized (src) {
            values.putAll(src.values);
        }
    }

    public synchronized ParamMap putInt(ParamKey key, int value) {
        return putIfAbsent(key, String.valueOf(value));
    }

    public synchronized ParamMap putLong(ParamKey key, long value) {
        return putIfAbsent(key, String.valueOf(value));
    }

    /**
     * contains and put reenter the same monitor, so the check and the write happen as one step.
     */
    public synchronized ParamMap putIfAbsent(ParamKey key, String value) {
        if (!contains(key)) {
            put(key, value);
        }
        return this;
    }



}
