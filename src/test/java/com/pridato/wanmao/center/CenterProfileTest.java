/*
 * Exercises the member profile screens against the stub shop: editing profile rows through input
 * dialogs, picking, cropping and uploading an avatar, logging out, the message list with its
 * paging, and feedback. Tests sign in or launch through AppRun, take each opened DetailActivity
 * with next, and answer dialogs through the latest Robolectric dialog, which dialog returns.
 * pickAvatar stands in for the album: it answers the ACTION_PICK intent with a PNG the test wrote
 * to the cache, after which the crop view must replace the top bar.
 */
package com.pridato.wanmao.center;

import static com.pridato.wanmao.AppRun.back;
import static com.pridato.wanmao.AppRun.find;
import static com.pridato.wanmao.AppRun.lastToast;
import static com.pridato.wanmao.AppRun.launch;
import static com.pridato.wanmao.AppRun.next;
import static com.pridato.wanmao.AppRun.server;
import static com.pridato.wanmao.AppRun.settle;
import static com.pridato.wanmao.AppRun.signIn;
import static com.pridato.wanmao.AppRun.tap;
import static com.pridato.wanmao.AppRun.tapDialog;
import static com.pridato.wanmao.AppRun.texts;
import static com.pridato.wanmao.AppRun.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pridato.wanmao.Activity.DetailActivity;
import com.pridato.wanmao.Activity.MainActivity;
import com.pridato.wanmao.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

import org.elnetra.utils.common.SessionUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stub.ShopServer;

/** C6-C8, C10, C11: profile, avatar, log out, messages, feedback. */
@RunWith(RobolectricTestRunner.class)
public class CenterProfileTest {

    @Before
    public void setUp() {
        // Runs before every test so each starts against a new stub shop with no signed-in session.
        server();
    }

    @Test
    public void profileRowsEditByDialogsThenLogOut() {
        MainActivity main = signIn();
        // The user name row in the centre opens the profile screen.
        tap(main, "buyer");
        DetailActivity info = next(main);
        assertTrue(texts(info).containsAll(Arrays.asList("用户名", "buyer", "头像", "真实姓名", "张三", "性别", "男", "QQ", "手机号")));
        tap(info, "真实姓名");
        ((EditText) dialog().findViewById(R.id.input_edit_phone)).setText("李雷");
        tapDialog("确定");
        assertEquals("修改成功", lastToast());
        tap(info, "QQ");
        ((EditText) dialog().findViewById(R.id.input_edit_phone)).setText("10001");
        tapDialog("确定");
        tap(info, "性别");
        // The gender row offers its values as dialog items rather than a text field.
        tapDialog("女");
        assertTrue(texts(info).containsAll(Arrays.asList("李雷", "10001", "女")));
        back(main, info);
        // Back in the centre, the wallet entry shows that the member is still signed in.
        assertTrue(texts(main).containsAll(Arrays.asList("buyer", "我的钱包")));

        tap(main, "buyer");
        info = next(main);
        tap(info, "退出登录");
        assertEquals("已退出登录", lastToast());
        // After logging out the stored session is the empty string.
        assertEquals("", SessionUtils.extractSession(info));
        back(main, info);
        // The centre then shows the login, forgotten password and register entries and no wallet.
        assertTrue(texts(main).containsAll(Arrays.asList("buyer", "登录", "忘记密码", "注册")));
        assertFalse(texts(main).contains("我的钱包"));
    }

    @Test
    public void avatarIsPickedCroppedAndUploaded() throws Exception {
        MainActivity main = signIn();
        tap(main, "buyer");
        DetailActivity info = next(main);
        // Writes a 300 by 240 solid-colour PNG to the cache directory to act as the picture picked
        // in the album.
        File picture = new File(info.getCacheDir(), "picked.png");
        Bitmap bitmap = Bitmap.createBitmap(300, 240, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        FileOutputStream out = new FileOutputStream(picture);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        pickAvatar(info, picture);
        // Cancelling the crop brings the top bar back and hides the crop view.
        tap(info, "取消");
        assertEquals(View.VISIBLE, info.findViewById(R.id.base_top_bar).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.photoprocess).getVisibility());
        // Two rounds in a row: each upload succeeds and returns the screen to the profile, shown
        // by the logout entry.
        for (int i = 0; i < 2; i++) {
            pickAvatar(info, picture);
            tap(info.findViewById(R.id.widget_photo_process_submit));
            assertEquals("头像上传成功", lastToast());
            assertTrue(texts(info).contains("退出登录"));
        }
    }

    @Test
    public void messagesNeedSignInThenPageAndOpen() {
        MainActivity main = launch();
        tap(main, "个人中心");
        // While signed out, the centre tab opens the login screen.
        DetailActivity login = next(main);
        // The message icon also asks for login while signed out.
        tap(main.findViewById(R.id.base_top_bar_right1));
        next(main);
        assertEquals("请登录", lastToast());
        type(login, R.id.register_edit_phone, "buyer");
        type(login, R.id.register_edit_pwd, "123456");
        tap(login.findViewById(R.id.login_btn));
        // Hands the finished login screen back to main, which then shows an unread count of 11 on
        // the badge.
        back(main, login);
        assertEquals("11", ((TextView) main.findViewById(R.id.base_top_bar_message_num)).getText().toString());

        tap(main.findViewById(R.id.base_top_bar_right1));
        DetailActivity messages = next(main);
        for (String body : new String[]{"春节期间物流时效将有所延长。", "欢迎来到万猫商城，新人领券立减！"}) {
            tap(messages, body);
            DetailActivity detail = next(messages);
            assertTrue(texts(detail).containsAll(Arrays.asList("详情", "系统消息", body)));
        }
        // Climbs three parents from a row's text to reach the message ListView; the first page
        // holds 10 rows.
        ListView list = (ListView) find(messages.getWindow().getDecorView(), "系统消息").getParent().getParent().getParent();
        assertEquals(10, list.getAdapter().getCount());
        ConnectivityManager net = (ConnectivityManager) messages.getSystemService(Context.CONNECTIVITY_SERVICE);
        // First round with no active network, second with the network restored; each round scrolls
        // to the top, then to the last row, and idles one second so that a further page can load.
        for (NetworkInfo info : new NetworkInfo[]{null, net.getActiveNetworkInfo()}) {   // offline first
            shadowOf(net).setActiveNetworkInfo(info);
            list.setSelection(0);
            settle();
            list.setSelection(9);
            settle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            settle();
        }
        // After both rounds the list holds 11 rows, matching the badge count of 11.
        assertEquals(11, list.getAdapter().getCount());
        assertEquals("[]", ShopServer.start().plainActs().toString());
    }

    @Test
    public void feedbackIsSentAndClosesTheScreen() {
        MainActivity main = signIn();
        // Sent twice to show the screen can be used again after a submit: an empty submit is
        // refused and keeps the screen, a filled one finishes it.
        for (String text : new String[]{"很好用", "希望多些数码商品"}) {
            tap(main, "意见反馈");
            DetailActivity feedback = next(main);
            tap(feedback, "提交");
            assertEquals("请输入反馈内容", lastToast());
            assertFalse(feedback.isFinishing());
            type(feedback, R.id.feedback_edit, text);
            tap(feedback, "提交");
            assertEquals("感谢您的反馈", lastToast());
            assertTrue(feedback.isFinishing());
        }
    }

    /** Opens the album from the avatar row and answers it with the picture, as the album would. */
    private static void pickAvatar(DetailActivity info, File picture) {
        tap(info, "头像");
        tap(dialog().findViewById(R.id.base_upload_album));
        // Takes the intent the avatar dialog started and checks it asks to pick from the album.
        Intent pick = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Answers that intent with the written picture's file URI, as the album would.
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        settle();
        // With a picture received, the crop view takes over and the top bar is hidden.
        assertEquals(View.GONE, info.findViewById(R.id.base_top_bar).getVisibility());
        assertEquals(View.VISIBLE, info.findViewById(R.id.photoprocess).getVisibility());
    }

    private static View dialog() {
        // The decor view of the newest dialog, used to reach views inside it.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }
}
