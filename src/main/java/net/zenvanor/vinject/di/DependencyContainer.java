/*
 * Keeps one instance per registered type and builds components on demand. loadComponents collects
 * the loadable @Component classes, sorts them by descending priority and creates each one not yet
 * registered. create picks the constructor with the most parameters, resolves each parameter type
 * through getDependency, registers the result under its own class and then fills its @Inject
 * fields. A parameter type with no registered instance is created recursively when a known
 * component matches it, so creation order follows the constructor graph as well as priority. clear
 * resets both the instance map and the component list.
 */
package net.zenvanor.vinject.di;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.zenvanor.vinject.annotation.DependsOn;
import net.zenvanor.vinject.annotation.Inject;
import net.zenvanor.vinject.annotation.component.Component;

/** Holds the instances by type and creates components with their constructor parameters taken from here. */
public final class DependencyContainer {

    private static final DependencyContainer INSTANCE = new DependencyContainer();

    /**
     * Type to instance; a later register for the same type replaces the earlier one.
     */
    private final Map<Class<?>, Object> instances = new HashMap<>();
    /**
     * Component classes in priority order, searched by getDependencyOrNull for lazy creation.
     */
    private final List<Class<?>> components = new ArrayList<>();

    public static DependencyContainer getInstance() {
        return INSTANCE;
    }

    public synchronized void clear() {
        instances.clear();
        components.clear();
    }

    public synchronized void register(Class<?> type, Object instance) {
        instances.put(type, instance);
    }

    public <T> T getDependency(Class<T> type) {
        T instance = getDependencyOrNull(type);
        if (instance == null) {
            throw new IllegalStateException("No dependency of type " + type.getName());
        }
        return instance;
    }

    /** The registered instance, else a new one when a known component provides the type, else null. */
    public synchronized <T> T getDependencyOrNull(Class<T> type) {
        Object instance = instances.get(type);
        if (instance == null) {
            for (Class<?> component : components) {
                // A component matches on its own class or on any registerSubclasses entry; the
                // first in priority order wins. With no match, null is cast and returned.
                if (component == type || Arrays.asList(component.getAnnotation(Component.class).registerSubclasses()).contains(type)) {
                    instance = createComponent(component);
                    break;
                }
            }
        }
        return type.cast(instance);
    }

    /** Creates every loadable @Component class, highest priority first. */
    public synchronized void loadComponents(List<Class<?>> classes) {
        for (Class<?> type : classes) {
            if (type.isAnnotationPresent(Component.class) && isLoadable(type)) {
                components.add(type);
            }
        }
        // Example: priorities 5, 0 and 10 give the order 10, 5, 0; equal priorities keep their
        // scan order because List.sort is stable.
        components.sort(Comparator.comparingInt((Class<?> type) -> type.getAnnotation(Component.class).priority()).reversed());
        for (Class<?> type : new ArrayList<>(components)) {
            // Skips components already created earlier as a constructor dependency of another
            // component.
            if (!instances.containsKey(type)) {
                createComponent(type);
            }
        }
    }

    private Object createComponent(Class<?> type) {
        // create has already registered the class itself; the loop adds each registerSubclasses
        // type.
        Object instance = create(type);
        for (Class<?> parent : type.getAnnotation(Component.class).registerSubclasses()) {
            register(parent, instance);
        }
        return instance;
    }

    /** Creates an instance, registers it under its class, then fills its @Inject fields. */
    public synchronized <T> T create(Class<T> type) {
        // With several constructors of the same parameter count, the pick follows
        // getDeclaredConstructors order.
        Constructor<?> constructor = Arrays.stream(type.getDeclaredConstructors())
                .max(Comparator.comparingInt(Constructor::getParameterCount)).orElseThrow();
        // Every parameter must resolve, or getDependency throws IllegalStateException before
        // anything is constructed.
        Object[] args = Arrays.stream(constructor.getParameterTypes()).map(this::getDependency).toArray();
        try {
            constructor.setAccessible(true);
            T instance = type.cast(constructor.newInstance(args));
            // Registered before its fields are injected, so lookups that reach this type get this
            // instance rather than a new one.
            register(type, instance);
            inject(instance);
            return instance;
        } catch (InvocationTargetException e) {
            // Unwraps the constructor's own exception as the cause.
            throw new IllegalStateException("Cannot create " + type.getName(), e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + type.getName(), e);
        }
    }

    public void inject(Object target) {
        // Walks up the superclasses so inherited @Inject fields are filled too, stopping before
        // Object.
        for (Class<?> type = target.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            injectFields(type, target);
        }
    }

    public void injectStatic(Class<?> type) {
        injectFields(type, null);
    }

    private void injectFields(Class<?> type, Object target) {
        for (Field field : type.getDeclaredFields()) {
            // The static check compares with (target == null): inject fills only non-static fields
            // and injectStatic only static ones. A type that cannot be resolved leaves the field
            // null instead of failing.
            if (field.isAnnotationPresent(Inject.class) && Modifier.isStatic(field.getModifiers()) == (target == null)) {
                try {
                    field.setAccessible(true);
                    field.set(target, getDependencyOrNull(field.getType()));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    /** False when a @DependsOn type of the class cannot be loaded. */
    public static boolean isLoadable(Class<?> type) {
        try {
            DependsOn dependsOn = type.getAnnotation(DependsOn.class);
            if (dependsOn != null) {
                // Calling value() resolves every listed class and throws TypeNotPresentException
                // when one is absent, which the catch turns into false.
                Arrays.stream(dependsOn.value()).forEach(Class::getName);
            }
            return true;
        } catch (TypeNotPresentException | LinkageError e) {
            return false;
        }
    }
}
