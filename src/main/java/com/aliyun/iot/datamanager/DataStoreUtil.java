package com.aliyun.iot.datamanager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * SharedPreferences util类
 */

public class DataStoreUtil {
    /**
     * Created from whichever Context comes first and reused for every later call. All callers
     * share the one file named "DataStoreUtil".
     */
    public static SharedPreferences sp;

    public static SharedPreferences getSp(Context context) {
        if (null == sp) {
            sp = context.getSharedPreferences("DataStoreUtil", Context.MODE_PRIVATE);
        }
        return sp;
    }

    /**
     * 将对象保存到SharedPreferences中
     *
     * @param context 上下文
     * @param key     键
     * @param value   值，可以是基础类型和不为null的Serializable对象
     * @throws IOException
     */
    public static void put(Context context, String key, Object value) throws IOException {
        // A null value is ignored rather than removing the key, so an existing entry stays. The
        // value must be Serializable throughout, or writeObject throws; the put* wrappers catch
        // that and only print it.
        if (null == value) return;
        // 创建字节输出流
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // 创建对象输出流，并封装字节流
        ObjectOutputStream oos = new ObjectOutputStream(baos);
        // 将对象写入字节流
        oos.writeObject(value);
        // 将字节流编码成base64的字符串
        String object_str = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
        baos.close();
        oos.close();
        putString(context, key, object_str);
    }

    /**
     * 清空SharedPreferences里所有数据
     *
     * @param context
     */
    public static void clear(Context context) {
        // Wipes every key in the shared file, not only cached responses. commit writes
        // synchronously before returning.
        SharedPreferences.Editor editor = getSp(context).edit();
        editor.clear();
        editor.commit();
    }

    /**
     * 返回Map
     *
     * @param context
     * @param key
     * @return
     */
    @SuppressWarnings("unchecked")
    public static <K extends String, V extends String> Map<K, V> getMap(Context context, String key) {
        // The cast checks only that the value is a Map, not its key or value types. Any other
        // stored type, or an unreadable entry, returns null.
        try {
            return (Map<K, V>) get(context, key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public static <E extends Serializable> List<E> getList(Context context, String key) {
        try {
            // The cast checks only that the value is a List, not its element type. Any other
            // stored type, or an unreadable entry, returns null.
            return (List<E>) get(context, key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 根据键key，从SharedPreferences中返回对应对象
     *
     * @param context 上下文
     * @param key     对象的键
     * @return 键所对应的对象
     */
    @SuppressWarnings("unchecked")
    public static <T extends Serializable> T getObject(Context context, String key) {
        try {
            // T erases to Serializable, so any deserialized object passes here. A wrong type
            // surfaces as ClassCastException at the caller's assignment.
            return (T) get(context, key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 根据键key，从SharedPreferences中返回对应对象
     *
     * @param context 上下文
     * @param key     键
     * @return 键所对应的对象
     * @throws IOException
     * @throws ClassNotFoundException
     */
    public static Object get(Context context, String key) throws IOException, ClassNotFoundException {
        // 得到base64的字符串
        String object_str = getString(context, key);
        // A missing key reads as the default "" and returns null, the same as a key stored as an
        // empty string.
        if (TextUtils.isEmpty(object_str)) return null;
        // 将base64字符串还原为字节流
        byte[] b = Base64.decode(object_str.getBytes(), Base64.DEFAULT);
        // 封装到字节流
        ByteArrayInputStream bais = new ByteArrayInputStream(b);
        // 再次封装
        ObjectInputStream ois = new ObjectInputStream(bais);
        // 返回对象
        Object o = ois.readObject();
        bais.close();
        ois.close();
        return o;
    }

    /**
     * 以字符串形式将对象保存到SharedPreferences中
     *
     * @param context 上下文
     * @param key     键
     * @param value   值
     */
    public static <T extends Serializable> void putObject(Context context, String key, T value) {
        try {
            put(context, key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 将对象保存到SharedPreferences中
     *
     * @param context
     * @param key
     * @param list
     */
    public static void putList(Context context, String key, List<? extends Serializable> list) {
        try {
            put(context, key, list);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 将Map保存到SharedPreferences中
     *
     * @param context
     * @param key
     * @param map
     */
    public static <K extends String, V extends String> void putMap(Context context, String key, Map<K, V> map) {
        try {
            put(context, key, map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据键key，从SharedPreferences中返回对应字符串
     *
     * @param context 上下文
     * @param key     键
     * @return 键所对应的字符串
     */
    public static String getString(Context context, String key) {
        return getSp(context).getString(key, "");
    }

    /**
     * 将字符串保存到SharedPreferences中
     *
     * @param context 上下文
     * @param key     键
     * @param value   值
     */
    public static void putString(Context context, String key, String value) {
        SharedPreferences.Editor editor = getSp(context).edit();
        editor.putString(key, value);
        // commit blocks until the write finishes, so the put* methods return only after the file
        // is updated.
        editor.commit();
    }

    /**
     * 根据键key，从SharedPreferences中返回对应布尔值
     *
     * @param context  上下文
     * @param key      键
     * @param defValue 默认值
     * @return 键所对应的布尔值
     */
    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getSp(context).getBoolean(key, defValue);
    }

    /**
     * 将布尔值保存到SharedPreferences中
     *
     * @param context 上下文
     * @param key     键
     * @param value   值
     */
    public static void putBoolean(Context context, String key, boolean value) {
        SharedPreferences.Editor editor = getSp(context).edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * 根据键key，从SharedPreferences中返回的对应整型数字
     *
     * @param context  上下文
     * @param key      键
     * @param defValue 默认值
     * @return 键对应的整型数字
     */
    public static int getInt(Context context, String key, int defValue) {
        return getSp(context).getInt(key, defValue);
    }

    /**
     * 将整型数字保存到SharedPreferences中
     *
     * @param context 上下文
     * @param key     键
     * @param value   值
     */
    public static void putInt(Context context, String key, int value) {
        SharedPreferences.Editor editor = getSp(context).edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * 根据键key，从SharedPreferences中返回对应长整型数字
     *
     * @param context  上下文
     * @param key      键
     * @param defValue 默认值
     * @return 键所对应的长整型数字
     */
    public static long getLong(Context context, String key, long defValue) {
        return getSp(context).getLong(key, defValue);
    }

    /**
     * 将长整型数字保存到SharedPreferences中
     *
     * @param context 上下文
     * @param key     键
     * @param value   值
     */
    public static void putLong(Context context, String key, long value) {
        SharedPreferences.Editor editor = getSp(context).edit();
        editor.putLong(key, value);
        editor.commit();
    }

    /**
     * 移除数据
     *
     * @param context
     * @param key
     * @param object
     */
    @SuppressWarnings("unchecked")
    public static void remove(Context context, String key, Object object) {
        // Writes a placeholder instead of deleting: false for Boolean, and -1 for both Integer and
        // Float, stored as an int. Other types have the key removed.
        try {
            if (object instanceof Boolean) {
                putBoolean(context, key, false);
            } else if (object instanceof Integer || object instanceof Float) {
                putInt(context, key, -1);
            } else {
                remove(context, key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 移除数据
     *
     * @param context 上下文
     * @param key     键
     */
    public static void remove(Context context, String key) {
        SharedPreferences.Editor editor = getSp(context).edit();
        SharedPreferences sharedPreferences = getSp(context);
        // The contains check skips the commit when the key is absent.
        if (sharedPreferences.contains(key)) {
            editor.remove(key);
            editor.commit();
        }
    }
}
