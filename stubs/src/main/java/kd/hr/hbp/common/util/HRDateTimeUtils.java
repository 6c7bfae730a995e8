// Stand-in for the host platform: the HR date helpers (system max date, today, month arithmetic, formatting).
package kd.hr.hbp.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class HRDateTimeUtils {

    public static Date getSysMaxDate() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2999, Calendar.DECEMBER, 31, 0, 0, 0);
        return c.getTime();
    }

    public static Date getNowDate() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    public static Date getNowDateTime() {
        return new Date();
    }

    public static Date addMonth(Date date, int months) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(Calendar.MONTH, months);
        return c.getTime();
    }

    public static boolean dayEquals(Date a, Date b) {
        return format(a).equals(format(b));
    }

    public static String format(Date date) {
        return new SimpleDateFormat(DatePattern.YYYY_MM_DD).format(date);
    }

    public static int getYear(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c.get(Calendar.YEAR);
    }

    public static boolean isBeforeNow(Date date) {
        return date.before(new Date());
    }

    /** Reads "yyyy-MM-dd HH:mm:ss" (a stored date's text) or "yyyy-MM-dd". */
    public static Date parseDate(String text) throws ParseException {
        String pattern = text != null && text.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : DatePattern.YYYY_MM_DD;
        return DateUtils.parseDate(text, pattern);
    }
}
