/*
 * Runtime field annotation for a one-to-many link; manyColumn has no default, so every use must
 * set it.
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
public @interface OneToMany {
	String manyColumn();
}
