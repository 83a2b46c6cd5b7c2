/*
 * Holds a one-to-many list and defers loading it to AYDataBase.loadOneToMany until getList() is
 * first called with no list set; setList() installs a list directly.
 */
package org.elnetra.utils.database.db.sqlite;

import java.util.ArrayList;
import java.util.List;

import org.elnetra.utils.database.AYDataBase;

public class OneToManyLazyLoader<O, M>{

	List<M> entities;
	AYDataBase db;
    Class<O> ownerClazz;
    Class <M> listItemClazz;
    O ownerEntity;
	public OneToManyLazyLoader(O ownerEntity, Class <O> ownerClazz, Class <M> listItemclazz, AYDataBase db) {
		this.ownerEntity = ownerEntity;
		this.ownerClazz = ownerClazz;
		this.listItemClazz = listItemclazz;
		this.db = db;
	}

	public List<M> getList() {
			if(entities==null)
			{
				db.loadOneToMany(ownerEntity, ownerClazz, listItemClazz);
			}
			// If loading leaves no list, an empty one is stored, so getList() never returns null
			// and later calls skip the load.
			if(entities == null){
				entities = new ArrayList<>();
			}
			return entities;
	}

	public void setList(List<M> list) {
		entities = list;
	}

}
