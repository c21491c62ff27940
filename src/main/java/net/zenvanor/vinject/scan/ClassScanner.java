/*
 * Lists the entry names of the root class's code source, either by walking a directory or by
 * reading a jar. Each top-level .class entry under an included package becomes a Class. Classes
 * are loaded through the root class's loader without initializing them, so no static initializer
 * runs during the scan; a class that fails to load is dropped.
 */
package net.zenvanor.vinject.scan;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import net.zenvanor.vinject.annotation.component.Root;

/** Lists the classes of the @Root's packages in the code source (a jar or a directory) of the root class. */
public final class ClassScanner {

    private ClassScanner() {
    }

    public static List<Class<?>> scan(Class<?> rootClass) {
        Root root = rootClass.getAnnotation(Root.class);
        List<String> prefixes = new ArrayList<>(List.of(root.includedPackages()));
        prefixes.add(root.packageName());
        List<Class<?>> classes = new ArrayList<>();
        for (String name : names(rootClass)) {
            // Names with '$' are nested or anonymous classes and are skipped; "a/b/C.class"
            // becomes "a.b.C" after cutting the six-character suffix.
            if (name.endsWith(".class") && !name.contains("$")) {
                String className = name.substring(0, name.length() - 6).replace('/', '.');
                // The added dot keeps prefix net.app from matching net.apps.Foo.
                if (prefixes.stream().anyMatch(prefix -> className.startsWith(prefix + "."))) {
                    try {
                        classes.add(Class.forName(className, false, rootClass.getClassLoader()));
                    } catch (ClassNotFoundException | LinkageError ignored) {
                        // A class that needs an absent plug-in is left out.
                    }
                }
            }
        }
        return classes;
    }

    private static List<String> names(Class<?> rootClass) {
        try {
            Path source = Path.of(rootClass.getProtectionDomain().getCodeSource().getLocation().toURI());
            if (Files.isDirectory(source)) {
                try (Stream<Path> files = Files.walk(source)) {
                    // Relative paths are turned into '/'-separated names so directory and jar
                    // entries share one form.
                    return files.map(file -> source.relativize(file).toString().replace(File.separatorChar, '/')).toList();
                }
            }
            try (JarFile jar = new JarFile(source.toFile())) {
                return jar.stream().map(entry -> entry.getName()).toList();
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Cannot scan the plug-in's classes", e);
        }
    }
}
