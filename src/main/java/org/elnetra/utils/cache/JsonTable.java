/*
 * An entity row for AYDataBase that stores one JSON body under its URL in the table JsonTable.
 */
package org.elnetra.utils.cache;

import org.elnetra.utils.database.annotation.sqlite.Id;
import org.elnetra.utils.database.annotation.sqlite.Table;

/**
 * 数据库"jsonDB"中缓存的json，主键是url
 */
@Table(name = "JsonTable")
public class JsonTable {
    @Id
    private String url;
    private String jsonData;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getJsonData() {
        return jsonData;
    }

    public void setJsonData(String jsonData) {
        this.jsonData = jsonData;
    }
}
