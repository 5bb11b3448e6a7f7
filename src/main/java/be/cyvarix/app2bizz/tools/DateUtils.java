/*
 * Turns between Date and the server's UTC text and phrases a past date in French as a time
 * elapsed. getDurationString parses with stringToDate and measures against the current time.
 */
package be.cyvarix.app2bizz.tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.Period;

/**
 * Dates of the server ("yyyy-MM-dd'T'HH:mm:ss'Z'"), in UTC.
 */
public class DateUtils {

	public static final String SERVER_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";

	/**
	 * The date in the pattern, read in UTC; null when it does not match.
	 */
	public static Date stringToDate(String date, String pattern) {
		if (date == null) return null;
		try {
			SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.getDefault());
			// The trailing 'Z' is a literal in the pattern, so without this zone the time would be
			// read in the device's zone.
			f.setTimeZone(TimeZone.getTimeZone("UTC"));
			return f.parse(date);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * The date as the server writes it, in UTC, so that it compares with the stored dates as text.
	 */
	public static String dateToString(Date date) {
		// Locale.US keeps ASCII digits whatever the device locale, so the text matches the
		// server's.
		SimpleDateFormat f = new SimpleDateFormat(SERVER_FORMAT, Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(date);
	}

	/**
	 * How long ago the server date was ("il y a 3 heures"). The date is read in UTC.
	 */
	public static String getDurationString(String date) {
		Date d = stringToDate(date, SERVER_FORMAT);
		if (d == null) return "";
		// The period is split into years, months, weeks, days, hours and minutes, and only the
		// largest non-zero unit is shown.
		Period p = new Period(new DateTime(d), new DateTime());
		if (p.getYears() > 0) return "il y a " + p.getYears() + (p.getYears() > 1 ? " ans" : " an");
		if (p.getMonths() > 0) return "il y a " + p.getMonths() + " mois";
		// Weeks are a separate field of the period, so they are folded back into days: 10 days is
		// 1 week plus 3 days, shown as "il y a 10 jours".
		int days = p.getWeeks() * 7 + p.getDays();
		if (days > 0) return "il y a " + days + (days > 1 ? " jours" : " jour");
		if (p.getHours() > 0) return "il y a " + p.getHours() + (p.getHours() > 1 ? " heures" : " heure");
		// A future date gives negative fields, fails every check above and ends here as "il y a 0
		// min".
		return "il y a " + Math.max(p.getMinutes(), 0) + " min";
	}
}
