/*
 * Inflates the shared top-bar layout into itself, caches its child views once, and exposes calls
 * that configure, show or hide them. The operation-view getters set an icon or text and a
 * listener, make the view visible and return it, while the hide calls change only visibility. The
 * select switch takes the title's place, and the back button finishes the hosting activity.
 */
package org.obsalor.library_main.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pridato.library_main.R;

/**
 * The activity's top bar: back button, title, a left and three right operation views, a message
 * badge with its count, a two-segment select switch and three search boxes. Each get...(..)
 * method sets up the one existing view, shows it and returns it, so repeated calls re-use it.
 */
public class TopBarLayout extends RelativeLayout {

    private View mBack;
    private TextView mTitle;
    private ImageButton mLeft;
    private ImageButton mRight1;
    private ImageButton mRight2;
    private TextView mRight3;
    private View mMessage;
    private TextView mMessageNum;
    private View mSelect;
    private View mSelectFrame1;
    private View mSelectFrame2;
    private TextView mSelectTxt1;
    private TextView mSelectTxt2;
    /**
     * Search boxes in order 1, 2, 3; callers number them from 1, so array position is index - 1.
     */
    private EditText[] mSearch;

    public TopBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot is true, so the layout's children become this view's children and the
        // findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.base_top_bar, this, true);
        mBack = findViewById(R.id.base_top_bar_back);
        mTitle = (TextView) findViewById(R.id.base_top_bar_title);
        mLeft = (ImageButton) findViewById(R.id.base_top_bar_left);
        mRight1 = (ImageButton) findViewById(R.id.base_top_bar_right1);
        mRight2 = (ImageButton) findViewById(R.id.base_top_bar_right2);
        mRight3 = (TextView) findViewById(R.id.base_top_bar_right3);
        mMessage = findViewById(R.id.base_top_bar_message);
        mMessageNum = (TextView) findViewById(R.id.base_top_bar_message_num);
        mSelect = findViewById(R.id.base_top_bar_select);
        mSelectFrame1 = findViewById(R.id.base_top_bar_select1);
        mSelectFrame2 = findViewById(R.id.base_top_bar_select2);
        mSelectTxt1 = (TextView) findViewById(R.id.base_top_bar_select_txt1);
        mSelectTxt2 = (TextView) findViewById(R.id.base_top_bar_select_txt2);
        mSearch = new EditText[] { (EditText) findViewById(R.id.base_top_bar_search1),
                (EditText) findViewById(R.id.base_top_bar_search2), (EditText) findViewById(R.id.base_top_bar_search3) };
        // The context is cast to Activity, so this view must be inflated with an Activity context;
        // any other context throws ClassCastException on the first back click.
        mBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) getContext()).finish();
            }
        });
    }

    public void showBack() {
        mBack.setVisibility(VISIBLE);
    }

    public void hideBack() {
        mBack.setVisibility(GONE);
    }

    /**
     * Sets the title and makes it visible again.
     */
    public void setTopBarTitle(String title) {
        mTitle.setText(title);
        // Re-showing matters because showSelectFrame and hideTopBarTitle set the title GONE; the
        // select switch's visibility is left as it is.
        mTitle.setVisibility(VISIBLE);
    }

    public void hideTopBarTitle() {
        mTitle.setVisibility(GONE);
    }

    public ImageButton getOperationLeftView(int iconRes, OnClickListener l) {
        // The same button is returned on each call; a later call replaces the icon and listener
        // set by an earlier one.
        return showImageButton(mLeft, iconRes, l);
    }

    public void hideOperationLeftView() {
        mLeft.setVisibility(GONE);
    }

    public void showOperationLeftView() {
        mLeft.setVisibility(VISIBLE);
    }

    public ImageButton getOperationRightView1(int iconRes, OnClickListener l) {
        return showImageButton(mRight1, iconRes, l);
    }

    public void hideOperationRightView1() {
        mRight1.setVisibility(GONE);
    }

    public ImageButton getOperationRightView2(int iconRes, OnClickListener l) {
        return showImageButton(mRight2, iconRes, l);
    }

    /**
     * Right view 3 is a text button, configured like the image buttons but with text instead of an
     * icon.
     */
    public TextView getOperationRightView3(String text, OnClickListener l) {
        mRight3.setText(text);
        mRight3.setOnClickListener(l);
        mRight3.setVisibility(VISIBLE);
        return mRight3;
    }

    /**
     * Shows the message badge (over right view 1) and returns it.
     */
    public View getMessageRightView() {
        // Only visibility changes here; callers set the count through getMessageNumTxt.
        mMessage.setVisibility(VISIBLE);
        return mMessage;
    }

    public void hideMessageRightView() {
        mMessage.setVisibility(GONE);
    }

    public TextView getMessageNumTxt() {
        return mMessageNum;
    }

    /**
     * Returned without changing visibility, unlike the get...View methods above.
     */
    public View getSelectFrame1() {
        return mSelectFrame1;
    }

    public View getSelectFrame2() {
        return mSelectFrame2;
    }

    public TextView getSelectFrameTxt1() {
        return mSelectTxt1;
    }

    public TextView getSelectFrameTxt2() {
        return mSelectTxt2;
    }

    /**
     * Shows the two-segment switch in place of the title.
     */
    public void showSelectFrame(OnClickListener l1, String title1, int color1, OnClickListener l2, String title2,
            int color2) {
        mSelectTxt1.setText(title1);
        mSelectTxt1.setTextColor(color1);
        mSelectFrame1.setOnClickListener(l1);
        mSelectTxt2.setText(title2);
        mSelectTxt2.setTextColor(color2);
        mSelectFrame2.setOnClickListener(l2);
        // The title is hidden, not cleared, so setTopBarTitle can bring it back.
        mTitle.setVisibility(GONE);
        mSelect.setVisibility(VISIBLE);
    }

    /**
     * Shows search box 1, 2 or 3 and returns it.
     */
    public EditText showSearchEditText(int index) {
        // index must be 1 to 3; 0 or 4 throw ArrayIndexOutOfBoundsException. TopBarActvity passes
        // 1, 2 and 3.
        mSearch[index - 1].setVisibility(VISIBLE);
        return mSearch[index - 1];
    }

    public void hideSearchEditText(int index) {
        mSearch[index - 1].setVisibility(GONE);
    }

    /**
     * Shared by the left view and right views 1 and 2: sets the icon, then the listener, then
     * visibility, and returns the same button so callers can adjust it further.
     */
    private ImageButton showImageButton(ImageButton button, int iconRes, OnClickListener l) {
        button.setImageResource(iconRes);
        button.setOnClickListener(l);
        button.setVisibility(VISIBLE);
        return button;
    }
}
