/*
 * A ListView with pull-to-refresh, driven by a header row that negative top padding hides. The
 * list listens to its own scrolling to know whether the header row is first visible and whether
 * the user is touch-scrolling. Touches then move it through states: a downward drag from the top
 * reveals the header (PULL), and dragging past the header's height plus 30 px arms a release
 * (RELESE). Lifting the finger then shows the progress bar (REFLASHING) and calls the listener.
 * The owner ends a refresh by calling reflashComplete, which hides the header and stamps the
 * update time.
 */
package widget.ListView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pridato.library_main.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 带下拉刷新的ListView
 */

public class DownPullListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * Every constructor builds this header.
     */
    private View Header;

    private int StartY;// 按下时Y坐标
    private int headerHeight;// 头文件的高像素
    private boolean isRemark;// 是否在列表顶部按下，可开始下拉
    private int firstVisibleItem;// 第一个可见的item
    /**
     * Last value from onScrollStateChanged; PULL only advances to RELESE while it equals
     * SCROLL_STATE_TOUCH_SCROLL.
     */
    int scrollState;//当前滚动状态
    private onReflashCompleteListener monReflashCompleteListener;//调用下拉刷新逻辑的监听器

    /**
     * The state changes only in onTouchEvent, onMove and reflashComplete, and each change is
     * followed by reflashViewByState so the header matches it.
     */
    final int NOME = 0;// 正常状态
    final int PULL = 1;// 提示下拉状态
    final int RELESE = 2;// 提示释放状态
    final int REFLASHING = 3;// 刷新状态

    int state;// 当前的状态

    /**
     * The four-argument ListView constructor exists only from API level 21.
     */
    @SuppressLint("NewApi")
    public DownPullListView(Context context, AttributeSet attrs,
                            int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    public DownPullListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public DownPullListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);// 初始化头文件
    }

    public DownPullListView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * 将头文件初始化到界面上。利用内边距将其隐藏到屏幕外面。
     */
    @SuppressLint("InflateParams")
    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent, so the header has no layout params and measureView falls back
        // to MATCH_PARENT width and WRAP_CONTENT height.
        Header = inflater.inflate(R.layout.header, null);
        measureView(Header);
        headerHeight = Header.getMeasuredHeight();// 获取头文件的高度
        Log.v("abc", "PULL " + headerHeight);
        // A top padding of minus its own height pushes the header's content fully above the list's
        // top edge.
        topPadding(-headerHeight);
        addHeaderView(Header);// 将头部添加到ListView
        // The list is its own scroll listener; setting another one from outside would replace it
        // and stop firstVisibleItem and scrollState from updating.
        this.setOnScrollListener(this);
    }

    /**
     * 设置内边距
     *
     * @param topPadding
     */
    private void topPadding(int topPadding) {
        Header.setPadding(Header.getPaddingLeft(), topPadding,
                Header.getPaddingRight(), Header.getPaddingBottom());
        Header.invalidate();
    }

    /**
     * 自己测量头文件的宽高
     *
     * @param view
     */
    private void measureView(View view) {
        ViewGroup.LayoutParams p = view.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        int width = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int height;
        int temheight = p.height;
        // A fixed positive height is measured exactly. WRAP_CONTENT and MATCH_PARENT are negative
        // constants and get an unbounded spec, so the header takes its natural height.
        if (temheight > 0) {
            height = MeasureSpec
                    .makeMeasureSpec(temheight, MeasureSpec.EXACTLY);
        } else {
            height = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        view.measure(width, height);
    }

    /**
     * 触摸事件调整顶部距离
     */
    public boolean onTouchEvent(android.view.MotionEvent ev) {

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A pull can only begin when the touch goes down while the header row, position 0,
                // is the first visible item.
                if (firstVisibleItem == 0) {
                    isRemark = true;
                    StartY = (int) ev.getY();

                } else {
                    isRemark = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                onMove(ev);
                break;

            case MotionEvent.ACTION_UP:

                // Only a release from RELESE starts refreshing and calls the listener once; a
                // release from PULL hides the header again. super.onTouchEvent still runs in every case.
                if (state == RELESE) {
                    state = REFLASHING;
                    Log.v("abc", "aaaaaaaaaa");
                    reflashViewByState();
                    if (monReflashCompleteListener != null) {
                        monReflashCompleteListener.onReflashComplete();//调用Onreflash方法给外部
                    }
                } else if (state == PULL) {
                    state = NOME;
                    isRemark = false;
                    reflashViewByState();

                }

                break;

        }

        // ListView still gets every event, so the list keeps scrolling while the header is pulled.
        return super.onTouchEvent(ev);
    }

    private void onMove(MotionEvent ev) {
        if (!isRemark) {
            return;
        }
        int tempY = (int) ev.getY();// 触摸点的坐标
        // With headerHeight 100, a 60 px drag gives a top padding of -40, showing 60 px of header;
        // past 130 px while touch-scrolling, the state becomes RELESE.
        int space = tempY - StartY;
        int topPadding = space - headerHeight;
        // There is no REFLASHING case, so moves during a refresh change nothing until
        // reflashComplete runs.
        switch (state) {
            case NOME:
                if (space > 0) {
                    state = PULL;
                    reflashViewByState();
                }
                break;
            case PULL:
                topPadding(topPadding);
                if (space > headerHeight + 30
                        && scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    Log.v("abc", "RELESE");
                    state = RELESE;
                    reflashViewByState();
                }
                break;
            case RELESE:
                Log.v("abc", "RELESE");
                topPadding(topPadding);
                // Falling back under the threshold returns to PULL, and the header keeps following
                // the finger.
                if (space < headerHeight + 30) {
                    state = PULL;

                } else if (space <= 0) {
                    state = NOME;
                    isRemark = false;
                }
                reflashViewByState();
                break;
        }
    }

    /**
     * 根据状态改变样式
     */
    private void reflashViewByState() {
        // The views and both animations are built anew on each call; fillAfter keeps the arrow at
        // the end angle of its 500 ms rotation.
        TextView tip = (TextView) Header.findViewById(R.id.tip);
        ImageView arrow = (ImageView) Header.findViewById(R.id.img);
        ProgressBar progressbar = (ProgressBar) Header
                .findViewById(R.id.progress);
        RotateAnimation anim = new RotateAnimation(0, 180,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        RotateAnimation reverseAnimation = new RotateAnimation(180, 0,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(500);
        anim.setFillAfter(true);
        reverseAnimation.setDuration(500);
        reverseAnimation.setFillAfter(true);
        switch (state) {
            case NOME:
                // Puts the header back above the top edge.
                topPadding(-headerHeight);
                break;
            case PULL:
                arrow.setVisibility(View.VISIBLE);
                progressbar.setVisibility(View.GONE);
                tip.setText("\ufffd\ufffd\ufffd\ufffd\u02e2\ufffd\ufffd");
                arrow.clearAnimation();
                arrow.setAnimation(reverseAnimation);
                break;
            case RELESE:
                arrow.setVisibility(View.VISIBLE);
                progressbar.setVisibility(View.GONE);
                tip.setText("\ufffd\u027f\ufffd\u02e2\ufffd\ufffd");
                arrow.clearAnimation();
                arrow.setAnimation(anim);
                break;
            case REFLASHING:
                // A top padding equal to the header's height keeps the whole header in view, with
                // a gap of that height above its content.
                topPadding(headerHeight);
                arrow.setVisibility(View.GONE);
                progressbar.setVisibility(View.VISIBLE);
                tip.setText(" \ufffd\ufffd\ufffd\ufffd\u02e2\ufffd\u00a1\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
                arrow.clearAnimation();
                break;

        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
            Log.v("abc", "RELESE" + (headerHeight + 30));
            Log.v("abc", "PULL " + scrollState);
            this.scrollState = scrollState;
        } else {
            this.scrollState = scrollState;
        }

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Position 0 is the header row itself, since it is added with addHeaderView.
        this.firstVisibleItem = firstVisibleItem;

    }

    // 恢复界面
    public void reflashComplete() {
        // Must be called by the owner once refresh work ends; until then the state stays
        // REFLASHING and no new pull can start.
        state = NOME;
        isRemark = false;
        reflashViewByState();
        TextView laView = (TextView) Header.findViewById(R.id.lastupdate_time);
        // HH is the 24-hour clock.
        SimpleDateFormat format = new SimpleDateFormat("yyyy\ufffd\ufffdMM\ufffd\ufffddd\ufffd\ufffd HH:mm:ss");
        // The label shows the moment this method runs, formatted in the default locale and time
        // zone.
        Date date = new Date(System.currentTimeMillis());
        String time = format.format(date);
        laView.setText(time);

    }

    /**
     * onReflashComplete is called when a release starts the refresh, not when it ends; with no
     * listener set, the header still shows refreshing.
     */
    public void setonReflashCompleteListener(
            onReflashCompleteListener monReflashCompleteListener) {
        this.monReflashCompleteListener = monReflashCompleteListener;
    }

    //外部实现改回调方法
    public interface onReflashCompleteListener {
        public void onReflashComplete();
    }


}
