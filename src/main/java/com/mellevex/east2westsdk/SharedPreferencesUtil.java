/*
 * Stores a string-keyed map as one JSON string in a private preferences file and reads it back.
 * getInstance must run first, because both static methods use the file it last selected, and that
 * file is shared by all callers.
 */
package com.mellevex.east2westsdk;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 把Map以JSON文本存进SharedPreferences
 */
public class SharedPreferencesUtil {

    private static SharedPreferencesUtil mInstance = new SharedPreferencesUtil();
    private static SharedPreferences mSharedPreferences;

    public static SharedPreferencesUtil getInstance(Context context, String fileName) {
        mSharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        return mInstance;
    }

    public static <V> HashMap<String, V> getHashMapData(String key, Class<V> clsV) {
        HashMap<String, V> map = new HashMap<>();
        try {
            // A missing key reads as "{}" and gives an empty map; malformed JSON is logged and
            // also gives an empty map.
            JSONObject json = new JSONObject(mSharedPreferences.getString(key, "{}"));
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String k = keys.next();
                // clsV must match the stored JSON type, for example String for text. A mismatch
                // throws ClassCastException, which is not caught here.
                map.put(k, clsV.cast(json.get(k)));
            }
        } catch (JSONException e) {
            Logger.LOGE(e.toString(), true);
        }
        return map;
    }

    public static <V> void putHashMapData(String key, Map<String, V> map) {
        mSharedPreferences.edit().putString(key, new JSONObject(map).toString()).apply();
    }
}
