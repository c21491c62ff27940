package net.zenvanor.vinject.annotation.component;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Created at enable, highest priority first, and kept under its class and each registerSubclasses type. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Component {
    int priority() default 0;

    Class<?>[] registerSubclasses() default {};
}
