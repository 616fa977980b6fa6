/*
 * Stand-in for the platform core library's NonDS. Tenant data-source switching belongs to the tenant
 * service, which is not rebuilt here: this is a plain marker.
 */
package org.talvefen.core.tenant.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface NonDS {
}
