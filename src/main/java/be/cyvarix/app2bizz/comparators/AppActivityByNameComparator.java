/*
 * Orders activities by title through the shared name rule in CategoryComparator, so activities,
 * categories and regions all sort the same way.
 */
package be.cyvarix.app2bizz.comparators;

import be.cyvarix.app2bizz.model.classes.AppActivity;

import java.util.Comparator;

/**
 * Alphabetical by title, ignoring case; untitled activities last.
 */
public class AppActivityByNameComparator implements Comparator<AppActivity> {

	@Override
	public int compare(AppActivity lhs, AppActivity rhs) {
		return CategoryComparator.compareNames(lhs.title, rhs.title);
	}
}
