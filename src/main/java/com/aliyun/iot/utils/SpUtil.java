/*
 * Every method opens the same preferences file through the application context, so all pages read
 * and write one shared store. Typed values are kept as they are. Objects go through Java
 * serialization and are stored as a Base64 string. Reading one back gives null instead of throwing
 * when the key is unset or its text cannot be turned back into an object.
 */
package com.aliyun.iot.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's small stored values ("ilop_sp" shared preferences). The "force" writes are committed
 * at once; objects and lists (of Serializable items) are stored serialized.
 */
public class SpUtil {

    public static final String SP_NAME = "ilop_sp";

    private static SharedPreferences sp(Context context) {
        // The application context keeps the lookup from holding on to a page's context.
        return context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return sp(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // read right after this already sees the new value.
        sp(context).edit().putBoolean(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        return sp(context).getInt(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        sp(context).edit().putInt(key, value).apply();
    }

    /**
     * "" when unset.
     */
    public static String getString(Context context, String key) {
        return sp(context).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        sp(context).edit().putString(key, value).apply();
    }

    /**
     * null when unset.
     */
    public static String getForceString(Context context, String key) {
        return sp(context).getString(key, null);
    }

    public static void putForceString(Context context, String key, String value) {
        // commit() writes to disk on the calling thread before it returns; its boolean result is
        // ignored.
        sp(context).edit().putString(key, value).commit();
    }

    public static void remove(Context context, String key) {
        sp(context).edit().remove(key).commit();
    }

    public static void putObject(Context context, String key, Object value) {
        // A null or non-Serializable value serializes to null, and putting a null string removes
        // the key, so getObject then returns null.
        sp(context).edit().putString(key, serialize(value)).commit();
    }

    public static Object getObject(Context context, String key) {
        return deserialize(sp(context).getString(key, null));
    }

    public static <T> void putList(Context context, String key, List<T> list) {
        // Copying into an ArrayList gives a Serializable list whatever List class is passed in;
        // the items must still be Serializable, or the key is removed.
        putObject(context, key, list == null ? null : new ArrayList<>(list));
    }

    /**
     * null when unset or unreadable.
     */
    @SuppressWarnings("unchecked")
    public static <T> List<T> getForceList(Context context, String key) {
        Object value = getObject(context, key);
        // A stored object that is not a List also gives null; the items are cast unchecked, so a
        // wrong T fails only where an item is used.
        return value instanceof List ? (List<T>) value : null;
    }

    private static String serialize(Object value) {
        if (!(value instanceof Serializable)) {
            return null;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(value);
            out.close();
            // NO_WRAP keeps the text on one line; deserialize decodes it with the same flag.
            return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    private static Object deserialize(String text) {
        // An empty string counts as unset, so putString(key, "") reads back here as null.
        if (text == null || text.isEmpty()) {
            return null;
        }
        try {
            // Bad Base64, a stream that holds no object, or a class that cannot be loaded all land
            // in the catch below and give null.
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)));
            try {
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
