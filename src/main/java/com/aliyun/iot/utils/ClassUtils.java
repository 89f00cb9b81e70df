/*
 * Finds every top-level class in the app's dex files that implements or extends a given type,
 * using reflection on the context class loader's dex path list. getAllClassByInterface takes an
 * interface, derives a package from it and calls getClasses. getClasses shortens the package to
 * its first three segments, loads each class name that matches and keeps the subtypes.
 */
package com.aliyun.iot.utils;

import android.text.TextUtils;

import dalvik.system.BaseDexClassLoader;
import dalvik.system.DexFile;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Objects;

public class ClassUtils {

    public static List<Class> getAllClassByInterface(Class getClass) {
        List<Class> returnClassList = new ArrayList<>();
        if (getClass.isInterface()) {
            // This is outside the try, so an interface with no package makes requireNonNull throw
            // to the caller.
            String packageName = Objects.requireNonNull(getClass.getPackage()).getName();
            
            try {
                List<Class> allClass = ClassUtils.getClasses(packageName, getClass);
                // getClasses returns null when there is no context class loader; this maps that
                // case to an empty list.
                if (allClass == null) {
                    return returnClassList;
                }
                for (int i = 0; i < allClass.size(); i++) {
                    if ((getClass.isAssignableFrom(allClass.get(i))) && (!getClass.equals((allClass.get(i))))) {
                        returnClassList.add(allClass.get(i));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return returnClassList;
    }

    /**
     * 取出包名前三段所在包下继承baseType类的所有类（不含内部类）
     *
     * @param packageName the package name to search
     * @param baseType    返回值为baseType子类的集合
     * @return a List of Class objects found in the packageName packages (不包含baseType自身),
     * or null if there is no context class loader
     */
    public static List<Class> getClasses(String packageName, Class<?> baseType) {
        ArrayList<Class> classes = new ArrayList<>();
        if (baseType == null || TextUtils.isEmpty(packageName)) {
            return classes;
        }

        List<DexFile> dexfiles = new ArrayList<DexFile>();
        try {
            // The cast throws ClassCastException if the loader is not a BaseDexClassLoader, and
            // neither catch clause handles that.
            BaseDexClassLoader loader = (BaseDexClassLoader) Thread.currentThread().getContextClassLoader();
            if (loader == null) {
                return null;
            }

            // pathList is looked up on the superclass of the loader's runtime class, so the loader
            // must be a direct subclass of the class that declares pathList.
            Field pathListField = Objects.requireNonNull(loader.getClass().getSuperclass()).getDeclaredField("pathList");
            pathListField.setAccessible(true);
            Object pathList = pathListField.get(loader);
            // 获取pathList里面的dexelements
            Field dexField = pathList.getClass().getDeclaredField("dexElements");
            dexField.setAccessible(true);
            Object dexs = dexField.get(pathList);
            int len = Array.getLength(dexs);
            Field dex_f = null;

            for (int i = 0; i < len; i++) {// 遍历dexs里面每个dex文件
                Object dexfile = Array.get(dexs, i);
                // The dexFile field is looked up once, from the first element, and reused for the
                // rest. Elements without a DexFile are skipped.
                if (dex_f == null)
                {
                    dex_f = dexfile.getClass().getDeclaredField("dexFile");
                    dex_f.setAccessible(true);
                }

                DexFile df = (DexFile) dex_f.get(dexfile);
                if (df != null)
                {
                    dexfiles.add(df);
                }
            }

            Enumeration<String> enumeration;
            for (DexFile df : dexfiles) {
                enumeration = df.entries();
                while (enumeration.hasMoreElements()) {
                    String className = enumeration.nextElement();

                    // E.g. com.aliyun.iot.utils becomes com.aliyun.iot, and names with fewer than
                    // three segments stay as they are. Repeating this on the shortened name leaves
                    // it unchanged.
                    String[] splitRLT = packageName.split("\\.");
                    if (splitRLT.length >= 3) {
                        packageName = splitRLT[0] + "." + splitRLT[1] + "." + splitRLT[2];
                    }

                    // This is a plain string prefix test. Names containing $ (nested and anonymous
                    // classes) are skipped.
                    if (className.startsWith(packageName) && className.indexOf("$") == -1) {
                        Class clazz = null;
                        try {
                            // forName initializes each candidate. Any Throwable from loading or
                            // initializing drops that class silently.
                            clazz = Class.forName(className);

                            if (baseType != clazz && baseType.isAssignableFrom(clazz)) {
                                classes.add(clazz);
                            }
                        } catch (Throwable ignored) {
                        }
                    }
                }
            }
        } catch (NoSuchFieldException e) {
            // A missing field or denied access prints the trace and returns whatever was collected
            // so far, which may be an empty list.
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return classes;
    }

}
