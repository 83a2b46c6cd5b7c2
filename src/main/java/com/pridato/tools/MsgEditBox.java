/*
 * Shows a full-screen popup with a title, a text field whose hint is the keywords string, and
 * OK/cancel buttons. OK passes the typed text to the listener. Constructors store their arguments
 * and call onCreate, which inflates the layout and hands over to addViewFunction to wire the views
 * and build the PopupWindow. okdo has no default here, and cancel only dismisses without a
 * callback. After OK, keywords holds the typed text, which getKeywords returns.
 */
package com.pridato.tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pridato.library_main.R;

/**
 * 编辑文本的消息框
 */
public class MsgEditBox {

    /**
     * 上下文对象
     */
    protected Context context;
    /**
     * 标题
     */
    protected String title;
    /**
     * 关键字
     */
    protected String keywords;
    /**
     * 确定的回掉方法接口
     */
    protected OnClickOKListener okdo;
    /**
     * 输入文本框对象
     */
    protected EditText marktext;
    /**
     * 确定按钮对象
     */
    protected Button ok;
    /**
     * 取消按钮对象
     */
    protected Button cancel;
    /**
     * 加载的视图对象
     */
    protected View pop;
    /**
     * 加载的弹出框对象
     */
    protected PopupWindow popw;
    //* 配置信息 开始 *//
    /**
     * 点击确定按钮是否自动关闭
     */
    protected boolean antoClose = true;
    /**
     * 是否外部关闭
     */
    protected boolean toutOutsideHiiden = false;
    /**
     * 确定按钮字符
     */
    protected String bntokstr;
    /**
     * 取消按钮字符
     */
    protected String bntcancelstr;

    /**
     * 构造方法
     *
     * @param context  上下文
     * @param title    标题
     * @param keywords 关键字
     * @param okdo     确定的回掉方法接口
     */
    public MsgEditBox(Context context, String title, String keywords,
                      OnClickOKListener okdo) {
        this.context = context;
        this.title = title;
        // Stored as given, with no default. The OK handler calls it directly, so it must be
        // non-null by the time OK is pressed.
        this.okdo = okdo;
        this.keywords = keywords;
        // 初始化窗口对象
        onCreate();
    }

    /**
     * 构造方法
     *
     * @param context           上下文
     * @param title             标题
     * @param keywords          关键字
     * @param okdo              确定的回掉方法接口
     * @param bntokstr          确定键的文字
     * @param bntcancelstr      取消键的文字
     * @param toutOutsideHiiden 弹出框外部事件是否消失
     */
    public MsgEditBox(Context context, String title, String keywords,
                      OnClickOKListener okdo, String bntokstr,
                      String bntcancelstr, boolean toutOutsideHiiden) {
        this.context = context;
        this.title = title;
        this.keywords = keywords;
        this.okdo = okdo;
        this.bntokstr = bntokstr;
        this.bntcancelstr = bntcancelstr;
        // Null button texts keep the labels from the layout.
        this.toutOutsideHiiden = toutOutsideHiiden;
        // 初始化窗口对象
        onCreate();
    }

    /**
     * 获取是否点击确定按钮关闭窗口
     *
     * @return boolean 是否确定按钮关闭窗口
     */
    public boolean isAntoClose() {
        return antoClose;
    }

    /**
     * 设置 点击确定按钮是否关闭
     */
    public void setAntoClose(boolean antoClose) {
        // With false, the OK handler leaves the window open after the listener runs; dismiss
        // closes it.
        this.antoClose = antoClose;
    }

    /**
     * 获取点击窗口外部是否自动关闭
     *
     * @return boolean 是否弹出框外部关闭
     */
    public boolean isToutOutsideHiiden() {
        return toutOutsideHiiden;
    }

    /**
     * 设置 点击窗口外部是否自动关闭
     */
    public void setToutOutsideHiiden(boolean toutOutsideHiiden) {
        this.toutOutsideHiiden = toutOutsideHiiden;
        // popw exists after construction because onCreate builds it. The touch listener reads the
        // field, so both the window setting and the listener's dismissal follow the new value.
        this.popw.setOutsideTouchable(toutOutsideHiiden);
    }

    /**
     * 添加控件 按钮的事件
     */
    @SuppressLint("InflateParams")
    public void onCreate() {
        // 创建View
        LayoutInflater inflater = LayoutInflater.from(this.context);
        pop = inflater.inflate(R.layout.xu_layout_edittext_popwindow, null);
        // addViewFunction creates a new PopupWindow on each call, so calling onCreate again
        // replaces pop and popw.
        addViewFunction();
    }

    /**
     * 添加事件
     */
    public void addViewFunction() {
        // 设置标题
        TextView titlev = (TextView) pop
                .findViewById(R.id.textView_edittext_popwindow_title);
        titlev.setText(title);
        // 加载视图
        marktext = (EditText) pop
                .findViewById(R.id.editText_edittext_popwindow);
        // The keywords appear only as a hint, not as prefilled text, so an untouched field gives
        // an empty string on OK.
        marktext.setHint(keywords);
        // popwindow
        this.popw = new PopupWindow(pop, LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, true);
        // 设置popupwindow的一些属性
        this.popw.setFocusable(true);
        this.popw.setTouchable(true);
        this.popw.setOutsideTouchable(toutOutsideHiiden);
        this.popw.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // The popup is already shown during construction, once its properties are set. show() is
        // for displaying it again after a dismiss.
        popw.showAtLocation(pop, Gravity.CENTER, 0, 0);
        pop.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // When the flag is set, any finger lift that reaches the root dismisses the
                // window. Returning false passes the event on.
                if ((event.getAction() == MotionEvent.ACTION_OUTSIDE
                        || (event.getAction() == MotionEvent.ACTION_UP))) {
                    if (MsgEditBox.this.toutOutsideHiiden) {
                        MsgEditBox.this.popw.dismiss();
                    }
                }
                return false;
            }
        });
        // 确定按钮的事件
        ok = (Button) pop.findViewById(R.id.button_edittext_popwindow_ok);
        if (bntokstr != null) {
            ok.setText(bntokstr);
        }
        ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Overwrites keywords with the typed text before the listener runs. getKeywords
                // then returns the last confirmed input, and a later onCreate would use it as the
                // hint.
                MsgEditBox.this.keywords = marktext.getText().toString();
                MsgEditBox.this.okdo.doOK(MsgEditBox.this.keywords);
                // antoClose is read at click time, so setAntoClose also applies to a window that
                // is already built.
                if (antoClose) {
                    MsgEditBox.this.popw.dismiss();
                }
            }
        });
        // 取消按钮的事件
        cancel = (Button) pop.findViewById(R.id.button_edittext_popwindow_cancel);
        if (bntcancelstr != null) {
            cancel.setText(bntcancelstr);
        }
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel dismisses without calling any listener and leaves keywords unchanged.
                popw.dismiss();
            }
        });
    }

    /**
     * 显示该窗口
     */
    public void show() {
        // Reuses the window built in addViewFunction, for example after dismiss.
        popw.showAtLocation(pop, Gravity.CENTER, 0, 0);
    }

    /**
     * 关闭该窗口
     */
    public void dismiss() {
        popw.dismiss();
    }

    /**
     * 接口
     */
    public interface OnClickOKListener {
        /**
         * 确定的回掉方法
         *
         * @param str 文本框的内容
         */
        void doOK(String str);
    }

    /**
     * 获取关键词
     */
    public String getKeywords() {
        return keywords;
    }
    /**
     * 设置关键词
     */
    public void setKeywords(String keywords) {
        // Changes only the field; the hint already shown stays until onCreate rebuilds the view.
        this.keywords = keywords;
    }
}
