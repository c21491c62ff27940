/*
 * Holds one instance per configuration class, creates each through its no-argument constructor and
 * fills its @Key fields from a YAML file in the folder given to clear. Each read copies a value
 * present in the file into the field, or writes the field's current value into the file when the
 * key is absent. It then saves when the file was new or autoSave is set. clear must run before
 * load, because read resolves the file name against the stored folder. Loaded configurations are
 * also put into the DependencyContainer, so components can take them as constructor parameters.
 */
package net.zenvanor.vinject.di;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.zenvanor.vinject.annotation.yaml.Comment;
import net.zenvanor.vinject.annotation.yaml.Key;
import net.zenvanor.vinject.annotation.yaml.YamlConfiguration;

import org.bukkit.configuration.ConfigurationSection;

/** Reads @YamlConfiguration classes from their files by @Key path; missing keys keep their defaults. */
public final class ConfigurationContainer {

    private static final ConfigurationContainer INSTANCE = new ConfigurationContainer();

    /**
     * Keyed by exact class, so reloadConfig needs the same class that was passed to load.
     */
    private final Map<Class<?>, Object> configs = new HashMap<>();
    private File folder;

    public static ConfigurationContainer getInstance() {
        return INSTANCE;
    }

    public synchronized void clear(File folder) {
        configs.clear();
        this.folder = folder;
    }

    /** Creates the configuration, reads its file and registers it in the DependencyContainer too. */
    public synchronized <T> T load(Class<T> type) {
        try {
            var constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            T config = constructor.newInstance();
            // Stored before reading, so the instance stays in the map even if read then throws.
            configs.put(type, config);
            read(config);
            DependencyContainer.getInstance().register(type, config);
            return config;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + type.getName(), e);
        }
    }

    /** Reads the file again into the same instance. */
    public synchronized void reloadConfig(Class<?> type) {
        read(configs.get(type));
    }

    private void read(Object config) {
        YamlConfiguration annotation = config.getClass().getAnnotation(YamlConfiguration.class);
        File file = new File(folder, annotation.file());
        // Checked before loading, because a new file is saved below even when autoSave is false.
        boolean exists = file.exists();
        var yaml = org.bukkit.configuration.file.YamlConfiguration.loadConfiguration(file);
        Comment header = config.getClass().getAnnotation(Comment.class);
        if (header != null) {
            yaml.options().setHeader(Arrays.asList(header.value()));
        }
        try {
            for (Field field : config.getClass().getDeclaredFields()) {
                Key key = field.getAnnotation(Key.class);
                if (key == null) {
                    continue;
                }
                field.setAccessible(true);
                if (yaml.contains(key.value())) {
                    field.set(config, convert(yaml.get(key.value()), field.getType()));
                } else {
                    Object value = field.get(config);
                    // A missing key is filled from the field's initial value, with enums written
                    // by constant name, so a new file lists every default.
                    yaml.set(key.value(), value instanceof Enum<?> e ? e.name() : value);
                }
                Comment comment = field.getAnnotation(Comment.class);
                if (comment != null) {
                    yaml.setComments(key.value(), Arrays.asList(comment.value()));
                }
            }
            if (!exists || annotation.autoSave()) {
                folder.mkdirs();
                yaml.save(file);
            }
        } catch (IllegalAccessException | IOException e) {
            throw new IllegalStateException("Cannot read " + file, e);
        }
    }

    /**
     * A nested section becomes a map of its direct keys only (getValues(false)). Enum text is
     * trimmed and upper-cased, so " easy " maps to EASY. Numbers are narrowed or widened to the
     * field's numeric type, so 3.0 read into an int field gives 3.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object convert(Object value, Class<?> type) {
        if (value instanceof ConfigurationSection section) {
            return section.getValues(false);
        }
        if (type.isEnum()) {
            // An unknown constant name throws IllegalArgumentException, which read does not catch,
            // so it reaches the caller of load or reloadConfig.
            return Enum.valueOf((Class<Enum>) type, String.valueOf(value).trim().toUpperCase());
        }
        if (value instanceof Number number) {
            if (type == Integer.class || type == int.class) return number.intValue();
            if (type == Long.class || type == long.class) return number.longValue();
            if (type == Double.class || type == double.class) return number.doubleValue();
        }
        if (type == String.class) {
            return String.valueOf(value);
        }
        if (List.class.isAssignableFrom(type) && value instanceof List<?> list) {
            return new ArrayList<>(list);
        }
        return value;
    }
}
