/*
 * Compares the created_at values with their own compareTo, reversed by swapping the operands; a
 * null on either side is decided before that call.
 */
package be.cyvarix.app2bizz.comparators;

import be.cyvarix.app2bizz.model.classes.Album;

import java.util.Comparator;

/**
 * Newest album first (created_at descending), albums without date last.
 */
public class AlbumComparator implements Comparator<Album> {

	@Override
	public int compare(Album lhs, Album rhs) {
		if (lhs.created_at == null)
			return (rhs.created_at == null) ? 0 : 1;
		if (rhs.created_at == null)
			return -1;
		return rhs.created_at.compareTo(lhs.created_at);
	}
}
