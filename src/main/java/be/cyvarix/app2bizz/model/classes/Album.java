/*
 * ORMLite row for a photo album: its title, a visibility flag and the server id of its category,
 * with the id inherited from DatabaseHelper.Model.
 */
package be.cyvarix.app2bizz.model.classes;

import be.cyvarix.app2bizz.model.DatabaseHelper;

import com.j256.ormlite.field.DatabaseField;

public class Album extends DatabaseHelper.Model {

	private static final long serialVersionUID = 4477710936238141295L;

	@DatabaseField
	public String title;
	@DatabaseField
	public Boolean visible;
	/** Set from the nested "category" object; 0 when the album has none. */
	@DatabaseField
	public Integer categoryId;
}
