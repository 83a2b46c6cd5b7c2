/*
 * Runs the request tasks the way screens call them, against the stub shop server, and records
 * every answer that reaches the callback. The helpers get, post and login start a task and block
 * until the next answer arrives, so answers line up with calls in order. One CACHE_AND_NETWORK
 * call yields two answers. Tests cover the login key and avatar upload, plus the cache modes
 * ONLY_CACHE, ONLY_NETWORK, CACHE_AND_NETWORK and CYCLE_NETWORK. They also cover failure toasts
 * without a callback and image loading.
 */
package org.elnetra.utils.task;

import static com.pridato.wanmao.AppRun.await;
import static com.pridato.wanmao.AppRun.lastToast;
import static com.pridato.wanmao.AppRun.server;
import static com.pridato.wanmao.AppRun.settle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.elnetra.utils.common.SessionUtils;
import org.elnetra.utils.imageloader.ImageLoader;
import org.elnetra.utils.json.JsonBaseBean;
import org.elnetra.utils.net.RequestObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stub.ShopServer;

/** The tasks as the app's screens call them, against the stub shop server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetTasksTest {

    /**
     * Address of the stub shop's entry point; NetLibraryTest uses it too.
     */
    static final String SHOP = "http://mobile.shop.example/index.php";

    /**
     * Handle returned by server(); tests change its app version to tell a stored copy from a fresh
     * answer.
     */
    private ShopServer shop;
    private Context context;
    /** Copies of what reached the callback, in order (a task may refill the same bean later). */
    private final List<JsonBaseBean> answers = new ArrayList<JsonBaseBean>();
    /**
     * Source of each recorded answer, kept at the same index as in answers.
     */
    private final List<SimpleTask.ReadDataType> types = new ArrayList<SimpleTask.ReadDataType>();
    private final SimpleTask.GetTaskCallBack record = new SimpleTask.GetTaskCallBack() {
        @Override
        public void onTaskPostExecute(SimpleTask.TransmitData data, SimpleTask.ReadDataType type) {
            // The copy is made by reparsing the bean's text, so a later refill of the same bean
            // cannot change what was recorded.
            JsonBaseBean copy = new JsonBaseBean();
            copy.analysisJson(((JsonBaseBean) data.datas).getJsonData().toString());
            answers.add(copy);
            types.add(type);
        }
    };

    @Before
    public void setUp() {
        shop = server();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void postedLoginKeyRidesOnMemberGet() {
        get("member_index", "", SimpleTask.CacheMode.ONLY_NETWORK);
        // Without a session no key is sent, and the stub answers 401 as answer 1.
        assertEquals(401, answer(1).getRet());

        login();
        get("member_index", "", SimpleTask.CacheMode.ONLY_NETWORK);
        // login added answer 2, so the member fetch is answer 3.
        assertEquals(200, answer(3).getRet());
        assertEquals("buyer", answer(3).getJsonData().optJSONArray("datas").optJSONObject(0).optString("member_name"));
    }

    @Test
    public void uploadSendsTheAvatarFileAsMyinfoDoes() throws Exception {
        login();
        Map<String, String> params = RequestObject.getParamsMap(context);
        params.put("act", "member_information");
        params.put("op", "uploa_avatar");
        Map<String, File> files = new HashMap<String, File>();
        // Path relative to the working directory the tests run in.
        File picture = new File("stubs/img/avatar.png");
        files.put("userfile", picture);
        // The file goes under the field name userfile; answer 1 was the login, so the upload's
        // answer is 2.
        new UploadPostTask(context).doTask(SHOP, params, files, new JsonBaseBean(), "", record);
        assertEquals("头像上传成功", answer(2).getJsonData().optJSONObject("datas").optString("pass"));

        get("member_index", "", SimpleTask.CacheMode.ONLY_NETWORK);
        String avatar = answer(3).getJsonData().optJSONArray("datas").optJSONObject(0).optString("member_avatar");
        try (InputStream in = new URL(avatar).openStream()) {
            // Fetches the avatar address the stub reports and compares it byte for byte with the
            // uploaded file.
            assertArrayEquals(Files.readAllBytes(picture.toPath()), readAll(in));
        }
    }

    @Test
    public void onlyCacheAnswersTheStoredCopyAndOnlyNetworkAsksAgain() {
        get("index", "apk_version", SimpleTask.CacheMode.ONLY_CACHE);
        shop.setAppVersion("0.9");
        get("index", "apk_version", SimpleTask.CacheMode.ONLY_CACHE);
        // The second ONLY_CACHE call must give the stored 1.1 although the server now says 0.9.
        assertEquals("1.1", version(2));
        get("index", "apk_version", SimpleTask.CacheMode.ONLY_NETWORK);
        // ONLY_NETWORK skips the copy and fetches 0.9.
        assertEquals("0.9", version(3));
    }

    @Test
    public void cacheAndNetworkAnswersStoredCopyThenNetwork() {
        post(SimpleTask.CacheMode.ONLY_NETWORK, "act", "index", "op", "apk_version");
        shop.setAppVersion("0.9");
        // This call yields two answers: the stored 1.1, marked CACHE at index 1, then the
        // network's 0.9 as answer 3. post waits only for the first, and version(3) waits for the
        // second.
        post(SimpleTask.CacheMode.CACHE_AND_NETWORK, "act", "index", "op", "apk_version");
        assertEquals("1.1", version(2));
        assertEquals(SimpleTask.ReadDataType.CACHE, types.get(1));
        assertEquals("0.9", version(3));

        shop.setAppVersion("0.8");
        get("index", "apk_version", SimpleTask.CacheMode.CACHE_AND_NETWORK);
        // The GET finds the 0.9 copy left by the POST above, so both methods share one stored
        // entry for the same parameters; answer 5 is the network's 0.8.
        assertEquals("0.9", version(4));
        assertEquals("0.8", version(5));
    }

    @Test
    public void cycleNetworkUsesTheStoredCopyUntilTheCycleEnds() {
        get("index", "apk_version", SimpleTask.CacheMode.CYCLE_NETWORK);
        shop.setAppVersion("0.9");
        get("index", "apk_version", SimpleTask.CacheMode.CYCLE_NETWORK);
        // Within the cycle the second call answers from the copy, 1.1.
        assertEquals("1.1", version(2));

        Map<String, String> params = RequestObject.getParamsMap(context);
        params.put("act", "index");
        params.put("op", "apk_version");
        // Passing 0 as the last argument makes this call fetch from the network, giving 0.9.
        new NetGetTask(context).doTask(new RequestObject(context, SHOP, params), new JsonBaseBean(), "", record,
                SimpleTask.CacheMode.CYCLE_NETWORK, 0);
        assertEquals("0.9", version(3));
    }

    @Test
    public void connectionFaultAndNonJsonAnswerToastWithoutCallback() {
        Map<String, String> params = RequestObject.getParamsMap(context);
        params.put("act", "index");
        // The request goes to port 9 of the stub host and is expected to end in the
        // connection-error toast, not a callback.
        new NetPostTask(context).doTask(new RequestObject(context, "http://mobile.shop.example:9/index.php", params),
                new JsonBaseBean(), "", record);
        await(() -> "网络连接异常".equals(lastToast()));

        // The about page answers with text that is not JSON, which must end in the parse-error
        // toast.
        new NetGetTask(context).doTask(new RequestObject(context, "http://mobile.shop.example/page/about",
                RequestObject.getParamsMap(context)), new JsonBaseBean(), "", record, SimpleTask.CacheMode.ONLY_NETWORK);
        await(() -> "数据解析异常".equals(lastToast()));
        // settle lets pending work finish before checking that neither failure reached the
        // callback.
        settle();
        assertTrue(answers.isEmpty());
    }

    @Test
    public void imageLoaderPutsAServedPictureIntoTheView() {
        final ImageView view = new ImageView(context);
        // The drawable is set asynchronously; the served banner is 64 by 32, and the view's bitmap
        // must match that size.
        ImageLoader.createImageLoader(context).displayImage("http://mobile.shop.example/img/banner1.png", view, 0);
        await(() -> view.getDrawable() instanceof BitmapDrawable);
        assertEquals(64, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
        assertEquals(32, ((BitmapDrawable) view.getDrawable()).getBitmap().getHeight());
    }

    private void login() {
        int n = answers.size();
        post(SimpleTask.CacheMode.ONLY_NETWORK, "act", "login", "username", "buyer", "password", "123456");
        // The key from the login answer is stored as the session, so later getParamsMap calls add
        // it.
        SessionUtils.storeSession(context, answer(n + 1).getJsonData().optJSONObject("datas").optString("key"));
    }

    private void get(String act, String op, SimpleTask.CacheMode mode) {
        Map<String, String> params = RequestObject.getParamsMap(context);
        params.put("act", act);
        params.put("op", op);
        int n = answers.size();
        new NetGetTask(context).doTask(new RequestObject(context, SHOP, params), new JsonBaseBean(), "", record, mode);
        // Waits for this call's first answer, numbered after those already recorded.
        answer(n + 1);
    }

    private void post(SimpleTask.CacheMode mode, String... pairs) {
        Map<String, String> params = RequestObject.getParamsMap(context);
        for (int i = 0; i < pairs.length; i += 2) {
            params.put(pairs[i], pairs[i + 1]);
        }
        // Login posts go to the api host, all other posts to SHOP.
        String url = "login".equals(params.get("act")) ? "http://api.shop.example/index.php" : SHOP;
        int n = answers.size();
        new NetPostTask(context).doTask(new RequestObject(context, url, params), new JsonBaseBean(), "", record, mode);
        answer(n + 1);
    }

    /**
     * Waits until at least n answers are in, then returns the n-th, counted from 1.
     */
    private JsonBaseBean answer(final int n) {
        await(() -> answers.size() >= n);
        return answers.get(n - 1);
    }

    private String version(int n) {
        return answer(n).getJsonData().optJSONObject("datas").optString("version");
    }

    static byte[] readAll(InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // read returns -1 at end of stream, which ends the loop.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
