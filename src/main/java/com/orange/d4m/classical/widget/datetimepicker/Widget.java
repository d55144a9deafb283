/*
 * Marker annotation for widget types, kept in source only and discarded at compile time.
 */
package com.orange.d4m.classical.widget.datetimepicker;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.SOURCE)
public @interface Widget {

}
