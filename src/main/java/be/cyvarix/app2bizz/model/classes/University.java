/*
 * ORMLite row holding the name and category id of a university.
 */
package be.cyvarix.app2bizz.model.classes;

import be.cyvarix.app2bizz.model.DatabaseHelper;

import com.j256.ormlite.field.DatabaseField;

public class University extends DatabaseHelper.Model {

	private static final long serialVersionUID = -6190325127480357316L;

	@DatabaseField
	public String name;
	@DatabaseField
	public Integer category_id;
}
