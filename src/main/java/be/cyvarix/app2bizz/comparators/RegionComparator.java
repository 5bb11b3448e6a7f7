/*
 * Orders regions by name using the shared rule in CategoryComparator.compareNames, so regions sort
 * like categories.
 */
package be.cyvarix.app2bizz.comparators;

import be.cyvarix.app2bizz.model.classes.Region;

import java.util.Comparator;

/**
 * Alphabetical by name, ignoring case; unnamed regions last.
 */
public class RegionComparator implements Comparator<Region> {

	@Override
	public int compare(Region lhs, Region rhs) {
		return CategoryComparator.compareNames(lhs.name, rhs.name);
	}
}
