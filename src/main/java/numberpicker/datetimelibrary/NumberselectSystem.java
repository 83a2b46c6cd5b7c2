/*
 * A themed dialog that shows a title, an optional confirm button and a number picker limited to 0
 * to 20 with 4 preselected; confirming passes the picker's getInputText() value to a completeData
 * callback and dismisses. The constructor only stores the title, button text and callback; the
 * views are found and filled in onCreate, which also sizes the window to a fraction of the screen
 * and lets a touch outside cancel it.
 */
package numberpicker.datetimelibrary;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.pridato.library_main.R;

public class NumberselectSystem extends Dialog implements View.OnClickListener{

    private final Context mContext;
    private CharSequence title;
    private CharSequence positiveText;

    /**
     * Called without a null check when the confirm button is clicked, so it must be set through
     * the constructor or setCompleteData first.
     */
    completeData mcompleteData;

    private NumberPicker numberPicker;

    private TextView tvTitle;
    private Button btn_sure;

    public interface completeData{
        void completeData(int num);
    }

    public void setCompleteData(completeData mcompleteData){
        this.mcompleteData =mcompleteData;
    }


    public NumberselectSystem(Context context, CharSequence title, CharSequence positiveText,completeData mcompleteData) {
        super(context, R.style.SampleTheme_Light);
        this.mContext = context;
        this.title = title;
        this.positiveText = positiveText;
        setCompleteData(mcompleteData);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to come before setContentView, since window features cannot be requested once
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_light);

        //设置 view 布局
        WindowManager mWindowManager = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
        Window dialogWindow = getWindow();
        //获取屏幕尺寸:
        Display d = mWindowManager.getDefaultDisplay();
        WindowManager.LayoutParams p = dialogWindow.getAttributes();  //获取对话框当前的参数值
        Point size = new Point();
        d.getSize(size);
        // For a 1080x1920 screen this gives a height of 1075 px (1920 × 0.56 = 1075.2, truncated)
        // and a width of 702 px (1080 × 0.65).
        p.height = (int) (size.y * 0.56);  //高度设置为屏幕的0.56
        p.width = (int) (size.x * 0.65);    //宽度设置为屏幕的0.65
        dialogWindow.setAttributes(p);
        setCanceledOnTouchOutside(true); // 点击对话框外部时关闭Dialog

        initView();

    }

    private void initView() {
        tvTitle = (TextView)findViewById(R.id.tvTitle);
        tvTitle.setText(title);

        btn_sure = (Button) findViewById(R.id.btn_datetime_sure);
        // With a null label the layout's own visibility for the button is left unchanged.
        if (positiveText!=null) {
            btn_sure.setVisibility(View.VISIBLE);
            btn_sure.setText(positiveText);
        }
        btn_sure.setOnClickListener(this);

        numberPicker = (NumberPicker)findViewById(R.id.numberPicker);
        numberPicker.setMaxValue(20);            // 最大值
        numberPicker.setMinValue(0);             // 最小值
        numberPicker.setValue(4);                // 默认值
        numberPicker.setFocusable(true);
        numberPicker.setFocusableInTouchMode(true);

    }


    @Override
    public void onClick(View view) {
        if (view == btn_sure){
            mcompleteData.completeData(numberPicker.getInputText());
            dismiss();
        }
    }



}
