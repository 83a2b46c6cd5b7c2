/*
 * A horizontal widget of a title text and a down arrow. Once initializeSpinner has supplied one
 * SpinnerAdaoter per list, tapping the widget opens a popup that holds three lists. Each adapter's
 * stored position is the row it highlights. A pick in a list moves that position, updates the
 * matching mPosition field and calls the matching method of onClickThreeSecondaryListener. The
 * popup is rebuilt on every tap but the adapters outlive it, so a highlight carries over to the
 * next opening. onLayout swaps the text and the arrow between weighted and unweighted params as
 * the spare room changes.
 */
package com.pridato.wanmao.weight;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pridato.wanmao.R;

import java.util.ArrayList;
import java.util.List;

import org.elnetra.utils.common.DensityUtil;

public class LinSpinnerThreeSecondary extends LinearLayout{

    private Context context;
    private TextView textView;
    private ImageView imgView;
    private PopupWindow popupWindow;
    private PopupWindow popupWindow1;
    private PopupWindow popupWindow2;
    private LinearLayout layout;
    private ListView spinner_lv;
    private ListView spinner_lv1;
    private ListView spinner_lv2;
    private SpinnerAdaoter myadapter;
    private SpinnerAdaoter myadapter1;
    private SpinnerAdaoter myadapter2;
    /**
     * The last chosen row of each list. Each starts at 0 and is set both by item picks in the
     * popup and by the setTitle variants, and the getters return them.
     */
    private int mPosition_one;
    private int mPosition_two;
    private int mPosition_three;

    private int offX;
    private int offY;

    private onClickListener onClickListener;
    private onClickListenerTheSecondary onClickListenerTheSecondary;
    private onClickThreeSecondaryListener onClickThreeSecondaryListener;

    public LinSpinnerThreeSecondary(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public LinSpinnerThreeSecondary(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    /**
     * The text and the arrow share spare width 5 to 1 through their weights; onLayout may later
     * drop or restore these weights.
     */
    private void init(){
        setOrientation(HORIZONTAL);

        textView = new TextView(context);
        LayoutParams p = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        p.weight = 5;
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        addView(textView, p);

        imgView = new ImageView(context);
        imgView.setImageResource(R.drawable.down_pull);
        LayoutParams p2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        p2.weight = 1;
        p2.setMargins(DensityUtil.dip2px(context,5), 0, 0, 0);
        addView(imgView, p2);

    }
    public void setoff(int offx,int offY){
        this.offY = offY;
        this.offX = offx;
    }

    /**
     * The setTitle variants set the position of their list's adapter (setTitle and setTitle1 the
     * first, setTitle2 the second, setTitle3 the third), so initializeSpinner must run first,
     * otherwise the adapters are null.
     */
    public void setTitle(String title,int item){
        textView.setText(title);
        myadapter.setPosition(item);
        mPosition_one=item;
    }

    public void setTitle1(String title,int item){
        textView.setText(title);
        myadapter.setPosition(item);
        mPosition_one=item;

    }

    public void setTitle2(String title,int item){
        textView.setText(title);
        myadapter1.setPosition(item);
        mPosition_two=item;
    }

    public void setTitle3(String title,int item){
        textView.setText(title);
        myadapter2.setPosition(item);
        mPosition_three=item;
    }

    public int getmPosition_one() {
        return mPosition_one;
    }

    public int getmPosition_two() {
        return mPosition_two;
    }

    public int getmPosition_three() {
        return mPosition_three;
    }

    public void setTitle(String title){
        textView.setText(title);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Loose means the widget is more than 13 px wider than its text. For example, a 300 px
        // widget with 200 px of text leaves 100, so it is loose and the weights are removed; with
        // 290 px of text it leaves 10, so the 5:1 weights are put back.
        boolean loose = getWidth()-textView.getWidth()>13 && getWidth() != textView.getWidth();
        // New params ask for another layout pass, so they are set only when the choice changes.
        if (loose == (((LayoutParams) textView.getLayoutParams()).weight == 0)) {
            return;
        }
        if (loose){
            LayoutParams p = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            textView.setLayoutParams(p);
            LayoutParams p2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            imgView.setLayoutParams(p2);

        }else{
            LayoutParams p = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            p.weight = 5;
            textView.setLayoutParams(p);
            LayoutParams p2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            p2.weight = 1;
            imgView.setLayoutParams(p2);
        }
    }

    /**
     * The three adapters are kept in fields for the setTitle variants and in the click closure, so
     * calling this again replaces all three.
     */
    public void initializeSpinner(final View tv, final SpinnerAdaoter myadapter, final SpinnerAdaoter myadapter1, final SpinnerAdaoter myadapter2, String title, final int width) {
        this.myadapter = myadapter;
        this.myadapter1 = myadapter1;
        this.myadapter2 = myadapter2;
        // This is View's setOnClickListener, because the anonymous class is a
        // View.OnClickListener, so a tap anywhere on the widget opens the popup; the overload
        // below, which takes the class's own onClickListener, does not replace it.
        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showWindow(tv, myadapter, myadapter1, myadapter2, width);
            }
        });

    }
    public void setSelectString(String str){
        textView.setText(str);
    }

    /**
     * Inflates a new layout and a new PopupWindow on each call but reuses the given adapters, so
     * each list reopens scrolled to its adapter's stored position.
     */
    private void showWindow(View v, SpinnerAdaoter myadapter, SpinnerAdaoter myadapter1, SpinnerAdaoter myadapter2, int width) {
        layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.fragment_food_spinner_dropdown, null);
        spinner_lv = (ListView) layout.findViewById(R.id.listView);
        spinner_lv.setAdapter(myadapter);
        spinner_lv.setSelection(myadapter.getPosition());

        spinner_lv1 = (ListView) layout.findViewById(R.id.listView2);
        spinner_lv1.setAdapter(myadapter1);
        spinner_lv1.setSelection(myadapter1.getPosition());

        spinner_lv2 = (ListView) layout.findViewById(R.id.listView3);
        spinner_lv2.setAdapter(myadapter2);
        spinner_lv2.setSelection(myadapter2.getPosition());


        popupWindow = new PopupWindow();
        popupWindow.setWidth(width);
        // PopupWindow takes pixels, so the width passed to initializeSpinner must already be in
        // pixels; the height is 300 dp converted.
        popupWindow.setHeight(DensityUtil.dip2px(context,300));

        // A non-null background together with outside touch and focus lets a tap outside the
        // popup, or the back key, dismiss it; none of the list handlers dismisses it, so several
        // lists can be picked in one opening.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setContentView(layout);
        // Anchored directly under this widget at zero offset.
        popupWindow.showAsDropDown(LinSpinnerThreeSecondary.this, 0,0);



        spinner_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each row's alpha follows the adapter position, so notifyDataSetChanged redraws
                // both the old and the new highlight.
                SpinnerAdaoter myadapter = (SpinnerAdaoter) spinner_lv.getAdapter();
                myadapter.setPosition(position);
                myadapter.notifyDataSetChanged();
                mPosition_one = position;
                // Only the field is reset: myadapter1 keeps its highlighted row, and
                // mPosition_three is left as it was.
                mPosition_two = 0;
                if (onClickThreeSecondaryListener != null) {
                    // The listener gets the picked string from getItem; the cast holds because the
                    // adapter's data is a List<String>.
                    onClickThreeSecondaryListener.onClick(parent, view, position, id, (String) myadapter.getItem(position));
                }
            }
        });

        spinner_lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SpinnerAdaoter myadapter = (SpinnerAdaoter) spinner_lv1.getAdapter();
                myadapter.setPosition(position);
                myadapter.notifyDataSetChanged();
                mPosition_two = position;
                if (onClickThreeSecondaryListener != null) {
                    onClickThreeSecondaryListener.onClickTwo(parent, view, position, id, (String) myadapter.getItem(position));
                }
            }
        });

        spinner_lv2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SpinnerAdaoter myadapter = (SpinnerAdaoter) spinner_lv2.getAdapter();
                myadapter.setPosition(position);
                myadapter.notifyDataSetChanged();
                mPosition_three=position;
                if (onClickThreeSecondaryListener != null) {
                    onClickThreeSecondaryListener.onClickThree(parent, view, position, id, (String) myadapter.getItem(position));
                }
            }
        });
    }
    /**
     * This overload takes the class's own onClickListener type and only stores it; View's click
     * handler set by initializeSpinner stays in place.
     */
    public void setOnClickListener(onClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }
    public void setOnClickListenerTheSecondary(onClickListenerTheSecondary onClickListener) {
        this.onClickListenerTheSecondary = onClickListener;
    }

    public void setonClickThreeSecondaryListener(onClickThreeSecondaryListener onClickListener){
        this.onClickThreeSecondaryListener = onClickListener;
    }

    public interface onClickListener {
        public  void onClick(AdapterView<?> parent, View view, int position, long id, String str);
    };

    public interface onClickListenerTheSecondary {
        public  void onClick(AdapterView<?> parent, View view, int position, long id, String str);
    };

    /**
     * The only listener the popup lists call: onClick for the first list, onClickTwo for the
     * second and onClickThree for the third, each after the adapter and the position field are
     * updated.
     */
    public interface onClickThreeSecondaryListener{
        public void onClick(AdapterView<?> parent, View view, int position, long id, String str);
        public void onClickTwo(AdapterView<?> parent, View view, int position, long id, String str);
        public void onClickThree(AdapterView<?> parent, View view, int position, long id, String str);
    }

    /**
     * A list adapter over a List<String> kept by reference, plus one highlighted position. The
     * position starts at 0 and setPosition stores any int unchecked, so a value outside the list
     * highlights no row.
     */
    public static class SpinnerAdaoter extends BaseAdapter {
        private Context context;
        private List<String> data;
        private LayoutInflater inflater;
        private int position = 0;

        public SpinnerAdaoter(Context context, ArrayList<String> lists) {
            this.context = context;
            this.data = lists;
            inflater = LayoutInflater.from(context);
        }

        public List<String> getData() {
            return data;
        }

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are the positions themselves, so the id passed to the item callbacks equals
            // the position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled: a new row caches its views in a ViewHolder set as its tag, and a
            // reused row reads that holder back instead of searching again.
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.fragment_food_spinner_dropdown_item, null);
                viewHolder = new ViewHolder();
                viewHolder.layout = (RelativeLayout) convertView.findViewById(R.id.myspinner_dropdown_layout);
                viewHolder.textView = (TextView) convertView.findViewById(R.id.myspinner_dropdown_txt);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.textView.setText(data.get(position));

            // Both branches must set the alpha, because a recycled row may still carry the
            // previous row's value; the highlighted row is opaque and the rest are half
            // transparent.
            if (this.position == position) {
                viewHolder.textView.setAlpha(1);
            } else {
                viewHolder.textView.setAlpha(0.5f);
            }
            return convertView;
        }

        public class ViewHolder {
            RelativeLayout layout;
            TextView textView;
        }

        /**
         * Replaces the list reference but keeps the position, so the highlight stays at the same
         * index in the new list.
         */
        public void refresh(List<String> l) {
            this.data = l;
            notifyDataSetInvalidated();
        }

        /**
         * Appends to the same list object that was passed in, so the caller's list grows too.
         */
        public void add(String str) {
            data.add(str);
            notifyDataSetInvalidated();
        }

        public void add(ArrayList<String> str) {
            data.addAll(str);
            notifyDataSetChanged();
        }


    }
}
