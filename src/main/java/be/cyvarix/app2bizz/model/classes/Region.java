/*
 * ORMLite row for a region, compared by id alone.
 */
package be.cyvarix.app2bizz.model.classes;

import be.cyvarix.app2bizz.model.DatabaseHelper;

import com.j256.ormlite.field.DatabaseField;

/**
 * Region of activities ("4" stands for all regions). Two regions are equal when their ids are.
 */
public class Region extends DatabaseHelper.Model {

	private static final long serialVersionUID = 7719465328815072590L;

	@DatabaseField
	public String name;

	/**
	 * Uses only id, so that equal regions hash alike in sets and maps; two regions with null ids
	 * are equal.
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
		Region other = (Region) obj;
		return (id == null) ? other.id == null : id.equals(other.id);
	}
}
