/*
 * Orders activities by begin_at, breaking ties with end_at; empty and null strings both count as
 * missing.
 */
package be.cyvarix.app2bizz.comparators;

import be.cyvarix.app2bizz.model.classes.AppActivity;

import java.util.Comparator;

/**
 * By begin date, earliest first, then by end date; missing dates last. The server dates
 * ("yyyy-MM-dd'T'HH:mm:ss'Z'") sort as text.
 */
public class AppActivityByDateComparator implements Comparator<AppActivity> {

	@Override
	public int compare(AppActivity lhs, AppActivity rhs) {
		int c = compareDates(lhs.begin_at, rhs.begin_at);
		return (c != 0) ? c : compareDates(lhs.end_at, rhs.end_at);
	}

	private static int compareDates(String a, String b) {
		boolean noA = (a == null || a.length() == 0), noB = (b == null || b.length() == 0);
		// Two missing values tie; one missing value sorts after the present one, e.g.
		// compareDates(null, "x") returns 1.
		if (noA || noB)
			return (noA == noB) ? 0 : (noA ? 1 : -1);
		// Plain String order, so two values compare like times only if both use the same
		// fixed-width layout.
		return a.compareTo(b);
	}
}
