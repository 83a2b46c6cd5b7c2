/*
 * Shows a tappable label with a down arrow that opens a two-level cascading dropdown, each level
 * in its own PopupWindow. initializeSpinner binds the first-level adapter, and a tap on the view
 * opens that list. A tap on one of its rows reports through onClickListener. The public showWindow
 * opens a second-level list beside the first, and it touches the first popup, so it must run while
 * that popup exists, as from the onClickListener handler. Picking a second-level row updates the
 * label, fires onClickListenerTheSecondary and closes both popups, while each SpinnerAdaoter keeps
 * its own selected index.
 */
package widget.spinner;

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

import com.pridato.library_main.R;

import java.util.ArrayList;
import java.util.List;

import org.elnetra.utils.common.DensityUtil;

public class LinSpinnerSecondary extends LinearLayout {

	private static final int ID_BTN4 =4;
	private Context context;
	private TextView textView ;
    /**
     * Popup sizes in pixels, where 0 means unset; the first popup to open replaces 0 with the
     * view's current width or 300 dp, and that value then sticks for later openings.
     */
    int SpWidth, SpHeight;
    private ListView spinner_lv, spinner_lvs;
    private LinearLayout layout_2;
	private PopupWindow popupWindow,popupWindow2;
	private ImageView imgView;
	/**
	 * Offsets for the first-level popup, read at tap time, so setoff may be called before or after
	 * initializeSpinner.
	 */
	private int offX,offY;
	private onClickListener onClickListener;
	private onClickListenerTheSecondary onClickListenerTheSecondary ;
	/**
	 * myadapter backs the first level; myadapterSecondary is whichever list the public showWindow
	 * last received.
	 */
	private SpinnerAdaoter myadapter,myadapterSecondary;

	public LinSpinnerSecondary(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public LinSpinnerSecondary(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	private void init() {
		setOrientation(HORIZONTAL);
		textView = new TextView(context);
		LayoutParams layoutParams_txt = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Weight 1 gives the label all spare width, leaving the arrow at its natural size on the
		// right.
		layoutParams_txt.weight = 1;
		textView.setGravity(Gravity.CENTER_HORIZONTAL);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		textView.setSingleLine(true);
		textView.setEllipsize(TextUtils.TruncateAt.END);
		addView(textView, layoutParams_txt);
		imgView = new ImageView(context);
		imgView.setImageResource(R.drawable.down_pull);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(0, 0, DensityUtil.dip2px(context,10), 0);
		addView(imgView, layoutParams);
	}

	public void setoff(int offx ,int offY){
		this.offY =offY;
		this.offX = offx;
	}

	/**
	 * Needs initializeSpinner first, because it marks row item as selected in the first-level
	 * adapter, which is null until then; the list then opens scrolled to that row.
	 */
	public void setTitle(String title, int item) {
		this.textView.setText(title);
		myadapter.setPosition(item);
	}

	public void setTitle(String title) {
		textView.setText(title);
	}


	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	public void initializeSpinner(final View tv,final SpinnerAdaoter myadapter,String title) {
          this.myadapter = myadapter;
        // The label is set only when there is data: an empty title shows the first item, e.g. data
        // [A, B] shows A, while any other title is shown as given.
        if(myadapter.getData().size() != 0){
        	 if ("".equals(title)) {
                 textView.setText(myadapter.getData().get(0));
             } else {
            	 textView.setText(title);
        }
       }
		// This is View's own click listener, unrelated to the setOnClickListener overload below
		// that takes this class's row callback.
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showWindow(tv,offX,offY);
			}
		});
	}

	/**
	 * 设置SELECT 字符串
	 *
	 * @param str
	 *            SELECT 字符串
	 */
	public void setSelectString(String str) {

		this.textView.setText(str);

	}

	/**
	 * 设置Spinner下拉列表高度
	 *
	 * @param SpHeight
	 *            高度
	 */
	public void setSpHeight(int SpHeight) {
		this.SpHeight = SpHeight;
	}


	public void setSpWidth(int SpWidth) {
		this.SpWidth = SpWidth;
	}

	PopupWindow popupWindows;

	public void showWindow(View v,final SpinnerAdaoter myadapter) {

		// Each call shows the list it is given: the children of the area just picked.
		myadapterSecondary = myadapter;
		popupWindows = new PopupWindow();
		LinearLayout layout = (LinearLayout) LayoutInflater.from(context)
				.inflate(R.layout.fragment_food_spinner_dropdown,
						null);
		spinner_lvs = (ListView) layout.findViewById(R.id.listView);
		spinner_lvs.setAdapter(myadapterSecondary);
		spinner_lvs.setSelection(myadapterSecondary.getPosition());
		if (this.SpWidth == 0) {
			this.SpWidth = getWidth();
		}
		// Width is SpWidth plus a small extra from DensityUtil.dip2px(3.8), and the x offset is
		// SpWidth minus that extra, so with SpWidth 300 and an extra of 8 the list is 308 wide and
		// starts at 292, next to the first-level list.
		popupWindows.setWidth(SpWidth+ DensityUtil.dip2px(context, 3.8f));
		if (this.SpHeight == 0) {
			this.SpHeight = DensityUtil.dip2px(context, 300);
		}
		popupWindows.setHeight(SpHeight);
		// 空的背景不能省略
		popupWindows.setBackgroundDrawable(new BitmapDrawable());
		// Dereferences the first-level popup, so this method only works while that popup is set.
		popupWindow.setOutsideTouchable(false);
		popupWindow.setFocusable(false);


		popupWindows.setOutsideTouchable(true);
		popupWindows.setFocusable(true);
		// 设置内容视图
		popupWindows.setContentView(layout);
		popupWindows.showAsDropDown(LinSpinnerSecondary.this, SpWidth - DensityUtil.dip2px(context, 3.8f), -DensityUtil.dip2px(context, 3f));
		// Closing this list in any way also closes the first-level list when it is still showing.
		popupWindows.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
			}
		});

		spinner_lvs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SpinnerAdaoter adaoter = (SpinnerAdaoter) spinner_lvs.getAdapter();
				// Rows at or past the data size are the blank padding rows added by
				// SpinnerAdaoter.getCount, and taps on them are ignored.
				if (position < adaoter.getData().size()) {
					textView.setText(adaoter.getItem(position).toString());
					adaoter.setPosition(position);
					// onClickListenerTheSecondary must be set before a row is picked. Both popups
					// are then closed and their references cleared, so the next tap on the view
					// starts again from the first level.
					onClickListenerTheSecondary.onClick(parent, view, position, id,(String) adaoter.getItem(position));
					popupWindows.dismiss();
					popupWindows = null;
					popupWindow.dismiss();
					popupWindow = null;
				}
			}
		});
	}

	public void setOnClickListenerTheSecondary(onClickListenerTheSecondary onClickListener) {
		this.onClickListenerTheSecondary = onClickListener;
	}

	/**
	 * 点击展开的下拉列表
	 */
	private void showWindow(View anchor,int offx,int offY) {
		layout_2 = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.fragment_food_spinner_dropdown, null);
		spinner_lv = (ListView) layout_2.findViewById(R.id.listView);
        spinner_lv.setAdapter(myadapter);
		// Scrolls so the adapter's stored selection is in view each time the list opens.
		spinner_lv.setSelection(myadapter.getPosition());
		popupWindow = new PopupWindow();
		if (this.SpWidth == 0) {
			this.SpWidth = getWidth();
		}
		popupWindow.setWidth(SpWidth);
		if (this.SpHeight == 0) {
			this.SpHeight = DensityUtil.dip2px(context, 300);
		}
		popupWindow.setHeight(SpHeight);
		// 空的背景不能省略
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		// 设置内容视图
		popupWindow.setContentView(layout_2);
		// With no anchor the list drops from this view, and offY is replaced by a 3 dp upward
		// shift; otherwise both offsets apply to anchor.
		if(anchor == null){
			popupWindow.showAsDropDown(LinSpinnerSecondary.this,offx, -DensityUtil.dip2px(context,3f));
		}else{
			popupWindow.showAsDropDown(anchor, offx, offY);
		}
		// Dismissing the first level also closes any second-level list, so no child list stays
		// open on its own.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (popupWindows != null && popupWindows.isShowing()) {
					popupWindows.dismiss();
					popupWindows = null;
				}
			}
		});
		spinner_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SpinnerAdaoter adaoter = (SpinnerAdaoter) spinner_lv.getAdapter();
				// Same padding guard as the second level, but here the label text is left
				// unchanged.
				if (position < adaoter.getData().size()) {
					adaoter.setPosition(position);
					// Redraws the rows so the highlight moves to the new selection.
					adaoter.notifyDataSetChanged();
					// A secondary list still open is closed first, so the callback can open the
					// next one with showWindow. onClickListener must be set before a row is clicked.
					if (popupWindows != null && popupWindows.isShowing()) {
						popupWindows.dismiss();
						popupWindows = null;
					}
					onClickListener.onClick(parent, view, position, id,(String) adaoter.getItem(position));
				}
			}
		});
	}

	/**
	 * 点击监听事件定义
	 */
	public interface onClickListener {
		void onClick(AdapterView<?> parent, View view, int position, long id, String select_item);
	}

	/**
	 * Overload taking this class's row callback; it only stores it and attaches no view click
	 * listener.
	 */
	public void setOnClickListener(onClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	public interface onClickListenerTheSecondary{
		void onClick(AdapterView<?> parent, View view, int position, long id, String select_item);
	}

	/**
	 * 自定义的listview Adapter
	 */
	public static class SpinnerAdaoter extends BaseAdapter {
		private Context context;
		private List<String> data;
		/**
		 * Index of the highlighted row, 0 until a caller sets it.
		 */
		private int position = 0;
		private LayoutInflater inflater;

		public SpinnerAdaoter(Context context, ArrayList<String> lists) {
			this.context = context;
			// The list is kept by reference, so refresh and add also change the caller's list.
			this.data = lists;
			inflater = LayoutInflater.from(context);
		}

		public List<String> getData() {
			return data;
		}

		public void setPosition(int position) {
			this.position = position;
		}

		public int getPosition() {
			return this.position;
		}
		@Override
		public int getCount() {
			// Five blank rows follow any non-empty data, e.g. 3 items give 8 rows; empty data
			// gives no rows at all.
			return (data.size() == 0 ?data.size():data.size()+5);
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.fragment_food_spinner_dropdown_item, null);
				viewHolder = new ViewHolder();
				viewHolder.layout = (RelativeLayout) convertView.findViewById(R.id.myspinner_dropdown_layout);
				viewHolder.textView = (TextView) convertView.findViewById(R.id.myspinner_dropdown_txt);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Real rows get their text and a highlight: full opacity on the gray background for
			// the selected row, half opacity on the white-named color for the others.
			if(position < data.size() || data.size() == 0 ){
				viewHolder.textView.setText(data.get(position));
				if (this.position == position) {
					viewHolder.textView.setAlpha(1f);
					viewHolder.layout.setBackgroundColor(context
							.getResources().getColor(R.color.gray5));
				} else {
					viewHolder.textView.setAlpha(0.5f);
					viewHolder.layout.setBackgroundColor(context
							.getResources().getColor(
									R.color.text_color_white));
				}
			}else{
				// Padding rows only have their text cleared.
				ViewHolder shiyong =(ViewHolder) convertView.getTag();
				shiyong.textView.setText("");
			}

			return convertView;
		}
		public void refresh(List<String> l){
			l = new ArrayList<String>(l);// may be this.data itself
            // Copying first matters when l is this.data, because clear would otherwise empty it
            // before addAll.
            this.data.clear();
			this.data.addAll(l);
			notifyDataSetChanged();
		}
		public void add(String str) {
			this.data.add(str);
			notifyDataSetChanged();
		}
		public void add(ArrayList<String> str) {
			this.data.addAll(str);
			notifyDataSetChanged();
		}
		public class ViewHolder {
			RelativeLayout layout;
			TextView textView;
		}
	}

}
