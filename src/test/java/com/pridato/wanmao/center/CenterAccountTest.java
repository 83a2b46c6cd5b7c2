/*
 * Robolectric tests of the member center: the signed-out tab, sign-in, registration, password
 * reset and change, and the settings screen with its update check. They also check that SMS code
 * countdown threads end when their screen is destroyed. Screens are reached through launch or
 * signIn and then next(), against the stub server. Codes are read back with
 * ShopServer.lastSmsCode. The helpers find the top bar title, count update dialogs by the text of
 * their views, and list live Timer- threads.
 */
package com.pridato.wanmao.center;

import static com.pridato.wanmao.AppRun.await;
import static com.pridato.wanmao.AppRun.back;
import static com.pridato.wanmao.AppRun.lastToast;
import static com.pridato.wanmao.AppRun.launch;
import static com.pridato.wanmao.AppRun.next;
import static com.pridato.wanmao.AppRun.server;
import static com.pridato.wanmao.AppRun.settle;
import static com.pridato.wanmao.AppRun.signIn;
import static com.pridato.wanmao.AppRun.tap;
import static com.pridato.wanmao.AppRun.texts;
import static com.pridato.wanmao.AppRun.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.pridato.wanmao.Activity.DetailActivity;
import com.pridato.wanmao.Activity.MainActivity;
import com.pridato.wanmao.R;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stub.ShopServer;

/** C1-C5, C9 and A2: dashboard, sign-in, registration, password reset and change, settings, update check. */
@RunWith(RobolectricTestRunner.class)
public class CenterAccountTest {

    @Before
    public void setUp() {
        server();
    }

    @Test
    public void signedOutTabOpensLoginAndItsCancelShowsTheInlineForm() {
        MainActivity main = launch();
        // Opening the tab while signed out shows a toast and starts the login screen.
        tap(main, "个人中心");
        assertEquals("请登录", lastToast());
        DetailActivity login = next(main);
        assertEquals("登录", title(login));
        // Leaving login by its back button returns to the main screen, where the inline sign-in
        // form is shown first.
        tap(login.findViewById(R.id.base_top_bar_back));
        back(main, login);
        assertEquals(Arrays.asList("个人中心", "登录", "忘记密码", "注册"), texts(main).subList(0, 4));

        type(main, R.id.register_edit_phone, "buyer");
        type(main, R.id.register_edit_pwd, "654321");
        tap(main.findViewById(R.id.login_btn));
        // The wrong password is rejected before the correct one signs in and fills in the member's
        // name, phone and balance.
        assertEquals("用户名或密码错误", lastToast());
        type(main, R.id.register_edit_pwd, "123456");
        tap(main.findViewById(R.id.login_btn));
        assertTrue(texts(main).containsAll(Arrays.asList("buyer", "13800138000", "我的钱包", "500.00")));
    }

    @Test
    public void signInKeepsTheSessionAndShowsRowsCountsAndBadge() {
        MainActivity main = signIn("buyer", "123456");
        assertTrue(texts(main).containsAll(Arrays.asList("buyer", "13800138000", "商品收藏", "店铺收藏", "实物订单",
                "待付款", "虚拟订单", "待使用", "我的钱包", "500.00", "优惠券", "地址管理", "意见反馈")));
        // 店铺收藏 must appear only once among the main screen's texts.
        assertEquals(texts(main).indexOf("店铺收藏"), texts(main).lastIndexOf("店铺收藏"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.base_top_bar_message).getVisibility());
        // The message badge in the top bar is visible and shows 11.
        assertEquals("11", ((TextView) main.findViewById(R.id.base_top_bar_message_num)).getText().toString());

        tap(main, "意见反馈");
        assertEquals("意见反馈", title(next(main)));
        tap(main, "地址管理");
        assertEquals("地址管理", title(next(main)));
        assertEquals("[]", ShopServer.start().plainActs().toString());
    }

    @Test
    public void registerWithTheSmsCodeSignsTheNewMemberIn() {
        MainActivity main = launch();
        tap(main, "个人中心");
        DetailActivity login = next(main);
        tap(login, "注册");
        DetailActivity register = next(login);
        type(register, R.id.reset_edit_phone, "13900001111");
        // Asking for a code starts a countdown at 59秒 and makes the button unclickable until it
        // ends.
        tap(register.findViewById(R.id.reset_yzm_btn));
        assertEquals("验证码已发送", lastToast());
        assertTrue(texts(register).contains("59秒"));
        assertFalse(register.findViewById(R.id.reset_yzm_btn).isClickable());

        type(register, R.id.reset_edit_name, "alice");
        type(register, R.id.reset_edit_pwd1, "abc123");
        type(register, R.id.reset_edit_pwd2, "abc124");
        // The code is read from the stub server for this phone number.
        type(register, R.id.reset_edit_verify, ShopServer.lastSmsCode("13900001111"));
        tap(register.findViewById(R.id.reset_btn));
        // The password mismatch is reported first; fixing the repeat then registers and signs the
        // new member in.
        assertEquals("两次输入的密码不一致", lastToast());
        type(register, R.id.reset_edit_pwd2, "abc123");
        tap(register.findViewById(R.id.reset_btn));
        back(login, register);
        back(main, login);
        // The new member's balance starts at 0.00.
        assertTrue(texts(main).containsAll(Arrays.asList("alice", "13900001111", "0.00")));
        assertEquals("[]", ShopServer.start().plainActs().toString());
    }

    @Test
    public void resetPasswordInThreeStepsThenSignInWithIt() {
        MainActivity main = launch();
        tap(main, "个人中心");
        DetailActivity login = next(main);
        tap(login, "忘记密码");
        DetailActivity phone = next(login);
        // The phone number is typed with surrounding spaces, and the flow still proceeds to step
        // two.
        type(phone, R.id.reset_edit_phone, " 13800138000 ");
        tap(phone.findViewById(R.id.reset_btn));
        DetailActivity code = next(phone);
        // Step two refuses to continue without a code.
        tap(code.findViewById(R.id.reset2_btn));
        assertEquals("请输入验证码", lastToast());
        tap(code.findViewById(R.id.reset_yzm_btn2));
        assertTrue(texts(code).contains("59秒"));
        type(code, R.id.reset_edit_verify2, ShopServer.lastSmsCode("13800138000"));
        tap(code.findViewById(R.id.reset2_btn));
        DetailActivity pwd = next(code);
        type(pwd, R.id.reset3_edit_pwd1, "newpw1");
        type(pwd, R.id.reset3_edit_pwd2, "newpw2");
        tap(pwd.findViewById(R.id.reset3_btn));
        assertEquals("两次输入的密码不一致", lastToast());
        type(pwd, R.id.reset3_edit_pwd2, "newpw1");
        tap(pwd.findViewById(R.id.reset3_btn));
        assertEquals("密码修改成功", lastToast());
        // After a successful reset, the step screens close back to login.
        back(code, pwd);
        back(phone, code);
        assertTrue(phone.isFinishing());

        type(login, R.id.register_edit_phone, "buyer");
        type(login, R.id.register_edit_pwd, "newpw1");
        tap(login.findViewById(R.id.login_btn));
        // Signing in with the new password closes the login screen.
        assertTrue(login.isFinishing());
        assertEquals("[]", ShopServer.start().plainActs().toString());
    }

    @Test
    public void changePasswordChecksTheOldOneAndTheRepeat() {
        MainActivity main = signIn("buyer", "123456");
        // The top bar's left button opens settings.
        tap(main.findViewById(R.id.base_top_bar_left));
        DetailActivity settings = next(main);
        tap(settings, "修改密码");
        DetailActivity change = next(settings);
        assertEquals("修改密码", title(change));
        // A wrong old password is reported before the repeat is checked; each failure is fixed in
        // turn until the change succeeds.
        type(change, R.id.reset_edit_pwd, "000000");
        type(change, R.id.reset_edit_pwd1, "pw2");
        type(change, R.id.reset_edit_pwd2, "pw2");
        tap(change.findViewById(R.id.reset_btn));
        assertEquals("原密码错误", lastToast());
        type(change, R.id.reset_edit_pwd, "123456");
        type(change, R.id.reset_edit_pwd2, "pw3");
        tap(change.findViewById(R.id.reset_btn));
        assertEquals("两次输入的密码不一致", lastToast());
        type(change, R.id.reset_edit_pwd2, "pw2");
        tap(change.findViewById(R.id.reset_btn));
        assertEquals("密码修改成功", lastToast());
        assertTrue(change.isFinishing());
    }

    @Test
    public void updateCheckAtStartAndInSettingsOnlyForANewerVersion() {
        MainActivity main = launch();
        // Launch alone shows one update prompt, and checking in settings adds a second.
        assertEquals(1, updateDialogs());
        tap(main, "个人中心");
        tap(main.findViewById(R.id.base_top_bar_left));
        DetailActivity settings = next(main);
        assertTrue(texts(settings).containsAll(Arrays.asList("设置", "检查更新", "1.0", "清除缓存", "关于我们")));
        tap(settings, "检查更新");
        assertEquals(2, updateDialogs());

        // The settings screen is expected to hold cached JSON files before 清除缓存 and none after.
        File json = new File(settings.getCacheDir(), "JsonFileCache");
        assertTrue(json.list().length > 0);
        tap(settings, "清除缓存");
        assertEquals("正在清除缓存", lastToast());
        assertEquals(0, json.list().length);
        tap(settings, "关于我们");
        DetailActivity about = next(settings);
        assertEquals("关于", title(about));
        // The about page is a WebView, the first child of base_content, loaded with HTML that
        // names the app.
        WebView page = (WebView) ((ViewGroup) about.findViewById(R.id.base_content)).getChildAt(0);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("关于万猫"));

        // Once the server reports 0.9, neither a relaunch nor another check adds a prompt, so the
        // count stays at 2.
        ShopServer.start().setAppVersion("0.9");
        launch();
        tap(settings, "检查更新");
        assertEquals(2, updateDialogs());
        assertEquals("[]", ShopServer.start().plainActs().toString());
    }

    @Test
    public void codeCountdownEndsWhenItsScreenCloses() {
        countdownEndsWithScreen(1, R.id.reset_yzm_btn);      // register
        countdownEndsWithScreen(41, R.id.reset_yzm_btn2);    // password reset, step 2
    }

    /** Asks for a code on the screen, then closes it: the countdown's timer thread must end. */
    private static void countdownEndsWithScreen(int index, int button) {
        // fragment_index selects which code screen DetailActivity shows; the phone extra supplies
        // the number used on the reset screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class)
                .putExtra("fragment_index", index).putExtra("title", "验证码").putExtra("phone", "13800138000");
        ActivityController<DetailActivity> screen = Robolectric.buildActivity(DetailActivity.class, intent).setup();
        settle();
        // Only the register screen needs the phone typed in.
        if (index == 1) {
            type(screen.get(), R.id.reset_edit_phone, "13900002222");
        }
        // Snapshots of live Timer- threads before and after the tap must differ by exactly one
        // thread, the countdown's.
        Set<Thread> timers = timers();
        tap(screen.get().findViewById(button));
        assertEquals("验证码已发送", lastToast());
        Set<Thread> started = timers();
        started.removeAll(timers);
        assertEquals(1, started.size());
        // Destroys the screen and waits until that thread is no longer alive.
        screen.pause().stop().destroy();
        await(() -> !started.iterator().next().isAlive());
    }

    /**
     * Gathers every live thread whose name starts with Timer-, from the JVM's full thread list.
     */
    private static Set<Thread> timers() {
        Set<Thread> timers = new HashSet<Thread>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("Timer-") && thread.isAlive()) {
                timers.add(thread);
            }
        }
        return timers;
    }

    private static String title(Activity activity) {
        // Reads the title shown in the shared top bar of the given screen.
        return ((TextView) activity.findViewById(R.id.base_top_bar_title)).getText().toString();
    }

    /** How many UpdateManager prompts were shown; each must name version 1.1. */
    private static int updateDialogs() {
        // Counts shown dialogs whose view tree contains 发现新版本, asserting that each one names
        // version 1.1.
        int n = 0;
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            java.util.List<String> out = new java.util.ArrayList<String>();
            collect(dialog.getWindow().getDecorView(), out);
            if (out.contains("发现新版本")) {
                assertTrue(out.contains("版本号：1.1  \n是否下载更新？"));
                n++;
            }
        }
        return n;
    }

    /**
     * Walks the view tree depth first, adding the text of each TextView in tree order and
     * descending only into ViewGroups.
     */
    private static void collect(View view, java.util.List<String> out) {
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
