/*
 * Builds a filter screen from the "attr_array" list that the server returns for the category id
 * passed in as "gc_id". It shows one row per attribute and sends the chosen filters back to the
 * calling activity. onCreateViewRequestData starts requestData, whose callback stores the reply in
 * mData and calls paddingData to inflate the rows. Tapping a row opens the item screen with the
 * same JSON and the row index; onActivityResult then fills in that row's text and records either
 * b_id or an entry in values. The top-bar button runs screen(), which turns the check boxes and
 * values into result extras and finishes the activity.
 */
package com.pridato.wanmao.fragment.classify.goodslist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pridato.wanmao.Activity.BaseActivity;
import com.pridato.wanmao.Activity.DetailActivity;
import com.pridato.wanmao.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.elnetra.utils.common.ToastUtil;
import org.elnetra.utils.fragment.LoadingFragment;
import org.elnetra.utils.json.JsonBaseBean;
import org.elnetra.utils.net.RequestObject;
import org.elnetra.utils.task.NetGetTask;
import org.elnetra.utils.task.SimpleTask;

public class ScreenFragment extends LoadingFragment {
    LinearLayout root;
    CheckBox isType;
    CheckBox isInv;
    /**
     * Maps a row index, as a decimal string, to the TextView that shows that row's current choice,
     * so onActivityResult can find the row named by the result's "item" extra.
     */
    Map<String, TextView> views = new HashMap<String, TextView>(); //中间值

    /**
     * Holds the whole screen_list reply; paddingData and onActivityResult both index into its
     * datas.attr_array, so the row indices kept in views and values match positions in this array.
     */
    JsonBaseBean mData;

    /**
     * Keyed by row index string with one attr_value_id per row, so picking again in the same row
     * replaces that row's earlier value instead of adding a second one.
     */
    Map<String, String> values = new HashMap<String, String>(); //提交的值

    String type = "";  //提交的值
    String b_id = "";  //提交的值
    String inv = "";   //提交的值
    String a_id = "";  //提交的值

    String gc_id;
    String keyword;


    public ScreenFragment() {
        super(false);
    }

    /**
     * Registers the "确定" button on the host's top bar before the base class builds the view; the
     * cast requires the host activity to be a BaseActivity.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //设置topbar
        ((BaseActivity) getActivity()).getTopBar().getOperationRightView3("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //提交操作
                screen();
            }
        });
        return super.onCreateView(inflater, container, savedInstanceState);

    }


    /**
     * 提交操作
     */
    private void screen() {

        // Each check box is sent as "1" when checked and "0" otherwise, so type and inv always
        // hold one of those two values in the result.
        if (isType.isChecked()) {
            type = "1";
        } else {
            type = "0";
        }
        if (isInv.isChecked()) {
            inv = "1";
        } else {
            inv = "0";
        }


        //values传递过来的是attr_value_id值
        Iterator<Map.Entry<String, String>> itor = values.entrySet().iterator();
        // The first id is taken as is and each further one is appended after "_", in the HashMap's
        // iteration order rather than row order; e.g. values {"0":"12","2":"30"} can give "12_30"
        // or "30_12".
        while (itor.hasNext()) {
            Map.Entry entry = itor.next();
            if (a_id == null || a_id.isEmpty()) {
                a_id = (String) entry.getValue();
            } else {
                a_id += "_" + (String) entry.getValue();
            }
        }
        Intent intent = new Intent(getActivity(), DetailActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("inv", inv);
        intent.putExtra("b_id", b_id);
        intent.putExtra("a_id", a_id);
        // The result carries only type, inv, b_id and a_id, which the caller reads in its own
        // onActivityResult.
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();

    }

    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = (LinearLayout) inflater.inflate(R.layout.fragment_screen, container, false);
        isType = (CheckBox) root.findViewById(R.id.istype);
        isInv = (CheckBox) root.findViewById(R.id.isinv);
        return root;
    }

    @Override
    protected void onCreateViewRequestData() {
        super.onCreateViewRequestData();
        //请求数据
        gc_id = getActivity().getIntent().getStringExtra("gc_id");
        requestData();
    }

    /**
     * 请求数据
     */
    private void requestData() {
        NetGetTask task = new NetGetTask(getActivity());
        Map<String, String> params = RequestObject.getParamsMap(getActivity());
        params.put("act", "goods");
        params.put("op", "screen_list");
        params.put("gc_id", gc_id);
        RequestObject object = new RequestObject(getActivity(),
                "https://mobile.shop.example/index.php", params);
        // Network only, no cache; on ret 200 the rows are built only when loadingContent() returns
        // true, otherwise the server's error text is shown as a toast.
        task.doTask(object, new JsonBaseBean(), "", new SimpleTask.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType type) {
                JsonBaseBean baseBean = (JsonBaseBean) transmitData.datas;
                mData = baseBean;
                if (baseBean.getRet() == 200) {
                    if (loadingContent()) {
                        paddingData();
                    }
                } else {
                    ToastUtil.toast2_bottom(getActivity(), baseBean.getError());
                }
            }
        }, SimpleTask.CacheMode.ONLY_NETWORK);
    }

    /**
     * 赋值操作
     */
    private void paddingData() {
        // Each element of datas.attr_array gives one row; its "name" is shown here and its "value"
        // list is shown on the item screen.
        JSONArray array = mData.getJsonData().optJSONObject("datas").optJSONArray("attr_array");

        for (int i = 0; i < array.length(); i++) {
            View layout = LayoutInflater.from(getActivity()).inflate(R.layout.item_screen, null);
            TextView name = (TextView) layout.findViewById(R.id.name);
            name.setText(array.optJSONObject(i).optString("name"));
            TextView con = (TextView) layout.findViewById(R.id.screen_con);
            // Starts blank and is filled once a value for this row comes back in onActivityResult.
            con.setText("");

            // Copied into a final local so each row's click listener keeps its own index.
            final int position = i;
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(getActivity(), DetailActivity.class);
                    intent.putExtra("title", "请选择");
                    intent.putExtra("fragment_index", DetailActivity.FRAGMENT_SCREEN_ITEM);
                    intent.putExtra("item", position+"");
                    // The whole reply is passed as a string so the item screen can re-parse it
                    // instead of requesting it again; "item" tells it which attribute to list.
                    intent.putExtra("data", mData.getJsonData().toString());
                    // onActivityResult checks only resultCode, not this request code.
                    startActivityForResult(intent, 1);

                }
            });
            // Uses the same string that is sent as "item", so the "item" extra in the result finds
            // this row.
            views.put(position + "", con);
            root.addView(layout);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled; any other result leaves the rows and stored filters
        // unchanged.
        if (resultCode == Activity.RESULT_OK) {
            String op = data.getStringExtra("op");
            String pos = data.getStringExtra("item");
            String value = data.getStringExtra("value");


            TextView con = views.get(pos);
            // The "item" and "value" extras arrive as decimal strings and are parsed to reach
            // datas.attr_array[item].value[value]; e.g. item "1" and value "3" select the fourth
            // value of the second attribute.
            JSONObject object = mData.getJsonData().optJSONObject("datas")
                    .optJSONArray("attr_array").optJSONObject(Integer.parseInt(pos))
                    .optJSONArray("value").optJSONObject(Integer.parseInt(value));

            // For "alone" rows a single b_id is kept, so a brand picked in any such row replaces
            // the previous one; every other op stores its value per row in values.
            if ("alone".equals(op)) {
                b_id = object.optString("brand_id");
                con.setText(object.optString("brand_name"));
            } else {
                values.put(pos+"", object.optString("attr_value_id"));
                con.setText(object.optString("attr_value_name"));
            }

        }
    }

}
