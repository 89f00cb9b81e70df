package com.aliyun.iot.modules.base;

import com.aliyun.iot.modules.api.IBaseModule;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Does on the JVM what ModuleManager's scan does on a phone, where it lists the app's dex files (the
 * JVM has none, so there it finds nothing): finds the module interfaces and their implementations
 * among the app's classes (under com/aliyun/iot, no nested classes) and registers them.
 */
public final class JvmModuleScan {

    private JvmModuleScan() {
    }

    public static ModuleManager registerAll() {
        ModuleManager manager = ModuleManager.getInstance();
        for (Class<?> type : moduleClasses()) {
            List<Class> list = type.isInterface() ? manager.ALL_INTERFACES : manager.ALL_CLASSES;
            if (!list.contains(type)) {
                list.add(type);
            }
        }
        manager.registerModules();
        return manager;
    }

    private static List<Class<?>> moduleClasses() {
        try {
            String self = IBaseModule.class.getName().replace('.', '/') + ".class";
            Path found = Paths.get(JvmModuleScan.class.getClassLoader().getResource(self).toURI());
            Path root = found.getRoot().resolve(found.subpath(0, found.getNameCount() - self.split("/").length));
            Path app = root.resolve("com/aliyun/iot");
            try (Stream<Path> files = Files.walk(app)) {
                return files.map(root::relativize).map(Path::toString)
                        .filter(name -> name.endsWith(".class") && !name.contains("$"))
                        .map(name -> name.substring(0, name.length() - ".class".length()).replace(File.separatorChar, '.'))
                        .map(JvmModuleScan::load)
                        .filter(type -> type != null && type != IBaseModule.class && IBaseModule.class.isAssignableFrom(type))
                        .collect(Collectors.toList());
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("cannot list the app's classes", e);
        }
    }

    private static Class<?> load(String name) {
        try {
            return Class.forName(name, false, JvmModuleScan.class.getClassLoader());
        } catch (Throwable e) {
            return null;
        }
    }
}
