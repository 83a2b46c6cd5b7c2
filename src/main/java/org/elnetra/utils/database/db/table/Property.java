/*
 * Maps one Java field to one table column by reflection. setField must come first, because
 * getDataType, getValue and both setValue methods read the field. setValue(entity, cursor) reads
 * the current row's column into the entity, converting by the field's type. sqlType gives the
 * SQLite column type for a Java type.
 */
package org.elnetra.utils.database.db.table;

import android.database.Cursor;

import java.lang.reflect.Field;

/**
 * @ClassName: Property
 * @Description: 属性类 一个java属性与一列的对应（列名、默认值、字段）
 */
public class Property {
	private Field field;
	private String column;
	private String defaultValue;

	public Field getField() {
		return field;
	}

	public void setField(Field field) {
		this.field = field;
		// Lets get and set reach private fields of the entity class.
		field.setAccessible(true);
	}

	public String getColumn() {
		return column;
	}

	public void setColumn(String column) {
		this.column = column;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public Class<?> getDataType() {
		return field.getType();
	}

	/**
	 * 取实体中此属性的值
	 */
	public Object getValue(Object entity) {
		try {
			return field.get(entity);
		} catch (IllegalAccessException e) {
			// Wraps the checked exception so callers need no try block.
			throw new RuntimeException(e);
		}
	}

	public void setValue(Object entity, Object value) {
		try {
			field.set(entity, value);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 把游标当前行中此列的值写入实体，空值不写
	 */
	public void setValue(Object entity, Cursor cursor) {
		// getColumnIndex gives -1 when the cursor lacks the column; then, as for SQL NULL, the
		// field keeps the value the entity already had.
		int index = cursor.getColumnIndex(column);
		if (index < 0 || cursor.isNull(index))
			return;
		Class<?> type = getDataType();
		Object value;
		// Picks the cursor getter by field type, and boxed and primitive types are read alike. A
		// boolean comes from an integer column, nonzero meaning true: 1 gives true, 0 false. Every
		// other type is read with getString.
		if (type == int.class || type == Integer.class)
			value = cursor.getInt(index);
		else if (type == long.class || type == Long.class)
			value = cursor.getLong(index);
		else if (type == short.class || type == Short.class)
			value = cursor.getShort(index);
		else if (type == boolean.class || type == Boolean.class)
			value = cursor.getInt(index) != 0;
		else if (type == float.class || type == Float.class)
			value = cursor.getFloat(index);
		else if (type == double.class || type == Double.class)
			value = cursor.getDouble(index);
		else
			value = cursor.getString(index);
		setValue(entity, value);
	}

	/**
	 * 列的SQLite类型，不支持的java类型返回null
	 */
	public static String sqlType(Class<?> type) {
		if (type == String.class)
			return "TEXT";
		// Booleans are stored as INTEGER, which matches the nonzero test in setValue(entity,
		// cursor).
		if (type == int.class || type == Integer.class || type == long.class || type == Long.class
				|| type == short.class || type == Short.class || type == boolean.class || type == Boolean.class)
			return "INTEGER";
		if (type == float.class || type == Float.class || type == double.class || type == Double.class)
			return "REAL";
		// Null for any other type, for example a Date or byte[] field.
		return null;
	}
}
