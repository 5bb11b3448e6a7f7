/*
 * ORMLite row for a category, compared by id alone.
 */
package be.cyvarix.app2bizz.model.classes;

import be.cyvarix.app2bizz.model.DatabaseHelper;

import com.j256.ormlite.field.DatabaseField;

/**
 * Category of albums, activities, places, subjects... Two categories are equal when their ids are.
 */
public class Category extends DatabaseHelper.Model {

	private static final long serialVersionUID = -3020578364929163218L;

	@DatabaseField
	public String name, small_image;

	/**
	 * Hashes only id, to match equals, so copies of the same server row count once in a set or as
	 * a map key; two categories with null ids are equal.
	 */
	@Override
	public int hashCode() {
		return (id == null) ? 0 : id.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		Category other = (Category) obj;
		return (id == null) ? other.id == null : id.equals(other.id);
	}
}
