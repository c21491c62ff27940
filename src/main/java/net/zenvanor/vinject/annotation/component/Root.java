/*
 * Read by ClassScanner from the class it scans, to choose which classes of that class's jar or
 * directory are returned.
 */
package net.zenvanor.vinject.annotation.component;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import net.zenvanor.vinject.annotation.template.TemplateDependency;

/** Names the packages whose classes are scanned. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Root {
    /**
     * Matched with a trailing dot, so subpackages count too.
     */
    String packageName();

    TemplateDependency[] templateDependencies() default {};

    String[] includedPackages() default {};

    boolean createInstance() default true;

    boolean loadProperties() default true;
}
