/*
 * Group, artifact and version strings nested in Root's templateDependencies; the empty @Target
 * allows no other use.
 */
package net.zenvanor.vinject.annotation.template;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface TemplateDependency {
    String groupId();

    String artifactId();

    String version();
}
