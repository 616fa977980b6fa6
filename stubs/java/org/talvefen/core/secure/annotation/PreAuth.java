/*
 * Stand-in for the platform core library's PreAuth. The role check belongs to the sign-in service,
 * which is not rebuilt here: this is a plain annotation and checks nothing.
 */
package org.talvefen.core.secure.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface PreAuth {

    /**
     * 权限表达式
     */
    String value();
}
