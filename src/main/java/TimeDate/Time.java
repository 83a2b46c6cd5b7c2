/*
 * Converts between Unix seconds and a year-month-day-hour-minute text in one fixed
 * Chinese-labelled pattern, using the device's default time zone.
 */
package TimeDate;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Time {
	public static String getDateToString(long time) {
		//以秒为单位，添加三个0，转换为毫秒值
		Date d = new Date(time * 1000);
		SimpleDateFormat sf = new SimpleDateFormat("yyyy年MM月dd日HH时mm分");
		return sf.format(d);
	}

	public static long getStringToDate(String time) {
		Log.v("ssssssss", "" + time);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日HH时mm分");
		// If parsing fails, this current time is kept, so the method returns now in seconds.
		Date date = new Date();
		try {
			date = sdf.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		long l = date.getTime();
		Log.v("ssssssss", "" + l);
		return (l / 1000);

	}

}
