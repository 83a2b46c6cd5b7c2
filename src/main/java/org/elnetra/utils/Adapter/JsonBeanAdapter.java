/*
 * List adapter in which every row receives the same whole JsonBaseBean, with the position telling
 * the subclass which entry to bind. getCount is not defined here, so a subclass supplies it. With
 * isCache true, recycled rows reuse their tagged holder; with it false, every call inflates a new
 * row. addListJSONArray appends one JSONArray's elements to another.
 */
package org.elnetra.utils.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import materialdesign.views.ButtonFlat;

import org.json.JSONArray;
import org.json.JSONException;
import org.elnetra.utils.common.MeasureHeightGirdView;
import org.elnetra.utils.json.JsonBaseBean;

/**
 * 适配器基类
 */
public abstract class JsonBeanAdapter extends BaseAdapter {
    /**
     * Reuse switch read on each getView; true by default.
     */
    protected boolean isCache = true;
    protected Context mContext;
    private int mLayID;
    protected JsonBaseBean mDatas;

    /**
     * Broad holder; a subclass fills only the widgets its layout has, and the rest stay null.
     */
    public static class ViewHolder {
        public TextView titleTxt, contentTxt;
        public ImageView logo, logo1;
        public ButtonFlat btn_edit, btn_del;
        public TextView priceTxt, storeTxt,datetTxt;
        public Button cancelbtn, codebtn, btn,btn1;
        public CheckBox box;
        public View frame,view1,view2;
        public LinearLayout layout;
        public RadioButton radio;
        public TextView limitTxt;
        public TextView explainTxt;
        public MeasureHeightGirdView gridView;
        public TextView price;
    }

    /**
     * @param layID
     *            布局文件ID
     */
    public JsonBeanAdapter(Context context, JsonBaseBean datas, int layID) {
        mContext = context;
        mDatas = datas;
        mLayID = layID;
    }

    /**
     * Takes effect on the next getView; views already on screen keep whatever they were built
     * with.
     */
    public void setCache(boolean cache) {
        isCache = cache;
    }

    /**
     * Replaces the bean reference only, without notifying the list.
     */
    public void setData(JsonBaseBean datas) {
        mDatas = datas;
    }

    public JsonBaseBean getData() {
        return mDatas;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position; subclasses read items from the bean themselves.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if(isCache){
            if (convertView == null) {
                convertView=LayoutInflater.from(mContext).inflate(obtainLayoutID(), null);
                ViewHolder holder = obtainViewHolder();
                this.OnInitViewHolder(holder, convertView);
                convertView.setTag(holder);
                // The whole bean goes to the binder, which must pick the entry for position.
                OnPaddingItemData(holder, mDatas, position, convertView, true);
            } else {
                ViewHolder holder = (ViewHolder) convertView.getTag();
                OnPaddingItemData(holder, mDatas, position, convertView, false);
            }
        }else{
            
            // convertView is ignored, so every call inflates and initialises anew and isInitRoot
            // is always true.
            convertView=LayoutInflater.from(mContext).inflate(obtainLayoutID(), null);
            ViewHolder holder = obtainViewHolder();
            this.OnInitViewHolder(holder, convertView);
            convertView.setTag(holder);
            OnPaddingItemData(holder, mDatas, position, convertView, true); 
        }
        return convertView;
    }

    /**
     * 子类可继承该方法来定制ViewHolder类
     * 
     * @return
     */
    protected ViewHolder obtainViewHolder() {
     
        return new ViewHolder();
    }

    /**
     * 子类可继承该方法决定layID
     * 
     * @return
     */
    protected int obtainLayoutID() {
        return mLayID;
    }

    /**
     * 子类必须实现通过findViewById获取从布局中需要的控件赋值到holder的控件中
     * 
     * @param holder
     * @param root
     */
    abstract public void OnInitViewHolder(ViewHolder holder, View root);

    /**
     * 子类必须实现绑定数据
     * 
     * @param holder
     * @param json
     *            数据
     * @param position
     *            项序号
     * @param root
     *            holder中的控件对象实际是根视图或其子视图
     * @param isInitRoot
     *            是否为初始化的根视图
     */
    abstract public void OnPaddingItemData(ViewHolder holder, JsonBaseBean json, int position, View root,
            boolean isInitRoot);

    /**
     * 获取JSONArray集合
     *@param tagJSONArray json集合
     *@param addJSONArray json集合
     */
    public static JSONArray addListJSONArray(JSONArray tagJSONArray ,JSONArray addJSONArray) {
        // Same object as the target, so the target array is changed in place and returned.
        JSONArray jsonArray = tagJSONArray;
        int tagSize= tagJSONArray.length();
        // The sizes are read before the loop, so the loop runs exactly addSize times.
        int addSize = addJSONArray.length();
        Object   itemJsonArray;
        try {
            for(int i = 0;i < addSize; i++){
                // opt returns the element at i, and put at tagSize plus i appends it. A target of
                // length 2 and a source of length 3 fill indexes 2, 3 and 4, giving length 5.
                itemJsonArray = addJSONArray.opt(i);// 获取每个对象中的子对象
                jsonArray.put(tagSize + i, itemJsonArray); 
            }
        } catch (JSONException e) {
            // If put throws, the trace is printed and the loop stops, so the returned array holds
            // only the elements copied so far.
            e.printStackTrace();
        }
        return jsonArray;
    }
}
