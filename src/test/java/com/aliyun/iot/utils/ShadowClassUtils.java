package com.aliyun.iot.utils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

/**
 * The host's half of ClassUtils.getClasses: on a phone it lists the app's dex files, which the JVM has none of;
 * here it lists the app's compiled classes instead, with the same rules (the package's first three segments as a
 * plain prefix, no nested classes, subtypes of baseType but not baseType itself).
 */
@Implements(ClassUtils.class)
public class ShadowClassUtils {

    @Implementation
    public static List<Class> getClasses(String packageName, Class<?> baseType) {
        ArrayList<Class> classes = new ArrayList<>();
        if (baseType == null || packageName == null || packageName.isEmpty()) {
            return classes;
        }
        String[] segments = packageName.split("\\.");
        String prefix = segments.length >= 3 ? segments[0] + "." + segments[1] + "." + segments[2] : packageName;
        try {
            String self = ClassUtils.class.getName().replace('.', '/') + ".class";
            Path found = Paths.get(ClassUtils.class.getClassLoader().getResource(self).toURI());
            Path root = found.getRoot().resolve(found.subpath(0, found.getNameCount() - self.split("/").length));
            try (Stream<Path> files = Files.walk(root)) {
                files.map(root::relativize).map(Path::toString)
                        .filter(name -> name.endsWith(".class") && !name.contains("$"))
                        .map(name -> name.substring(0, name.length() - ".class".length()).replace(File.separatorChar, '.'))
                        .filter(name -> name.startsWith(prefix))
                        .forEach(name -> {
                            try {
                                Class<?> type = Class.forName(name, false, ClassUtils.class.getClassLoader());
                                if (baseType != type && baseType.isAssignableFrom(type)) classes.add(type);
                            } catch (Throwable ignored) {
                            }
                        });
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("cannot list the app's classes", e);
        }
        return classes;
    }
}
