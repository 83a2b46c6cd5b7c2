/*
 * Drives the networking library through its tasks and NetUtil's static calls against a stub server
 * set up before each test. Callbacks collect their answers in got. The tests cover the SSL post
 * and get tasks, including a stored answer served when no network is active, and the plain get
 * task. They also cover lazy creation of NetUtil's shared HTTP clients, query encoding, and null
 * results for 404s and empty bodies. The rest check the wifi test, sending and storing cookies,
 * and SocketTask's exchange with a local peer. Callbacks run on other threads, so each result is
 * awaited before it is checked.
 */
package org.elnetra.utils.task;

import static com.pridato.wanmao.AppRun.await;
import static com.pridato.wanmao.AppRun.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import com.sun.net.httpserver.HttpServer;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.message.BasicNameValuePair;
import org.elnetra.utils.json.JsonBaseBean;
import org.elnetra.utils.net.CookieUtil;
import org.elnetra.utils.net.NetUtil;
import org.elnetra.utils.net.RequestObject;
import org.elnetra.utils.net.SSLSocketFactoryEx;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The SSL tasks, NetUtil's calls, cookies and SocketTask. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetLibraryTest {

    private Context context;
    /**
     * Callbacks append here in arrival order; answer(n) waits for the n-th entry.
     */
    private final List<Object> got = new ArrayList<Object>();

    @Before
    public void setUp() {
        // Runs before each test so requests to the example hosts reach the stub; its return value
        // is not needed here.
        server();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void sslTasksHandTheAnswerOnAndTheGetKeepsItForOffline() {
        List<NameValuePair> form = new ArrayList<NameValuePair>();
        form.add(new BasicNameValuePair("act", "login"));
        form.add(new BasicNameValuePair("username", "buyer"));
        form.add(new BasicNameValuePair("password", "123456"));
        // The login form goes out as name-value pairs; the stub answers with the account, so
        // datas.username shows the form reached it.
        new NetPostSSLTask(context).doTask("https://mobile.store.example/index.php", form, Map.class, "",
                result -> got.add(result.datas));
        assertEquals("buyer", ((Map<?, ?>) answer(1).get("datas")).get("username"));

        String url = "https://mobile.shop.example/index.php?act=index&op=apk_version";
        // This get passes true and so keeps its answer; the same call made below with no network
        // must be served from that copy.
        new NetGetSSLTask(context).doTask(url, Map.class, "", result -> got.add(result.datas), true);
        assertEquals("1.1", ((Map<?, ?>) answer(2).get("datas")).get("version"));

        // Clearing the active network info makes the device look offline to the task.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        new NetGetSSLTask(context).doTask(url, Map.class, "", result -> got.add(result.datas));
        assertEquals("1.1", ((Map<?, ?>) answer(3).get("datas")).get("version"));
    }

    /**
     * Builds the session-carrying parameters for the version query against the given address.
     */
    private RequestObject apkVersion(String url) {
        Map<String, String> params = RequestObject.getParamsMap(context);
        params.put("act", "index");
        params.put("op", "apk_version");
        return new RequestObject(context, url, params);
    }

    @Test
    public void getTaskHandsTheParsedObjectToTheCallback() {
        new NetGetTask(context).doTask(apkVersion(NetTasksTest.SHOP), Map.class, "", (data, type) -> got.add(data.datas));
        assertEquals("1.1", ((Map<?, ?>) answer(1).get("datas")).get("version"));
    }

    @Test
    public void sslClientMadeFirstReadsTheStubAnswer() throws Exception {
        // Setting the shared SSL client to null makes getForSSL build one first, as on its first
        // use in a process.
        Field client = NetUtil.class.getDeclaredField("sslHttpClient");
        client.setAccessible(true);
        client.set(null, null); // no client yet, as in a new process
        Map<?, ?> answer = NetUtil.getForSSL(apkVersion("https://mobile.shop.example/index.php"), Map.class);
        assertEquals("1.1", ((Map<?, ?>) answer.get("datas")).get("version"));
    }

    @Test
    public void sslCallsKeepTheBundledTrustStoreAfterAPlainCall() throws Exception {
        // Clearing the plain client makes the plain get create it. The check then shows this
        // leaves the SSL client's https scheme with its own socket factory.
        Field client = NetUtil.class.getDeclaredField("customerHttpClient");
        client.setAccessible(true);
        client.set(null, null);
        NetUtil.get(apkVersion(NetTasksTest.SHOP), (Type) Map.class);
        assertTrue(NetUtil.getNewHttpClientForSSL(context).getConnectionManager().getSchemeRegistry()
                .getScheme("https").getSocketFactory() instanceof SSLSocketFactoryEx);
    }

    @Test
    public void netUtilEncodesTheQueryAndOddAnswersGiveNullAndFreeTheirConnection() throws Exception {
        Map<String, String> params = RequestObject.getParamsMap(context);
        params.put("act", "goods");
        params.put("op", "goods_list");
        params.put("keyword", "透气舒适 百搭");
        // The keyword holds spaces and Chinese text; a single matching item proves it reached the
        // stub intact.
        Map<?, ?> found = NetUtil.get(new RequestObject(context, NetTasksTest.SHOP, params), (Type) Map.class);
        List<?> goods = (List<?>) ((Map<?, ?>) found.get("datas")).get("goods_list");
        assertEquals("纯棉圆领T恤", ((Map<?, ?>) goods.get(0)).get("goods_name"));
        assertEquals(1, goods.size());

        // More 404s and posted messages than the pool keeps connections to one host (2).
        RequestObject missing = new RequestObject(context, "http://mobile.shop.example/missing", RequestObject.getParamsMap(context));
        // Three rounds exceed the two connections kept per host. A 404 or posted message that did
        // not release its connection would show up as a failing or stalled later call.
        for (int i = 0; i < 3; i++) {
            assertNull(NetUtil.get(missing, (Type) Map.class));
            assertTrue(NetUtil.postMessage(context, NetTasksTest.SHOP, params));
        }

        // A local server that answers 200 with no body, to check that an empty answer gives null
        // from both post calls.
        HttpServer peer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        peer.createContext("/", ex -> {
            // A length of -1 tells HttpServer there is no response body.
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        peer.start();
        try {
            RequestObject empty = new RequestObject(context, "http://127.0.0.1:" + peer.getAddress().getPort() + "/", params);
            assertNull(NetUtil.post(empty, (Type) Map.class));
            assertNull(NetUtil.postForSSL(empty, (Type) Map.class));
        } finally {
            peer.stop(0);
        }
    }

    @Test
    public void netUtilCallsReadTheStubAnswers() throws Exception {
        Map<String, String> params = RequestObject.getParamsMap(context);
        params.put("act", "index");
        params.put("op", "apk_version");
        RequestObject ro = new RequestObject(context, NetTasksTest.SHOP, params);

        Map<?, ?> viaGet = NetUtil.get(ro, (Type) Map.class);
        assertEquals("1.1", ((Map<?, ?>) viaGet.get("datas")).get("version"));
        Map<?, ?> viaPost = NetUtil.post(ro, Map.class);
        assertEquals("1.1", ((Map<?, ?>) viaPost.get("datas")).get("version"));
        assertTrue(NetUtil.postMessage(context, NetTasksTest.SHOP, params));
        // getResponseString takes a ready-made address and returns the raw text, so the check
        // looks for the quoted version inside it.
        assertTrue(NetUtil.getResponseString(context, NetTasksTest.SHOP + "?act=index&op=apk_version").contains("\"1.1\""));
        // requestGet fills the bean it is given and reports success through getResponseType as
        // well as ret 200.
        JsonBaseBean bean = NetUtil.requestGet(context, ro, new JsonBaseBean(), false);
        assertEquals(JsonBaseBean.RESPONSE_TYPE_SUCCEED, bean.getResponseType());
        assertEquals(200, bean.getRet());
    }

    @Test
    public void wifiCheckAnswersFalseOnADeviceWithoutWifi() {
        // Removing the wifi entry makes the device look as if it has no wifi at all, which must
        // give false rather than an exception.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        assertFalse(NetUtil.isWifiDataEnable(context));
    }

    @Test
    public void cookiesAreSentAndKeptWhenTheRequestAsks() throws Exception {
        HttpServer peer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        peer.createContext("/", ex -> {
            // The handler echoes the request's Cookie header back inside datas and sets cookie b
            // on every answer.
            byte[] body = ("{\"code\":200,\"datas\":{\"cookie\":\"" + ex.getRequestHeaders().getFirst("Cookie") + "\"}}")
                    .getBytes("UTF-8");
            ex.getResponseHeaders().add("Set-Cookie", "b=2; Path=/");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        peer.start();
        try {
            BasicClientCookie cookie = new BasicClientCookie("a", "1");
            cookie.setDomain("127.0.0.1");
            cookie.setPath("/");
            // Cookie a is stored in CookieUtil's shared store under its name before the request.
            CookieUtil.cacheCookie("a", cookie);
            // The flags are false by default and have no setters: a request that wants cookies overrides them.
            RequestObject ro = new RequestObject(context, "http://127.0.0.1:" + peer.getAddress().getPort() + "/",
                    RequestObject.getParamsMap(context)) {
                @Override
                public boolean isWithCookie() {
                    return true;
                }

                @Override
                public boolean isUpdateCookie() {
                    return true;
                }
            };
            // The bean passed in comes back as datas, which is why got.get(0) is cast to
            // JsonBaseBean.
            new NetPostTask(context).doTask(ro, new JsonBaseBean(), "", (data, type) -> got.add(data.datas));
            await(() -> got.size() == 1);
            JsonBaseBean bean = (JsonBaseBean) got.get(0);
            assertTrue(bean.getJsonData().optJSONObject("datas").optString("cookie").contains("a=1"));
            // With updating on, the Set-Cookie answer is kept in the shared store under its name
            // b.
            assertEquals("2", CookieUtil.getCookies().get("b").getValue());
        } finally {
            peer.stop(0);
            // The shared store is cleared so cookies a and b do not reach other tests.
            CookieUtil.getCookies().clear();
        }
    }

    @Test
    public void socketTaskHandsThePeerAnswerToTheCallback() throws Exception {
        final ServerSocket peer = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        new Thread(() -> {
            try (Socket s = peer.accept()) {
                // The peer reads exactly nine bytes, so the task's greeting must be that long; it
                // answers "hi " followed by them.
                byte[] hello = new byte[9];
                new DataInputStream(s.getInputStream()).readFully(hello);
                OutputStream out = s.getOutputStream();
                out.write(("hi " + new String(hello, "UTF-8")).getBytes("UTF-8"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
        // The system property points SocketTask at the peer's port; it is cleared in finally so
        // later tests see no leftover value.
        System.setProperty("elnetra.socket.port", "" + peer.getLocalPort());
        try {
            new SocketTask(context).doTask(result -> got.add(result.datas));
            await(() -> got.size() == 1);
            // The expected text shows that the nine bytes the task sent were "android-1".
            assertEquals("hi android-1", got.get(0));
        } finally {
            System.clearProperty("elnetra.socket.port");
            peer.close();
        }
    }

    /**
     * Waits until at least n answers arrived and returns the n-th, counted from 1.
     */
    private Map<?, ?> answer(final int n) {
        await(() -> got.size() >= n);
        return (Map<?, ?>) got.get(n - 1);
    }
}
