/*
 * Builds a drop-down control from a single-line title and an arrow icon; a click opens a
 * PopupWindow holding a ListView backed by the nested adapter. initializeSpinner must be called
 * first, because it stores the adapter, sets the initial title and wires the click that builds a
 * new popup each time. Choosing a row writes its text to the title, marks the row as the adapter's
 * selected position (full opacity, the others at half), calls the callback set through
 * setOnClickListener and dismisses the popup. The two variants differ in what is clickable and in
 * how the popup is sized: one uses a character count, the other stored or measured dimensions.
 */
package widget.spinner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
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

import com.pridato.library_main.R;

import java.util.ArrayList;
import java.util.List;

import org.elnetra.utils.common.DensityUtil;

public class LinSpinner extends LinearLayout {

    /**
     * Popup width for the three-argument variant; zero means use this view's width, and that value
     * is written back so later openings reuse it.
     */
    int SpWidth;
    /**
     * Popup height for the three-argument variant; zero falls back to 300 dp, stored the same way.
     */
    int SpHeight;
    private int chang;
    private int offY;

    /**
     * Selection callback; data receives the chosen row's string.
     */
    public interface onClickListener {

        public void onClick(AdapterView<?> parent, View view, int onPosition,
                            long onItemId, String data);

    }

    /**
     * Adapter over a list of strings that remembers one selected position and dims every other
     * row; it keeps the passed list object, so add and refresh change the caller's list too.
     */
    public static class SpinnerAdaoter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;
        private List<String> data;
        /**
         * Selected row index, starting at 0; getView uses it for highlighting and it is not
         * checked against the list size.
         */
        private int position = 0;
        /**
         * Text size in pixels of the last row drawn; stays 0 until getView has run once.
         */
        private int size;

        public SpinnerAdaoter(Context context, ArrayList<String> data) {
            this.context = context;
            this.data = data;
            this.inflater = LayoutInflater.from(context);
        }

        public List<String> getData() {
            return data;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public int getPosition() {
            return position;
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

            return position;
        }

        public int getTextSize() {

            return size;
        }

        @Override
        public View getView(int position, View convertedView, ViewGroup parent) {

            ViewHolder viewHolder;
            // Only new rows inflate and tag a holder; recycled rows reuse the tagged holder, so
            // findViewById runs once per row view.
            if (convertedView == null) {
                convertedView = inflater.inflate(
                        R.layout.fragment_food_spinner_dropdown_item, null);

                viewHolder = new ViewHolder();
                viewHolder.layout = (RelativeLayout) convertedView
                        .findViewById(R.id.myspinner_dropdown_layout);
                viewHolder.textView = (TextView) convertedView
                        .findViewById(R.id.myspinner_dropdown_txt);
                convertedView.setTag(viewHolder);
            } else {

                viewHolder = (ViewHolder) convertedView.getTag();
            }
            size = (int) viewHolder.textView.getTextSize();
            viewHolder.textView.setText(data.get(position));
            // Alpha is set in both branches because a recycled row may still carry the opacity of
            // the row it showed before.
            if (this.position == position) {
                viewHolder.textView.setAlpha(1f);
            } else {
                viewHolder.textView.setAlpha(0.5f);
            }
            return convertedView;
        }

        public class ViewHolder {
            TextView textView;
            RelativeLayout layout;
        }

        public void refresh(List<String> data) {
            // Copying before the clear keeps the new contents when the argument is the same list
            // object; without the copy, clear would empty both and addAll would add nothing.
            data = new ArrayList<String>(data);// may be this.data itself
            this.data.clear();
            this.data.addAll(data);
            notifyDataSetChanged();
        }

        /**
         * Notifying lets an open popup's ListView show the new row at once.
         */
        public void add(String data) {
            this.data.add(data);
            notifyDataSetChanged();
        }

        public void add(ArrayList<String> data) {
            this.data.addAll(data);
            notifyDataSetChanged();
        }
    }

    private PopupWindow popupWindow;
    private LinearLayout layout_2;
    private ListView spinner_lv;
    private SpinnerAdaoter myadapter;
    private onClickListener onClickListener;
    private TextView textView;
    private ImageView imgView;
    private PopupWindow popupWindow2;
    /**
     * Popup height for the length-based variant; 0 falls back to 300 dp and is stored for later
     * openings.
     */
    private int height = 0;
    private int offX;
    private Context context;

    public LinSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public LinSpinner(Context context) {
        super(context);
        this.context = context;
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        textView = new TextView(context);
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Weight 1 makes the title take the remaining width, so the arrow stays at the right edge;
        // long titles end in an ellipsis.
        layoutParams.weight = 1f;
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        addView(textView, layoutParams);

        imgView = new ImageView(context);
        imgView.setImageResource(R.drawable.down_pull);
        LayoutParams layoutParams2 = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams2.setMargins(0, 0, DensityUtil.dip2px(context, 10), 0);
        addView(imgView, layoutParams2);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Log.v("Tab", "onMeasure");
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        Log.v("Tab", "dispatchDraw");
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Log.v("Tab", "onDraw");
    }

    /**
     * The click handlers read these when the popup opens, so a change applies from the next
     * opening.
     */
    public void setoff(int offx, int offY) {
        this.offY = offY;
        this.offX = offx;
    }

    /**
     * Also moves the adapter's highlighted row, so initializeSpinner must already have set the
     * adapter.
     */
    public void setTitle(String str, int pos) {
        textView.setText(str);
        myadapter.setPosition(pos);

    }

    public void setTitle(String str) {
        textView.setText(str);
    }

    public void initializeSpinner(final View tv,
                                  final SpinnerAdaoter myadapter, String title, final int length) {
        this.myadapter = myadapter;
        // With an empty list the title is left unchanged; an empty title string means show the
        // first item.
        if (myadapter.getData().size() != 0) {
            if ("".equals(title))
                textView.setText(myadapter.getData().get(0));
            else
                textView.setText(title);
        }
        // In this variant only the title text is clickable; tv is the anchor, and null anchors to
        // the spinner itself.
        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Log.v("ssssssss", "ssssssss");

                showWindow(tv, offX, offY, length);

            }
        });
    }

    public void initializeSpinner(final View tv,
                                  final SpinnerAdaoter myadapter, String title) {
        this.myadapter = myadapter;
        if (myadapter.getData().size() != 0) {
            if ("".equals(title))
                textView.setText(myadapter.getData().get(0));
            else
                textView.setText(title);
        }
        // This resolves to View.setOnClickListener, not the overload below that takes the
        // selection callback, so the whole spinner becomes clickable.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showWindow(tv, offX, offY);
            }
        });
    }

    public void setSelectString(String str) {
        textView.setText(str);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * Builds a fresh popup on each call and scrolls to the selected row. Width is dip2px(20) times
     * length plus one, so length 5 gives six steps of 20 dp.
     */
    private void showWindow(View anchor, int offx, int offY, int length) {
        layout_2 = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.fragment_food_spinner_dropdown, null);
        spinner_lv = (ListView) layout_2.findViewById(R.id.listView);
        spinner_lv.setAdapter(myadapter);
        spinner_lv.setSelection(myadapter.getPosition());

        popupWindow = new PopupWindow();

        int width = DensityUtil.dip2px(context, 20) * (length + 1);
        popupWindow.setWidth(width);

        if (height == 0)
            height = DensityUtil.dip2px(context, 300);
        popupWindow.setHeight(height);

        // The background drawable, together with outside-touchable and focusable, lets outside
        // touches and the back key dismiss the popup on older platform releases.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);

        popupWindow.setContentView(layout_2);

        // Without an anchor the popup hangs below the spinner, shifted left by a quarter of its
        // width (a 240 px popup moves 60 px), and offx is ignored.
        if (anchor == null)
            popupWindow.showAsDropDown(LinSpinner.this, -width / 4, offY);
        else
            popupWindow.showAsDropDown(anchor, offx, offY);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
            }
        });
        spinner_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                SpinnerAdaoter adapter = (SpinnerAdaoter) spinner_lv
                        .getAdapter();
                textView.setText(adapter.getItem(position).toString());
                adapter.setPosition(position);
                // The selection callback must have been set before a row is chosen; the popup
                // closes after it returns.
                onClickListener.onClick(parent, view, position, id,
                        (String) adapter.getItem(position));
                popupWindow.dismiss();
                // A new popup is built on the next click, so the reference is dropped here.
                popupWindow = null;
            }
        });
    }

    public void setSpHeight(int SpHeight) {
        this.SpHeight = SpHeight;

    }

    public void setSpWidth(int SpWidth) {
        this.SpWidth = SpWidth;

    }

    /**
     * Unlike the length-based variant, this one does not scroll to the selected row, and it
     * applies offx even without an anchor.
     */
    private void showWindow(View anchor, int offx, int offY) {
        layout_2 = (LinearLayout) LayoutInflater.from(context).inflate(
                R.layout.fragment_food_spinner_dropdown, null);
        spinner_lv = (ListView) layout_2.findViewById(R.id.listView);
        spinner_lv.setAdapter(myadapter);

        popupWindow = new PopupWindow();

        // Uses the spinner's measured width at the first opening; because it is stored, a later
        // resize is not picked up.
        if (SpWidth == 0)
            SpWidth = this.getWidth();
        popupWindow.setWidth(SpWidth);

        if (SpHeight == 0)
            SpHeight = DensityUtil.dip2px(context, 300);

        popupWindow.setHeight(SpHeight);

        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);

        popupWindow.setContentView(layout_2);

        if (anchor == null)
            popupWindow.showAsDropDown(LinSpinner.this, offx, offY);
        else
            popupWindow.showAsDropDown(anchor, offx, offY);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
            }
        });
        spinner_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                SpinnerAdaoter adapter = (SpinnerAdaoter) spinner_lv
                        .getAdapter();
                textView.setText(adapter.getItem(position).toString());
                adapter.setPosition(position);
                onClickListener.onClick(parent, view, position, id,
                        (String) adapter.getItem(position));
                popupWindow.dismiss();
                popupWindow = null;
            }
        });
    }

    /**
     * Overload taking the selection callback rather than a View click listener; item clicks call
     * it, so it must be set before a row is chosen.
     */
    public void setOnClickListener(onClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

}
