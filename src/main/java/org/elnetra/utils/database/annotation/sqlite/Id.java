/*
 * Runtime field annotation marking the primary key; column, empty by default, gives the key's
 * column name.
 */
package org.elnetra.utils.database.annotation.sqlite;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** 
 * @Description: 主健列名，自动获取主健将使用此名称，以支持数据库升级，避免主健改变使数据库表重建
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Id {
	String column() default "";
}
