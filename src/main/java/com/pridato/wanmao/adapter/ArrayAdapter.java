/*
 * Concrete JsonArrayAdapter whose row-setup and row-fill hooks do nothing, so each row is the
 * inflated layout with no data bound to it.
 */
package com.pridato.wanmao.adapter;

import android.content.Context;
import android.view.View;

import org.json.JSONArray;

public class ArrayAdapter extends JsonArrayAdapter{

    public ArrayAdapter(Context context, JSONArray jsonBaseBean, int layID) {
        super(context, jsonBaseBean, layID);
    }

    @Override
    public void OnPaddingItemData(ViewHolder holder, JSONArray datas, int pos, View root, boolean isInitRoot) {
    }


    @Override
    public void OnInitViewHolder(ViewHolder holder, View root) {
    }

}
