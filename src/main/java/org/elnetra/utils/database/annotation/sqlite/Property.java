/*
 * Runtime field annotation that maps a field to a column; column and defaultValue both default to
 * an empty string.
 */
package org.elnetra.utils.database.annotation.sqlite;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** 
 * @Description: 映射字段名，不设置时以java属性名为准
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Property {
	String column() default "";

	String defaultValue() default "";
}
