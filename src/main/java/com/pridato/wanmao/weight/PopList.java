/*
 * A horizontal title-and-arrow view whose title, after initializeSpinner, opens a popup list when
 * tapped, through the four-argument showWindow. The list is a JsonListAdapter created in init with
 * this view as its AdapterListener. The listener methods here supply the row layout, cache each
 * row's text view and fill each row from the datas object, its "area_list" array and each entry's
 * "area_name". datas is read when rows are counted and filled, so it must be set by a constructor
 * or by setDatas before the popup opens.
 */
package com.pridato.wanmao.weight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pridato.wanmao.R;
import com.pridato.wanmao.adapter.JsonListAdapter;

import org.json.JSONObject;
import org.elnetra.utils.Adapter.JsonBeanAdapter;
import org.elnetra.utils.common.DensityUtil;
import org.elnetra.utils.json.JsonBaseBean;

public class PopList extends LinearLayout implements JsonListAdapter.AdapterListener{

    private ImageView imageView;
    private TextView textView;
    private Context context;
    private PopupWindow popupWindow;
    private LinearLayout layout;
    private ListView spinner_lv;
    private JsonListAdapter adapter;
    private int offX;
    private int offY;
    private int height=0;
    private ListItemOnClickListener onclick;
    public PopList(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public PopList(Context context, JsonBaseBean jsonBaseBean) {
        super(context);
        this.context = context;
        this.datas = jsonBaseBean;
        init();
    }


    public PopList(Context context, AttributeSet attrs, JsonBaseBean jsonBaseBean) {
        super(context, attrs);
        this.context = context;
        this.datas = jsonBaseBean;
        init();
    }
    /**
     * Only the constructors that take a JsonBaseBean set this before init runs, so only they pass
     * it to the adapter.
     */
    JsonBaseBean datas;
    /**
     * Popup size for the three-argument showWindow; 0 means use this view's width and 300 dp.
     */
    int SpHeight,SpWidth;

    public JsonBaseBean getDatas() {
        return datas;
    }

    public void setDatas(JsonBaseBean datas) {
        this.datas = datas;
    }

    private void init(){
        setOrientation(HORIZONTAL);

        textView = new TextView(context);
        LayoutParams p = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        p.weight = 1;
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        addView(textView, p);

        imageView = new ImageView(context);
        imageView.setImageResource(R.drawable.down_pull);
        LayoutParams p2 = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        p2.setMargins(0,0,DensityUtil.dip2px(context,10),0);
        addView(imageView,p2);

        // datas is still null here when the (Context, AttributeSet) constructor is used.
        adapter =new JsonListAdapter(context,datas,this);


    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public void setoff(int offx,int offY){
        this.offY = offY;
        this.offX = offx;
    }

    public void setTitle(String title,int item){
        textView.setText(title);
    }
    public void setTitle(String title){
        textView.setText(title);
    }

    /**
     * The passed adapter is only checked for null data, which decides whether the title is set at
     * all; the popup always shows the adapter built in init.
     */
    public void initializeSpinner(final View tv,final JsonListAdapter myadapter,String title,final int length) {
        if(myadapter.getData()!=null){

                // An empty title is replaced with a fixed literal.
                if("".equals(title)){
                    textView.setText("测试");
                }else{
                    textView.setText(title);
                }
        }
        // Only the text view opens the popup, not the arrow; offX and offY are read at tap time,
        // so setoff may be called after this.
        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showWindow(tv, offX, offY, length);
            }
        });
    }

    public void setHeight(int height) {
        this.height = height;
    }
    private void showWindow(View v, int offx,int offY,int length) {
        layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.fragment_food_spinner_dropdown, null);
        spinner_lv = (ListView) layout.findViewById(R.id.listView);
        spinner_lv.setAdapter(
                adapter
        );
        popupWindow = new PopupWindow();
        // The width grows with length at 20 dp per unit plus one more; for example, length 5 gives
        // 120 dp, converted to pixels.
        int width =DensityUtil.dip2px(context,20)*(length+1);
        popupWindow.setWidth(width);
        // The 300 dp default is written back to height, so later openings reuse it until setHeight
        // changes it.
        if(height==0){
            height= DensityUtil.dip2px(context,300);
        }
        popupWindow.setHeight(height);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setContentView(layout);
        if(v==null){
            // With no anchor view, the popup sits under this view shifted left by a quarter of its
            // width, for example 80 px for a 320 px popup; offx is not used in this branch.
            popupWindow.showAsDropDown(PopList.this,-width/4,  offY );
        }else{
            popupWindow.showAsDropDown(v, offx, offY);
        }


        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });

    }

    public void setSpHeight(int spHeight) {
        SpHeight = spHeight;
    }

    public void setSpWidth(int spWidth) {
        SpWidth = spWidth;
    }
    private void showWindow(View v, int offx,int offY) {
        layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.fragment_food_spinner_dropdown, null);
        spinner_lv = (ListView) layout.findViewById(R.id.listView);
        spinner_lv.setAdapter(
                adapter
        );
        popupWindow = new PopupWindow();
        // The width fallback is read once, at first opening, and stored, so later size changes of
        // this view do not resize the popup.
        if(SpWidth==0){
            SpWidth = getWidth();
        }
        popupWindow.setWidth(SpWidth);
        if(SpHeight==0){
            SpHeight= DensityUtil.dip2px(context,300);
        }
        popupWindow.setHeight(SpHeight);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setContentView(layout);
        if(v==null){
            popupWindow.showAsDropDown(PopList.this,  offx,  offY );
        }else{
            popupWindow.showAsDropDown(v, offx, offY);
        }


        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });

    }
    @Override
    public void OnPaddingItemData(JsonBeanAdapter.ViewHolder holder, JsonBaseBean jsonBean, final int pos,
                                  View rootView, boolean isInitRoot) {
        // Each row reads entry pos of area_list; optString gives "" when area_name is missing.
        JSONObject jsonObject = datas.getJsonData().optJSONObject("datas").optJSONArray("area_list").
                optJSONObject(pos);

        holder.titleTxt.setText(jsonObject.optString("area_name"));
        // Every row gets the same onclick, which carries no row index; with none set, null is
        // passed and the rows have no click handler.
        rootView.setOnClickListener(onclick);
    }
    /**
     * An inner, non-static class, so instances are made through a PopList, as popList.new
     * ListItemOnClickListener().
     */
    public class ListItemOnClickListener implements OnClickListener{

        @Override
        public void onClick(View v) { 

        }
    }

    @Override
    public void OnInitViewHolder(JsonBeanAdapter.ViewHolder holder, View root) {
        // Runs once per inflated row; the titleTxt found here is what OnPaddingItemData writes
        // into, so item_pop must contain item_pop_text.
        holder.titleTxt = (TextView) root.findViewById(R.id.item_pop_text);
    }

    @Override
    public JsonBeanAdapter.ViewHolder obtainViewHolder() {
        return new JsonBeanAdapter.ViewHolder();
    }

    @Override
    public int obtainLayoutID() {
        return R.layout.item_pop;
    }

    @Override
    public int getCount() {
        // A missing area_list gives 0 rows; the array is looked up twice.
        return datas.getJsonData().optJSONObject("datas").optJSONArray("area_list")==null?
                0:
                datas.getJsonData().optJSONObject("datas").optJSONArray("area_list").length();
    }

    public ListItemOnClickListener getOnclick() {
        return onclick;
    }

    public void setOnclick(ListItemOnClickListener onclick) {
        this.onclick = onclick;
    }
}
