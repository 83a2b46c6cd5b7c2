/*
 * Checks the rules each request and answer pass through. The stored session is added to the
 * parameter map as "key", and the GET address orders and URL-encodes the parameters. JsonBaseBean
 * parses objects, top-level arrays and broken text. The last test shows addListJSONArray appending
 * rows to the array it is given.
 */
package org.elnetra.utils.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.elnetra.utils.common.SessionUtils;
import org.elnetra.utils.json.JsonBaseBean;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Rules every request and answer goes through: session parameter, GET address, parsing. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RequestRulesTest {

    @Test
    public void paramsCarryTheStoredSessionAndGetAddressIsEncoded() {
        Context context = RuntimeEnvironment.getApplication();
        // With no session stored, the map must not carry a key entry at all, not even an empty
        // one.
        assertFalse(RequestObject.getParamsMap(context).containsKey("key"));

        SessionUtils.storeSession(context, "s3ss");
        Map<String, String> params = RequestObject.getParamsMap(context);
        params.put("act", "goods");
        params.put("keyword", "手机 a&b");
        RequestObject ro = new RequestObject(context, "http://mobile.shop.example/index.php", params);
        // The parameters come out in alphabetical order (act, key, keyword). The space becomes
        // "+", "&" becomes %26, and the Chinese text is percent-encoded as UTF-8.
        assertEquals("http://mobile.shop.example/index.php?act=goods&key=s3ss&keyword=%E6%89%8B%E6%9C%BA+a%26b",
                UrlConstructor.obtainUrl(ro));

        // The cache key must not depend on the order the caller filled the map in.
        Map<String, String> reversed = new HashMap<String, String>();
        reversed.put("keyword", "手机 a&b");
        reversed.put("act", "goods");
        reversed.put("key", "s3ss");
        // SignToGet takes the map as given, so the session key is put in by hand to match what
        // getParamsMap added.
        assertEquals(UrlConstructor.obtainUrl(ro),
                UrlConstructor.SignToGet("http://mobile.shop.example/index.php", reversed));

        SessionUtils.clearSession(context);
        assertFalse(RequestObject.getParamsMap(context).containsKey("key"));
    }

    @Test
    public void analysisJsonReadsObjectsArraysAndBrokenText() throws Exception {
        JsonBaseBean bean = new JsonBaseBean();
        // code maps to getRet while the whole object stays in getJsonData, so extra members such
        // as more remain reachable.
        bean.analysisJson("{\"code\":401,\"error\":\"请登录\",\"msg\":\"m\",\"datas\":{\"a\":1},\"more\":{\"page_total\":3}}");
        assertEquals(401, bean.getRet());
        assertEquals("请登录", bean.getError());
        assertEquals("m", bean.getMsg());
        assertEquals(3, bean.getJsonData().optJSONObject("more").optInt("page_total"));

        bean.analysisJson("{\"code\":200,\"datas\":{\"a\":1}}");
        assertEquals(200, bean.getRet());
        // Without an error member getError gives the empty string; the previous call's error is
        // not carried over.
        assertEquals("", bean.getError());
        assertEquals(1, bean.getJsonData().optJSONObject("datas").optInt("a"));

        // A top-level array stays reachable as datas, also after a round trip through its text.
        bean.analysisJson("[{\"v\":1},{\"v\":2}]");
        // The array was wrapped under datas, and the text of that wrapping object parses again to
        // the same shape.
        JsonBaseBean copy = new JsonBaseBean();
        copy.analysisJson(bean.getJsonData().toString());
        assertEquals(2, copy.getJsonData().optJSONArray("datas").optJSONObject(1).optInt("v"));

        // Text that is not JSON leaves ret at 0 and puts a non-empty message in error instead of
        // throwing.
        bean.analysisJson("{broken]");
        assertEquals(0, bean.getRet());
        assertFalse(bean.getError().isEmpty());
    }

    @Test
    public void addListJSONArrayAppendsObjectRowsInPlace() throws Exception {
        JSONArray list = new JSONArray("[{\"id\":1}]");
        // The first array is changed in place; nothing is returned to assign.
        JsonBaseBean.addListJSONArray(list, new JSONArray("[{\"id\":2},{\"id\":3}]"));
        assertEquals(3, list.length());
        assertEquals(3, list.optJSONObject(2).optInt("id"));
        // The appended rows must stay JSON objects, not strings, so optJSONObject finds them.
        assertTrue(list.optJSONObject(1) != null);
    }
}
