/*
 * Stores annotated plain objects in SQLite through reflection. TableInfo reads a class once into a
 * table name, an id, plain columns, many-to-one columns and one-to-many fields, and the result is
 * cached per class. create keeps one open instance per database name. Every operation calls
 * checkTable first, which issues CREATE TABLE IF NOT EXISTS once per table per instance. toEntity
 * rebuilds objects from cursor rows, loading many-to-one targets at once and attaching lazy
 * loaders for one-to-many fields. loadOneToMany fills those lists.
 */
package org.elnetra.utils.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.elnetra.utils.database.annotation.sqlite.ManyToOne;
import org.elnetra.utils.database.annotation.sqlite.OneToMany;
import org.elnetra.utils.database.annotation.sqlite.Table;
import org.elnetra.utils.database.annotation.sqlite.Transient;
import org.elnetra.utils.database.db.sqlite.OneToManyLazyLoader;
import org.elnetra.utils.database.db.table.Id;
import org.elnetra.utils.database.db.table.Property;

/**
 * 注解驱动的SQLite存储：一个类一张表（@Table），主键（@Id，或名为id/_id的属性），
 * 列（@Property，默认取属性名），@Transient不保存，@ManyToOne保存所指对象的主键，
 * @OneToMany(manyColumn) 为一对多列表（OneToManyLazyLoader 懒加载）。
 */
public class AYDataBase {
	/**
	 * Instances keyed by database name, shared by every caller of create.
	 */
	private static final Map<String, AYDataBase> dataBases = new HashMap<String, AYDataBase>();
	/**
	 * The schema depends only on the class, so one TableInfo serves every database.
	 */
	private static final Map<Class<?>, TableInfo> tableInfos = new HashMap<Class<?>, TableInfo>();

	private final SQLiteDatabase db;
	/**
	 * Kept per instance because each database file needs its own CREATE TABLE.
	 */
	private final Set<String> checkedTables = new HashSet<String>();

	private AYDataBase(Context context, String dbName) {
		// The version is fixed at 1 and both callbacks are empty, so tables come only from
		// checkTable. CREATE TABLE IF NOT EXISTS leaves an existing table unchanged.
		db = new SQLiteOpenHelper(context.getApplicationContext(), dbName, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		}.getWritableDatabase();
	}

	/**
	 * 取得名为dbName的数据库，同名只打开一次
	 */
	public static synchronized AYDataBase create(Context context, String dbName) {
		AYDataBase dataBase = dataBases.get(dbName);
		// A closed database is replaced with a freshly opened one under the same name.
		if (dataBase == null || !dataBase.db.isOpen()) {
			dataBase = new AYDataBase(context, dbName);
			dataBases.put(dbName, dataBase);
		}
		return dataBase;
	}

	/**
	 * 保存实体，主键相同则替换；整数主键为0或空时自动生成并写回实体
	 */
	public void save(Object entity) {
		TableInfo info = tableInfo(entity.getClass());
		checkTable(info);
		ContentValues values = new ContentValues();
		Object idValue = info.id.getValue(entity);
		// Example: an int id of 0 is left out of the insert, so SQLite assigns the next row id. A
		// String id, or a nonzero number, is always written.
		boolean autoId = info.isAutoId() && (idValue == null || ((Number) idValue).longValue() == 0);
		if (!autoId)
			put(values, info.id.getColumn(), idValue);
		for (Property property : info.properties) {
			Object value = property.getValue(entity);
			// A null value falls back to the @Property default text, if one was given.
			if (value == null && !TextUtils.isEmpty(property.getDefaultValue()))
				value = property.getDefaultValue();
			put(values, property.getColumn(), value);
		}
		for (Property property : info.manyToOnes) {
			Object one = property.getValue(entity);
			// Only the referenced object's id is stored, so that object needs its id before this
			// entity is saved. The referenced object is not saved here.
			put(values, property.getColumn(), one == null ? null : tableInfo(one.getClass()).id.getValue(one));
		}
		long rowId = db.insertWithOnConflict(info.name, null, values, SQLiteDatabase.CONFLICT_REPLACE);
		if (autoId) {
			Class<?> type = info.id.getDataType();
			// The row id is narrowed to int for int or Integer fields, so the value written back
			// matches the field type.
			info.id.setValue(entity, type == int.class || type == Integer.class ? (Object) (int) rowId : (Object) rowId);
		}
	}

	public <T> T findById(Object id, Class<T> clazz) {
		TableInfo info = tableInfo(clazz);
		checkTable(info);
		// The id is bound as text. Because the key column has INTEGER affinity in auto-id tables,
		// SQLite still matches "5" to 5.
		Cursor cursor = db.query(info.name, null, info.id.getColumn() + "=?", new String[] { String.valueOf(id) },
				null, null, null);
		try {
			// Only the first matching row is used; with no match the result is null.
			return cursor.moveToFirst() ? toEntity(cursor, clazz, info) : null;
		} finally {
			cursor.close();
		}
	}

	public void deleteById(Class<?> clazz, Object id) {
		TableInfo info = tableInfo(clazz);
		checkTable(info);
		db.delete(info.name, info.id.getColumn() + "=?", new String[] { String.valueOf(id) });
	}

	/**
	 * 读出entity的M类型一对多列表（M表中manyColumn列等于entity主键的行），放进它的
	 * OneToManyLazyLoader（或List属性）
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public <O, M> O loadOneToMany(O entity, Class<O> clazz, Class<M> listItemClazz) {
		TableInfo info = tableInfo(clazz);
		TableInfo itemInfo = tableInfo(listItemClazz);
		checkTable(itemInfo);
		// The owner's id as text, matched against manyColumn in the item table.
		String id = String.valueOf(info.id.getValue(entity));
		try {
			for (Field field : info.oneToManys) {
				// A class can have several one-to-many fields. Only the fields whose element type
				// is listItemClazz are filled by this call.
				if (itemClass(field) != listItemClazz)
					continue;
				String column = field.getAnnotation(OneToMany.class).manyColumn();
				List<M> list = new ArrayList<M>();
				Cursor cursor = db.query(itemInfo.name, null, column + "=?", new String[] { id }, null, null, null);
				try {
					while (cursor.moveToNext())
						list.add(toEntity(cursor, listItemClazz, itemInfo));
				} finally {
					cursor.close();
				}
				// An existing loader keeps its identity and only receives the new list.
				if (field.getType() == OneToManyLazyLoader.class) {
					OneToManyLazyLoader loader = (OneToManyLazyLoader) field.get(entity);
					if (loader == null) {
						loader = new OneToManyLazyLoader(entity, clazz, listItemClazz, this);
						field.set(entity, loader);
					}
					loader.setList(list);
				} else {
					// Any other field type receives the plain ArrayList.
					field.set(entity, list);
				}
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		return entity;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private <T> T toEntity(Cursor cursor, Class<T> clazz, TableInfo info) {
		try {
			// The entity needs a no-argument constructor. It may be private, because of
			// setAccessible.
			Constructor<T> constructor = clazz.getDeclaredConstructor();
			constructor.setAccessible(true);
			T entity = constructor.newInstance();
			// The id and the plain columns are read from the current cursor row.
			info.id.setValue(entity, cursor);
			for (Property property : info.properties)
				property.setValue(entity, cursor);
			for (Property property : info.manyToOnes) {
				int index = cursor.getColumnIndex(property.getColumn());
				// A null reference column leaves the field null. Otherwise findById runs another
				// query, so each row can trigger one query per many-to-one field, and nested
				// references load the same way.
				if (!cursor.isNull(index))
					property.setValue(entity, findById(cursor.getString(index), property.getDataType()));
			}
			for (Field field : info.oneToManys) {
				// Only OneToManyLazyLoader fields receive a loader here, with no rows read. Plain
				// List fields stay unset until loadOneToMany is called.
				if (field.getType() == OneToManyLazyLoader.class)
					field.set(entity, new OneToManyLazyLoader(entity, clazz, itemClass(field), this));
			}
			return entity;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Synchronized, so two threads touching a new table issue CREATE only once per instance.
	 */
	private synchronized void checkTable(TableInfo info) {
		if (checkedTables.contains(info.name))
			return;
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(info.name).append(" (")
				.append(info.id.getColumn()).append(info.isAutoId() ? " INTEGER PRIMARY KEY AUTOINCREMENT" : " TEXT PRIMARY KEY");
		// Column types come from Property.sqlType for each field type.
		for (Property property : info.properties)
			sql.append(", ").append(property.getColumn()).append(' ').append(Property.sqlType(property.getDataType()));
		// Reference columns are declared without a type, so they accept whatever id value is
		// stored.
		for (Property property : info.manyToOnes)
			sql.append(", ").append(property.getColumn());
		db.execSQL(sql.append(')').toString());
		// The table is marked only after execSQL succeeds, so a failed create is tried again on
		// the next call.
		checkedTables.add(info.name);
	}

	private static void put(ContentValues values, String column, Object value) {
		// Booleans keep their boolean put. Every other non-null value goes in as text and relies
		// on the column's type affinity.
		if (value instanceof Boolean)
			values.put(column, (Boolean) value);
		else
			values.put(column, value == null ? null : String.valueOf(value));
	}

	/** 一对多属性的元素类型：OneToManyLazyLoader&lt;O, M&gt; 或 List&lt;M&gt; 的最后一个类型参数 */
	private static Class<?> itemClass(Field field) {
		Type[] types = ((ParameterizedType) field.getGenericType()).getActualTypeArguments();
		// The last type argument is M for both OneToManyLazyLoader<O, M> and List<M>.
		return (Class<?>) types[types.length - 1];
	}

	private static TableInfo tableInfo(Class<?> clazz) {
		// Reached from any instance and any thread, so the shared cache is guarded.
		synchronized (tableInfos) {
			TableInfo info = tableInfos.get(clazz);
			if (info == null) {
				info = new TableInfo(clazz);
				tableInfos.put(clazz, info);
			}
			return info;
		}
	}

	private static class TableInfo {
		String name;
		Id id;
		List<Property> properties = new ArrayList<Property>();
		List<Property> manyToOnes = new ArrayList<Property>();
		List<Field> oneToManys = new ArrayList<Field>();

		TableInfo(Class<?> clazz) {
			Table table = clazz.getAnnotation(Table.class);
			// Without @Table, the name is the full class name. For example, com.a.Foo$Bar becomes
			// com_a_Foo_Bar.
			name = table != null ? table.name() : clazz.getName().replace('.', '_').replace('$', '_');
			List<Field> fields = new ArrayList<Field>();
			Field idField = null;
			for (Field field : clazz.getDeclaredFields()) {
				int modifiers = field.getModifiers();
				// Static, transient, synthetic and @Transient fields are not columns and cannot be
				// the id.
				if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()
						|| field.isAnnotationPresent(Transient.class))
					continue;
				// If more than one field has @Id, the last one met is used.
				if (field.isAnnotationPresent(org.elnetra.utils.database.annotation.sqlite.Id.class))
					idField = field;
				fields.add(field);
			}
			for (Field field : fields) {
				// Without @Id, the first field named id or _id becomes the key.
				if (idField == null && (field.getName().equals("id") || field.getName().equals("_id")))
					idField = field;
			}
			// A class with no usable id cannot be stored, so it fails here, when the class is
			// first used.
			if (idField == null)
				throw new RuntimeException("the class[" + clazz + "]'s id field is not exist");
			id = new Id();
			id.setField(idField);
			org.elnetra.utils.database.annotation.sqlite.Id idAnnotation = idField
					.getAnnotation(org.elnetra.utils.database.annotation.sqlite.Id.class);
			// An empty @Id column value falls back to the field name.
			id.setColumn(idAnnotation != null && idAnnotation.column().length() > 0 ? idAnnotation.column() : idField.getName());
			// The id field is removed so it is not also mapped as an ordinary column.
			fields.remove(idField);

			for (Field field : fields) {
				if (field.isAnnotationPresent(OneToMany.class)) {
					// Made accessible here because loadOneToMany and toEntity call get and set on
					// these fields directly.
					field.setAccessible(true);
					oneToManys.add(field);
					continue;
				}
				ManyToOne manyToOne = field.getAnnotation(ManyToOne.class);
				org.elnetra.utils.database.annotation.sqlite.Property annotation = field
						.getAnnotation(org.elnetra.utils.database.annotation.sqlite.Property.class);
				// A field whose type has no SQL type and is not @ManyToOne is left out of the
				// table.
				if (manyToOne == null && Property.sqlType(field.getType()) == null)
					continue;
				Property property = new Property();
				property.setField(field);
				// The column name comes from @ManyToOne, then @Property, then the field name.
				String column = manyToOne != null ? manyToOne.column() : annotation != null ? annotation.column() : "";
				property.setColumn(column.length() > 0 ? column : field.getName());
				// The default text is used by save when the field is null.
				if (annotation != null)
					property.setDefaultValue(annotation.defaultValue());
				(manyToOne != null ? manyToOnes : properties).add(property);
			}
		}

		boolean isAutoId() {
			Class<?> type = id.getDataType();
			return type == int.class || type == Integer.class || type == long.class || type == Long.class;
		}
	}
}
