/*
 * Runtime field annotation for a many-to-one link; column, empty by default, names the column.
 */
package org.elnetra.utils.database.annotation.sqlite;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 不要用此注解 配置即可
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ManyToOne {
	String column() default "";
}
