/*
 * Orders categories by name. compareNames is package-visible so the other name comparators in this
 * package reuse the same rule.
 */
package be.cyvarix.app2bizz.comparators;

import be.cyvarix.app2bizz.model.classes.Category;

import java.util.Comparator;

/**
 * Alphabetical by name, ignoring case; unnamed categories last.
 */
public class CategoryComparator implements Comparator<Category> {

	@Override
	public int compare(Category lhs, Category rhs) {
		return compareNames(lhs.name, rhs.name);
	}

	static int compareNames(String a, String b) {
		if (a == null)
			return (b == null) ? 0 : 1;
		if (b == null)
			return -1;
		// Case is ignored here, so "apple" and "Apple" compare equal.
		return a.compareToIgnoreCase(b);
	}
}
