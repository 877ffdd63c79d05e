/*
 * Declares a marker annotation, Ignore, that can be placed only on fields and stays readable
 * through reflection at runtime.
 */
package cn.edu.brarador.cqutprint.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public class MyAnnotation {
    @Target({ElementType.FIELD})
    @Retention(RetentionPolicy.RUNTIME)
    public @interface Ignore {
    }
}
