package com.pridato.wanmao.cart;

import static com.pridato.wanmao.AppRun.await;
import static com.pridato.wanmao.AppRun.settle;
import static com.pridato.wanmao.AppRun.tap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pridato.wanmao.Activity.DetailActivity;
import com.pridato.wanmao.Activity.MainActivity;
import com.pridato.wanmao.AppRun;
import com.pridato.wanmao.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.elnetra.utils.json.JsonBaseBean;
import org.elnetra.utils.net.RequestObject;
import org.elnetra.utils.task.NetPostTask;
import org.elnetra.utils.task.SimpleTask;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** What the buyer of the cart and order tests does besides AppRun's taps. */
final class Buyer {

    private Buyer() {
    }

    /** DetailActivity with the extras the app's own callers put. */
    static DetailActivity open(int index, String title, String... extras) {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), DetailActivity.class);
        intent.putExtra("fragment_index", index);
        intent.putExtra("title", title);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        DetailActivity activity = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        settle();
        return activity;
    }

    /** A request through the app's own request path (session key included); the whole answer. */
    static JSONObject post(Context context, String... params) {
        Map<String, String> map = RequestObject.getParamsMap(context);
        for (int i = 0; i < params.length; i += 2) {
            map.put(params[i], params[i + 1]);
        }
        final JsonBaseBean[] answer = new JsonBaseBean[1];
        new NetPostTask(context).doTask(new RequestObject(context, "https://mobile.shop.example/index.php", map),
                new JsonBaseBean(), "", new SimpleTask.GetTaskCallBack() {
                    @Override
                    public void onTaskPostExecute(SimpleTask.TransmitData data, SimpleTask.ReadDataType type) {
                        answer[0] = (JsonBaseBean) data.datas;
                    }
                }, SimpleTask.CacheMode.ONLY_NETWORK);
        await(() -> answer[0] != null);
        return answer[0].getJsonData();
    }

    /** Adds a delivery address (北京 东城区) and returns its id. */
    static String address(Context context) {
        post(context, "act", "member_address", "op", "address_add", "true_name", "李四", "mob_phone", "13900000000",
                "area_id", "3", "address", "长安街1号");
        return post(context, "act", "member_address", "op", "address_list", "dlyp_type", "0").optJSONObject("datas")
                .optJSONArray("address_list").optJSONObject(0).optString("address_id");
    }

    /** Orders goods ("id|num,...") at the address; paid from the balance when pay. */
    static void order(Context context, String goods, String addressId, boolean pay) {
        post(context, "act", "member_buy", "op", "buy_step2", "ifcart", "0", "cart_id", goods, "address_id", addressId,
                "pd_pay", pay ? "1" : "0", "password", "123456");
    }

    /** The member tab shown again, so it reloads its order counts. */
    static void center(MainActivity main) {
        tap(main, "首页");
        tap(main, "个人中心");
    }

    /** Taps the n-th shown view with the text (or its clickable parent). */
    static void tapNth(Activity activity, String text, int n) {
        List<View> found = new ArrayList<View>();
        all(activity.getWindow().getDecorView(), text, found);
        View view = found.get(n);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        tap(view);
    }

    private static void all(View view, String text, List<View> found) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all(((ViewGroup) view).getChildAt(i), text, found);
            }
        }
    }

    /** The shown list of the screen. */
    static ListView list(Activity activity) {
        return find(activity.getWindow().getDecorView());
    }

    private static ListView find(View view) {
        if (view instanceof ListView && view.isShown()) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Row i of the list as its adapter makes it (also rows below the screen). */
    static View row(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    /** The texts a view shows. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                texts.add(((TextView) view).getText().toString());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return texts;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The message of the confirm dialog shown last; taps its 确定. */
    static String confirm() {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(R.id.base_dialog_message)).getText().toString();
        tap(dialog.findViewById(R.id.base_dialog_accept));
        return message;
    }
}
