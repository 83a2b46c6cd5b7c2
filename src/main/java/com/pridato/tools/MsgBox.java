/*
 * Shows a full-screen popup with a title and OK/cancel buttons, calls the listener for the button
 * pressed, and then dismisses. Every constructor stores its arguments and then calls onCreate,
 * which inflates the layout and builds the PopupWindow, so show, hidden and settoutOutsideHidden
 * depend on that having run. A null listener falls back to a no-op default. A button label of null
 * keeps the layout's text, and an empty label hides the button.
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
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pridato.library_main.R;

/**
 * 提示信息框
 */
public class MsgBox {
    /**
     * 上下文对象
     */
    protected Context context;
    /**
     * 标题
     */
    protected String title;
    /**
     * 确定按钮的名称
     */
    protected String okbtn;
    /**
     * 取消按钮的名称
     */
    protected String cancelbtn;
    /**
     * 加载的视图对象
     */
    protected View pop;
    /**
     * 提示的弹出框
     */
    protected PopupWindow popw;
    /**
     * 确定的回掉
     */
    protected OnClickOKListener okdo = new OnClickOKListener() {
        // This no-op default gives the OK handler a listener to call when a constructor receives
        // null. Constructors replace it only with non-null arguments.
        @Override
        public void doOK() {
        }
    };
    /**
     * 取消的回掉
     */
    protected OnClickCancelListener canceldo = new OnClickCancelListener() {
        @Override
        public void doCancel() {
        }
    };
    /**
     * 是否外部关闭
     */
    protected boolean toutOutsideHidden = false;
    /**
     * 是否外部关闭
     */
    public boolean istoutOutsideHidden() {
        return toutOutsideHidden;
    }

    /**
     * 是否外部关闭
     */
    public void settoutOutsideHidden(boolean toutOutsideHidden) {
        this.toutOutsideHidden = toutOutsideHidden;
        // Updates the live window as well as the field; popw exists because every constructor runs
        // onCreate. The touch listener reads the field when an event arrives, so its dismissal
        // follows the new value too.
        popw.setOutsideTouchable(toutOutsideHidden);
    }

    /**
     * 构造方法
     *
     * @param context 上下文
     * @param okdo    确定事件的回掉
     */
    public MsgBox(Context context, String title, OnClickOKListener okdo) {
        this.context = context;
        this.title = title;
        if (okdo != null) {
            this.okdo = okdo;
        }
        // onCreate runs last so that it sees the title and listeners. Setters used later change
        // only fields; the built views keep the old text unless onCreate is called again, which
        // builds a new pop and popw.
        onCreate();
    }

    /**
     * 构造方法
     *
     * @param context  上下文
     * @param title    标题
     * @param okdo     确定事件的回掉
     * @param canceldo 取消事件的回掉
     */
    public MsgBox(Context context, String title, OnClickOKListener okdo,
                  OnClickCancelListener canceldo) {
        this.context = context;
        this.title = title;
        if (okdo != null) {
            this.okdo = okdo;
        }
        if (canceldo != null) {
            this.canceldo = canceldo;
        }
        onCreate();
    }

    /**
     * 构造方法
     *
     * @param context   上下文
     * @param title     标题
     * @param okdo      确定事件的回掉
     * @param canceldo  取消事件的回掉
     * @param okbtn     确定键的名称
     * @param cancelbtn 取消键的名称
     */
    public MsgBox(Context context, String title, OnClickOKListener okdo,
                  OnClickCancelListener canceldo, String okbtn, String cancelbtn) {
        this.context = context;
        this.title = title;
        if (okdo != null) {
            this.okdo = okdo;
        }
        if (canceldo != null) {
            this.canceldo = canceldo;
        }
        // A null label keeps the layout's button text, and an empty string hides that button (see
        // onCreate).
        this.okbtn = okbtn;
        this.cancelbtn = cancelbtn;
        onCreate();
    }

    /**
     * 获取上下文
     *
     * @return Context 上下文
     */
    public Context getContext() {
        return context;
    }

    /**
     * 设置上下文
     *
     * @param context 上下文
     */
    public void setContext(Context context) {
        // Takes effect only on the next onCreate call, which inflates the layout with this
        // context.
        this.context = context;
    }

    /**
     * 获取标题名称
     *
     * @return String 标题名称
     */
    public String getTitle() {
        return title;
    }

    /**
     * 设置标题名称
     *
     * @param title 标题名称
     */
    public void setTitle(String title) {
        // Only the field changes here; the title view already built keeps the text set in
        // onCreate.
        this.title = title;
    }

    /**
     * 获取确定按钮的名称
     *
     * @return String 确定按钮的名称
     */
    public String getOkbtn() {
        return okbtn;
    }

    /**
     * 设置确定按钮的名称
     *
     * @param okbtn 确定按钮的名称
     */
    public void setOkbtn(String okbtn) {
        this.okbtn = okbtn;
    }

    /**
     * 获取取消按钮的名称
     *
     * @return String 取消按钮的名称
     */
    public String getCancelbtn() {
        return cancelbtn;
    }

    /**
     * 设置取消按钮的名称
     *
     * @param cancelbtn 取消按钮的名称
     */
    public void setCancelbtn(String cancelbtn) {
        this.cancelbtn = cancelbtn;
    }

    /**
     * 添加控件 按钮的事件
     */
    @SuppressLint("InflateParams")
    public void onCreate() {
        // 创建View
        LayoutInflater inflater = LayoutInflater.from(this.context);
        // Each call inflates a new view and creates a new window, replacing the previous pop and
        // popw.
        pop = inflater.inflate(R.layout.xu_layout_text_popwindow, null);
        // The final true makes the window focusable, so it takes focus while it is shown.
        popw = new PopupWindow(pop, LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, true);
        // 设置标题
        TextView titleview = (TextView) pop
                .findViewById(R.id.textView_delete_title);
        titleview.setText(title);
        // 设置popupwindow的一些属性
        popw.setFocusable(true);
        popw.setTouchable(true);
        // The flag is read when the window is built, and settoutOutsideHidden updates it
        // afterwards.
        popw.setOutsideTouchable(toutOutsideHidden);
        popw.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        pop.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // When the flag is set, any finger lift that reaches the full-screen root
                // dismisses the window. Returning false lets the event continue to other handlers.
                if ((event.getAction() == MotionEvent.ACTION_OUTSIDE
                        || (event.getAction() == MotionEvent.ACTION_UP))) {
                    if (MsgBox.this.toutOutsideHidden) {
                        MsgBox.this.popw.dismiss();
                    }
                }
                return false;
            }
        });
        // 确定按钮的事件
        Button ok = (Button) pop.findViewById(R.id.button_delete_ok);
        // For an empty string the text is set to empty and the button is then hidden with GONE, so
        // it takes no space in the layout.
        if (okbtn != null) {
            ok.setText(okbtn);
        }
        if (okbtn != null && "".equals(okbtn)) {
            ok.setVisibility(View.GONE);
        }
        ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss, so the popup is still open while it executes.
                MsgBox.this.okdo.doOK();
                MsgBox.this.popw.dismiss();
            }
        });
        // 取消按钮的事件
        Button cancel = (Button) pop.findViewById(R.id.button_delete_cancel);
        if (cancelbtn != null) {
            cancel.setText(cancelbtn);
        }
        if (cancelbtn != null && "".equals(cancelbtn)) {
            cancel.setVisibility(View.GONE);
        }
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MsgBox.this.canceldo.doCancel();
                MsgBox.this.popw.dismiss();
            }
        });
    }

    /**
     * 显示弹出框
     */
    public void show() {
        // pop is the anchor for showAtLocation, and Gravity.CENTER with zero offsets places the
        // full-size window.
        popw.showAtLocation(pop, Gravity.CENTER, 0, 0);
    }

    /**
     * 隐藏弹出框
     */
    public void hidden() {
        popw.dismiss();
    }

    /**
     * 确定事件回掉
     */
    public interface OnClickOKListener {
        /**
         * 确定事件回掉方法
         */
        void doOK();
    }

    /**
     * 取消事件回掉
     */
    public interface OnClickCancelListener {
        /**
         * 取消事件回掉方法
         */
        void doCancel();
    }
}
