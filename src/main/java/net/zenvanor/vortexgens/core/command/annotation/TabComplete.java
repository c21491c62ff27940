/*
 * The method's returned list of strings is offered unfiltered for that parameter.
 */
package net.zenvanor.vortexgens.core.command.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Completes the named parameter of the sub-commands. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface TabComplete {
    /**
     * Name only, without any '=' default.
     */
    String param();
}
