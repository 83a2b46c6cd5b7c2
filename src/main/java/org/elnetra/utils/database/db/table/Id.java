package org.elnetra.utils.database.db.table;

/** 
 * @ClassName: Id 
 * @Description: ID类 在唯一的类里定义
 */
public class Id extends Property {
}
