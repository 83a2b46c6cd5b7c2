/*
 * Shows a full-screen popup with a title and one radio button for each string in selectString,
 * then reports which one was chosen. onCreate, run from the constructor, builds the window, fills
 * the RadioGroup in list order and wires OK and cancel. OK finds the first checked button in
 * raidolist and passes its index to the listener, so indexes line up with selectString. Null
 * listeners fall back to no-op defaults.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pridato.library_main.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 单选的消息提示 窗口
 */
public class MsgSelectBox {
    /**
     * 上下文对象
     */
    protected Context context;
    /**
     * 标题名称
     */
    protected String title;
    /**
     * 选择的字符串
     */
    protected List<String> selectString = new ArrayList<>();
    /**
     * radioview集合
     */
    protected List<RadioButton> raidolist = new ArrayList<RadioButton>();
    /**
     * 视图对象
     */
    protected View pop;
    /**
     * 弹出框对象
     */
    protected PopupWindow popw;
    /**
     * 选择窗口外 是否关闭
     */
    protected boolean toutOutsideHidden = false;
    /**
     * 选择的回掉
     */
    protected OnClickSelectOKListener okdo = new OnClickSelectOKListener() {
        // This no-op default gives OK a listener to call when the constructor receives null.
        @Override
        public void doOK(int selectIndex) {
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
     * 点击窗口外 是否关闭
     */
    public boolean isToutOutsideHidden() {
        return toutOutsideHidden;
    }

    /**
     * 设置点击窗口外 是否关闭
     */
    public void setToutOutsideHidden(boolean toutOutsideHidden) {
        this.toutOutsideHidden = toutOutsideHidden;
        // popw exists once the constructor has run onCreate. The touch listener reads the field,
        // so its dismissal follows the new value as well.
        popw.setOutsideTouchable(toutOutsideHidden);
    }

    /**
     * 构造方法
     */
    public MsgSelectBox(Context context, String title,
                        List<String> selectString,
                        OnClickSelectOKListener okdo,
                        OnClickCancelListener canceldo) {
        this.context = context;
        this.title = title;
        // Kept by reference and read by onCreate, which loops over it, so it must not be null.
        this.selectString = selectString;
        if (okdo != null) {
            this.okdo = okdo;
        }
        if (canceldo != null) {
            this.canceldo = canceldo;
        }
        onCreate();
    }

    /**
     * onCreate函数 完成init操作
     */
    @SuppressLint("InflateParams")
    public void onCreate() {
        // 创建View
        LayoutInflater inflater = LayoutInflater.from(this.context);
        pop = inflater.inflate(R.layout.xu_layout_select_popwindow, null);
        this.popw = new PopupWindow(pop, LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, true);
        // 设置标题
        TextView titleview = (TextView) pop
                .findViewById(R.id.textView_delete_title);
        titleview.setText(title);
        // 设置popupwindow的一些属性
        this.popw.setFocusable(true);
        this.popw.setTouchable(true);
        this.popw.setOutsideTouchable(toutOutsideHidden);
        this.popw.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        pop.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if ((event.getAction() == MotionEvent.ACTION_OUTSIDE
                        || (event.getAction() == MotionEvent.ACTION_UP))) {
                    if (MsgSelectBox.this.toutOutsideHidden) {
                        MsgSelectBox.this.popw.dismiss();
                    }
                }
                return false;
            }
        });
        // radio单选框
        RadioGroup groupradio = (RadioGroup) pop.findViewById(R.id.radioGroup1);
        // Clears whatever the layout puts in the group, so only the generated buttons remain.
        groupradio.removeAllViews();
        for (int i = 0; i < selectString.size(); i++) {
            // Buttons are added in list order, so position i in raidolist and in selectString
            // refers to the same entry. Padding values are in pixels.
            RadioButton radio = new RadioButton(this.context);
            radio.setText(selectString.get(i));
            radio.setPadding(15, 15, 0, 15);
            this.raidolist.add(radio);
            groupradio.addView(radio);
        }
        // 确定按钮的事件
        Button ok = (Button) pop.findViewById(R.id.button_delete_ok);
        ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 获取选择组件
                int n = -1;
                for (int i = 0; i < raidolist.size(); i++) {
                    // The first checked button found is the one reported.
                    if (raidolist.get(i).isChecked()) {
                        n = i;
                        break;
                    }
                }
                // 处理数据
                MsgSelectBox.this.okdo.doOK(n);
                MsgSelectBox.this.popw.dismiss();
            }
        });
        // 取消按钮的事件
        Button cancel = (Button) pop.findViewById(R.id.button_delete_cancel);
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel calls its listener and then dismisses, in the same order as OK.
                MsgSelectBox.this.canceldo.doCancel();
                MsgSelectBox.this.popw.dismiss();
            }
        });
    }

    /**
     * 显示弹出框
     */
    public void show() {
        // Reuses the window built in onCreate, for example after hidden.
        popw.showAtLocation(pop, Gravity.CENTER, 0, 0);
    }

    /**
     * 隐藏弹出框
     */
    public void hidden() {
        popw.dismiss();
    }

    /**
     * 确定事件回掉的接口
     */
    public interface OnClickSelectOKListener {
        /**
         * 执行选择确定的方法
         *
         * @param selectIndex 选择的项目
         */
        void doOK(int selectIndex);
    }

    /**
     * 取消事件回掉的接口
     */
    public interface OnClickCancelListener {
        /**
         * 执行取消的选择方法
         */
        void doCancel();
    }
}
