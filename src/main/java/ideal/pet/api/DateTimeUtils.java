/*
 * Turns server timestamps like "2020-05-01T08:30:00Z" into milliseconds and then into display
 * text: dates in the timemode and getDatemode resource patterns, elapsed-time phrases, day counts
 * and ages. String entry points swap T and Z for spaces and call parseToMillis. They return the
 * cleaned string when parsing yields 0; otherwise they shift by the zone's raw offset or compare
 * with the clock. Several helpers cut fixed positions or marker characters from formatFriendly's
 * output, so they depend on the timemode layout.
 */
package ideal.pet.api;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;

import ideal.pet.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DateTimeUtils {
	// yyyy-MM-dd HH:mm:ss --> 毫秒数
	public static long parseToMillis(String date) {
	    // Parses in the default zone, and callers treat 0 as failure. Parsing may stop before the
	    // end, so the trailing space left by Z is harmless.
	    long mills = 0;
	    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	    try {
	        mills = formatter.parse(date).getTime();
	    } catch (ParseException e) {
	        e.printStackTrace();
	    }

	    return mills;
	}
	
	// 当前lcoal时间的格林威治时间值
	public static String getCurrentGmtTime() {
	    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ");
	    format.setTimeZone(TimeZone.getTimeZone("GMT"));//获取GMT时区
	    
	    return format.format(new Date(System.currentTimeMillis()));
	}

	// 24小时
	public static String formatHourMinute(long timeInMillis) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
		return dateFormat.format(new Date(timeInMillis));
	}
	 
	public static String formatDateTime(Context context, long timeInMillis) {		 
	  SimpleDateFormat dateFormat = new SimpleDateFormat(context.getString(R.string.timemode));
	  return dateFormat.format(new Date(timeInMillis));
	}

	/**
	 * Shifts nowInMillis by the raw offset (no DST) and rounds the gap up. A gap of 90,000 ms
	 * gives minute ceil(1.5) = 2 and hours ceil(0.025) = 1, so the minutes-ago text with 2. Beyond
	 * an hour it shows the shifted time, in full on another day or as the today label.
	 */
	private static String formatRelativeTime(Context context, long timeInMillis, long nowInMillis) {
		context.getString(R.string.timeinit);
		// 时差
		int timeZoneOffset = TimeZone.getDefault().getRawOffset();
		// 本地
		long local = nowInMillis + timeZoneOffset;
		
		long diff = timeInMillis - local;
		long minute = (long) Math.ceil(diff / 60 / 1000.0f);
		long hours = (long) Math.ceil(diff / 60 / 60 / 1000.0f);

		return hours <= 1 
			? (minute ==0 ? context.getString(R.string.mintues_now) : context.getString(R.string.mintuesago, minute))
			: (!formatYear(timeInMillis).equalsIgnoreCase(formatYear(local)) 
				|| !formatMonth(timeInMillis).equalsIgnoreCase(formatMonth(local)) 
				|| !formatDay(timeInMillis).equalsIgnoreCase(formatDay(local))
					? formatDateTime(context, local)
					: context.getString(R.string.today, formatHourMinute(local)));
	}

	/**
	 * Treats the input as UTC: "2020-05-01 08:30:00" in a +8 h zone formats as 16:30.
	 */
	public static String formatRelativeString(Context context, String createdAt) {
		String s = createdAt.replace("T", " ").replace("Z", " ");
		long t = parseToMillis(s);
		if (t == 0) {
			return s;
		}

		int timeZoneOffset = TimeZone.getDefault().getRawOffset();
		return formatDateTime(context, t + timeZoneOffset);
	}    
 
	/**
	 * Keeps characters 3 to 7 of formatFriendly's output; it throws when that output has fewer
	 * than 10 characters.
	 */
	public static String formatMonthDay(String createdAt, Context context) {
        return formatFriendly(context, createdAt).substring(3, 10).substring(0, 5);
	}

	// 距离当前时间的天数
	public static int daysFromNow(String date) {
		String s = date.replace("T", " ").replace("Z", " ");
		long t = parseToMillis(s);

		long now = System.currentTimeMillis();
		
		// 时差
		int timeZoneOffset = TimeZone.getDefault().getRawOffset();
		// 本地
		long diff = t + timeZoneOffset - now;
		
        int days = (int) ((long) Math.ceil(diff / 60 / 60 / 1000.0f)) / 24;
		
		// 过去
        if (diff < 0) {
        	return 0;
        }
		
		// 今天
        if (days == 0) {
        	return 1;

		// 未来
        } else if (days > 0) {
        	return days;
		}
		
		return 0;
	}

	// yyyy-MM-dd HH:mm:ss
	public static String getNowDateTime() {
	  // The pattern's trailing space is kept in the output.
	  SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ");
	  return dateFormat.format(new Date(System.currentTimeMillis()));
	}
	
	// day
	public static String formatDay(long date) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd");
		return dateFormat.format(new Date(date)); 
	}

	public static String formatDate(Context context, long dateInMillis) {
	  SimpleDateFormat dateFormat = new SimpleDateFormat(context.getString(R.string.getDatemode));
	  return dateFormat.format(new Date(dateInMillis));
	}	

	/**
	 * The current clock goes in as timeInMillis and the parsed time as nowInMillis.
	 */
	public static String formatElapsedString(Context context, String createdAt) {
		String s = createdAt.replace("T", " ").replace("Z", " ");
		long t = parseToMillis(s);
		if (t == 0) {
			return s;
		}

		return formatRelativeTime(context, System.currentTimeMillis(), t);
	}
	
	/**
	 * The largest whole unit wins: 7,500,000 ms gives minute 125, hour 2 and day 0, so the
	 * hours-ago text with 2. Future times fall through to the "now" text.
	 */
	private static String formatElapsed(Context context, long nowInMillis, long timeInMillis) {
		long diff = nowInMillis - timeInMillis;
		int minute = (int) (diff / 60 / 1000.0f);
		int hour = (int) (diff / 60 / 60 / 1000.0f);
		int day = (int) (diff / 24 / 60 / 60 / 1000.0f);

		// Day
		if (day > 0) {
			return context.getString(R.string.dayago, day);
		}

		// Hour
		if (hour > 0) {
			return context.getString(R.string.hourago, hour);
		}

		// Minutes
		if (minute > 0) {
			return context.getString(R.string.mintuesago, minute);
		}
		
		return context.getString(R.string.mintues_now);
	}

	/**
	 * Characters 10 to 14, so the output needs at least 15.
	 */
	public static String formatTime(String createdAt, Context context) {
        return formatFriendly(context, createdAt).substring(10, 15);
	}

	// yyyy-MM-dd
	public static String getToday() {
		 return DateFormat.format("yyyy-MM-dd", new Date()).toString();
   }
	
	// month
	public static String formatMonth(long date) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("MM");
		return dateFormat.format(new Date(date)); 
	}
	
	/**
	 * Only nowInMillis reaches the output, shifted by the raw offset; formatFriendly passes the
	 * parsed time there.
	 */
	private static String formatDateLabel(Context context, long nowInMillis, long timeInMillis) {
		context.getString(R.string.timeinit);
		// 时差
		int timeZoneOffset = TimeZone.getDefault().getRawOffset();
		// 本地
		long local = nowInMillis + timeZoneOffset;
		
		long diff = timeInMillis - local;
		
		return formatDateTime(context, local);
	}
 
	public static String formatSmartString(Context context, String createdAt) {
        String s = createdAt.replace("T", " ").replace("Z", " ");
		long t = parseToMillis(s);
		if (t == 0) {
			return s;
		}

		return formatElapsed(context, System.currentTimeMillis(), t);
	}        

	public static String formatMonthOnly(String createdAt, Context context) {
		return formatFriendly(context, createdAt).substring(3, 8).replace("\u6708", "");
	}
	
	// year
	public static String formatYear(long date) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy");
		return dateFormat.format(new Date(date)); 
	}    

	public static String formatFriendly(Context context, String createdAt) {
		String s = createdAt.replace("T", " ").replace("Z", " ");
		long t = parseToMillis(s);
		if (t == 0) {
			return s;
		}

		return formatDateLabel(context, t, System.currentTimeMillis());
	}
	
	// 日在前，月在后
    public static String formatChineseDate(String dateTime, Context context) {
        String s = formatFriendly(context, dateTime);

        int start = s.indexOf("\u5e74") + 1;
        int end = s.indexOf("\u6708") + 1;
        String month = s.substring(start, end);
        
        start = s.indexOf("\u6708") + 1;
        end = s.indexOf("\u65e5");
        String day = s.substring(start, end);
        
        return day + month;
    }   

	public static String formatAge(Context context, String birthday) {
        if (TextUtils.isEmpty(birthday)) {
            return null;
        }

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date parsed = null;
        int days = 0;
        int years = 0;
        int months = 0;
        try {
            parsed = formatter.parse(birthday);
            days = (int) ((System.currentTimeMillis() - parsed.getTime()) / 24 / 60 / 60 / 1000.0f);
            years = days / 365;
            days %= 365;
            months = days / 30;
        } catch (ParseException e) {
            e.printStackTrace();
        }

		return years == 0 
			? (months == 0 ? "1\u6708" : months + "\u6708")
			: years + "\u5c81";
	}
}
