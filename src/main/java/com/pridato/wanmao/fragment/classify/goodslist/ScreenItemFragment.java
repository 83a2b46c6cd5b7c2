/*
 * Lists the values of one attribute from the screen_list JSON handed over in the intent and
 * returns the tapped value's index to the caller. onCreateViewRequestData reads "item" and "data"
 * from the intent, parses the data into baseBean and, when loadingContent() allows, paddingData
 * adds one TextView per value. A tap finishes the activity with RESULT_OK and the extras "item",
 * "value" and "op", which the screen fragment uses to look the value up again in its own copy of
 * the JSON.
 */
package com.pridato.wanmao.fragment.classify.goodslist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pridato.wanmao.Activity.DetailActivity;
import com.pridato.wanmao.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.elnetra.utils.fragment.LoadingFragment;
import org.elnetra.utils.json.JsonBaseBean;

public class ScreenItemFragment extends LoadingFragment {
    JsonBaseBean baseBean;
    LinearLayout layout;

    String item;

    public ScreenItemFragment() {
        super(false);
        // Created up front so analysisJson can fill it when the view requests data; this screen
        // makes no network request.
        baseBean = new JsonBaseBean();
    }

    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_screen_item, container, false);
        layout = (LinearLayout) root.findViewById(R.id.screen_item_layout);
        return root;
    }


    @Override
    protected void onCreateViewRequestData() {
        super.onCreateViewRequestData();
        // Kept as a string; it is parsed each time paddingData indexes attr_array and is sent back
        // unchanged in the result.
        item = getActivity().getIntent().getStringExtra("item");
        String value = getActivity().getIntent().getStringExtra("data");
        baseBean.analysisJson(value);
        if (loadingContent()) {
            paddingData();
        }
    }


    /**
     * 赋值操作
     */
    private void paddingData() {
        // Both lookups index the same attr_array entry; its "op" decides which name field is shown
        // and which op the result carries.
        JSONArray array = baseBean.getJsonData().optJSONObject("datas").optJSONArray("attr_array").optJSONObject(Integer.parseInt(item)).optJSONArray("value");
        String op = baseBean.getJsonData().optJSONObject("datas").optJSONArray("attr_array").optJSONObject(Integer.parseInt(item)).optString("op");
        // A missing or empty value list leaves the layout without entries.
        if (array != null && array.length() != 0) {

            for (int i = 0; i < array.length(); i++){
                JSONObject object = array.optJSONObject(i);
                TextView textView = new TextView(getActivity(), null);
                textView.setTextSize(16);
                textView.setPadding(10,10,10,10);
                // Each entry spans the full width and wraps its height to the text.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                final int position = i;
                // "alone" values show brand_name and "relation" values show attr_value_name; for
                // any other op the TextView is still added, but with no text and no click
                // listener.
                if ("alone".equals(op)){
                    textView.setText(object.optString("brand_name"));
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), DetailActivity.class);
                            intent.putExtra("item",item);
                            // The index is sent as a decimal string because the caller parses it
                            // with Integer.parseInt.
                            intent.putExtra("value",position+"");
                            intent.putExtra("op","alone");
                            // The result is set before finish so the caller's onActivityResult
                            // receives it.
                            getActivity().setResult(Activity.RESULT_OK,intent);
                            getActivity().finish();
                        }
                    });
                } else if ("relation".equals(op)){
                    textView.setText(object.optString("attr_value_name"));
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), DetailActivity.class);
                            intent.putExtra("item",item);
                            intent.putExtra("value",position+"");
                            intent.putExtra("op","relation");
                            getActivity().setResult(Activity.RESULT_OK,intent);
                            getActivity().finish();
                        }
                    });
                }
                textView.setLayoutParams(params);
                layout.addView(textView);
            }

        }
    }
}
