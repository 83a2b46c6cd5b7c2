/*
 * Runs a two-step pick, first a date and then a time, with the platform dialogs and reports the
 * result through a listener. Construction seeds the fields with the current date and time and
 * shows the date dialog at once. Confirming a date stores it and opens the time dialog, and
 * confirming a time stores it and builds the final text. Both dialog callbacks share the fields
 * and call the listener directly, so the listener must be set before the user confirms a date.
 */
package widget.DateTime;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.util.Log;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * @see 时间选择控件，输入年，月，日，时，分
 */
public class TimeWidget {

    private Context mContext;
    /**
     * Zero-based month, as Calendar and DatePicker give it; only the text built in
     * updateTimeDisplay adds one.
     */
    private int mmonth;

    public static interface TimeWidgetListener {
        public abstract void onSelectComplete(int mYear, int mMonth, int mDay, int hourOfDay,
                                              int minute, String time);

        public abstract void onTimePickerClick(TimePicker timePicker, int hourOfDay, int minute);

        public abstract void onDatePickerClick(DatePicker view, int year, int monthOfYear, int dayOfMonth);

    }

    private DatePickerDialog.OnDateSetListener mDateSetListener =
            new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear,
                                      int dayOfMonth) {
                    myear = year;
                    mmonth = monthOfYear;
                    mday = dayOfMonth;
                    Log.v("abcd", "abcd");
                    timeWidgetListener.onDatePickerClick(view, year, monthOfYear, dayOfMonth);
                    // The time dialog is made on the first date pick, seeded with the hour and
                    // minute read at construction, and is reused on later picks.
                    if (null == timePickerDialog) {
                        timePickerDialog = new TimePickerDialog(mContext, mTimeSetListener, mhour,
                                mminute, true);

                    }
                    timePickerDialog.setCanceledOnTouchOutside(false);
                    timePickerDialog.show();

                }

            };
    private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
        public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
            mhour = hourOfDay;
            mminute = minute;
            timeWidgetListener.onTimePickerClick(timePicker, hourOfDay, minute);
            updateTimeDisplay();

        }
    };
    private DatePickerDialog datePickerDialog;
    private TimePickerDialog timePickerDialog;
    private int myear;
    private int mday;
    private int mhour;
    private int mminute;
    private TimeWidgetListener timeWidgetListener;

    /**
     * Setting the listener after construction still works, since no callback runs until the user
     * confirms the date.
     */
    public TimeWidget(Context context) {
        final Calendar c = Calendar.getInstance();
        myear = c.get(Calendar.YEAR);
        mmonth = c.get(Calendar.MONTH);
        mday = c.get(Calendar.DAY_OF_MONTH);
        mhour = c.get(Calendar.HOUR_OF_DAY);
        mminute = c.get(Calendar.MINUTE);
        this.mContext = context;
        datePickerDialog = new DatePickerDialog(mContext, mDateSetListener, myear, mmonth, mday);
        datePickerDialog.setCanceledOnTouchOutside(false);
        datePickerDialog.show();
    }

    public void setOnTimeWidgetListener(TimeWidgetListener lis) {
        this.timeWidgetListener = lis;
    }

    private void updateTimeDisplay() {
        // Month index 0 becomes "01" and minute 5 becomes "05", but the hour is never padded, so 8
        // stays "8", and the day and hour are joined by "-". onSelectComplete still receives the
        // zero-based month.
        StringBuilder bu = new StringBuilder().append(myear).append("-")
                .append((mmonth + 1) < 10 ? "0" + (mmonth + 1) : (mmonth + 1)).append("-")
                .append((mday < 10) ? "0" + mday : mday).append("-")
                .append(mhour).append(":")
                .append(mminute < 10 ? "0" + mminute : mminute).append("");
        timeWidgetListener.onSelectComplete(myear, mmonth, mday, mhour, mminute, bu.toString());
    }


}
