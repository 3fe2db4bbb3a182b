/*
 * Runtime-retained annotation for types, inherited by subclasses, that carries one int value such
 * as a layout resource.
 */
package lib.core.adapters;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Inherited
public @interface ComponentLayoutId {
    int value();
}
