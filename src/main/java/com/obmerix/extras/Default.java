/*
 * Marker annotation for fields with no members; it is retained at runtime so reflection can read
 * it.
 */
package com.obmerix.extras;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Default {

}
