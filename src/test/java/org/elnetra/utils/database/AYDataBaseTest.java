/*
 * Exercises the annotation-driven database in two tests. The first saves, finds and clears a JSON
 * cache row keyed by its URL. It then saves a Shop with Goods rows, reads them back through the
 * lazy one-to-many loader, and deletes the shop. The second test checks the timestamp cache's
 * store, read, exists and clear calls for one key. Both run under Robolectric so the stores get
 * the Android context they need.
 */
package org.elnetra.utils.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import java.util.List;

import org.elnetra.utils.cache.JsonDB;
import org.elnetra.utils.cache.JsonTable;
import org.elnetra.utils.cache.TimestampCache;
import org.elnetra.utils.database.annotation.sqlite.Id;
import org.elnetra.utils.database.annotation.sqlite.ManyToOne;
import org.elnetra.utils.database.annotation.sqlite.OneToMany;
import org.elnetra.utils.database.annotation.sqlite.Property;
import org.elnetra.utils.database.annotation.sqlite.Table;
import org.elnetra.utils.database.annotation.sqlite.Transient;
import org.elnetra.utils.database.db.sqlite.OneToManyLazyLoader;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AYDataBaseTest {

    /**
     * Maps to the "shop" table with an explicitly named key column; the test reads key after save,
     * so save must fill it in.
     */
    @Table(name = "shop")
    static class Shop {
        @Id(column = "shop_key")
        int key;
        String name;
        /**
         * Marked transient, so the value is expected not to be stored: the copy read back has it
         * null.
         */
        @Transient
        String note;
        /**
         * Goods rows are matched through their shop_id column, the same column Goods.shop is
         * mapped to.
         */
        @OneToMany(manyColumn = "shop_id")
        OneToManyLazyLoader<Shop, Goods> goods;
    }

    @Table(name = "goods")
    static class Goods {
        int id;
        /**
         * An unset name is expected to come back as the declared default value, as the first
         * listed Goods shows.
         */
        @Property(column = "goods_name", defaultValue = "无名")
        String name;
        @ManyToOne(column = "shop_id")
        Shop shop;
    }

    @Test
    public void jsonDbAndAnnotatedTablesRoundTrip() {
        Context context = RuntimeEnvironment.getApplication();
        String url = "http://mobile.shop.example/index.php?act=index";
        JsonTable table = new JsonTable();
        table.setUrl(url);
        table.setJsonData("{\"ret\":200}");
        AYDataBase.create(context, JsonDB.JSONDB).save(table);
        assertTrue(JsonDB.isCache(url, context));
        // A new AYDataBase from create finds the row, so the saved state lives in the database and
        // not in one instance.
        assertEquals("{\"ret\":200}", AYDataBase.create(context, JsonDB.JSONDB).findById(url, JsonTable.class).getJsonData());
        JsonDB.clearCache(url, context);
        assertFalse(JsonDB.isCache(url, context));

        AYDataBase db = AYDataBase.create(context, "shop.db");
        Shop shop = new Shop();
        shop.name = "A";
        shop.note = "not kept";
        db.save(shop);
        Shop other = new Shop();
        db.save(other);
        // Two goods belong to shop and one to other, so shop's list must hold exactly 2, which
        // proves rows are filtered by owner.
        for (Shop owner : new Shop[] { shop, shop, other }) {
            Goods goods = new Goods();
            // Only the row for other gets a name; the two rows for shop keep null and so test the
            // default value.
            goods.name = owner == other ? "elsewhere" : null;
            goods.shop = owner;
            db.save(goods);
        }

        Shop found = db.findById(shop.key, Shop.class);
        assertEquals("A", found.name);
        assertNull(found.note);
        List<Goods> list = found.goods.getList();
        assertEquals(2, list.size());
        // Relies on the loader returning rows in the order they were saved; the first row was
        // saved with a null name.
        assertEquals("无名", list.get(0).name);
        assertEquals(shop.key, list.get(1).shop.key);

        // After the delete, findById is expected to return null rather than throw.
        db.deleteById(Shop.class, shop.key);
        assertNull(db.findById(shop.key, Shop.class));
    }

    @Test
    public void timestampCacheStoresAndClears() {
        Context context = RuntimeEnvironment.getApplication();
        TimestampCache.storeData(context, "url", 1234L);
        assertEquals(1234L, TimestampCache.extractData(context, "url"));
        assertTrue(TimestampCache.isExistData(context, "url"));
        TimestampCache.clearData(context, "url");
        assertFalse(TimestampCache.isExistData(context, "url"));
    }
}
