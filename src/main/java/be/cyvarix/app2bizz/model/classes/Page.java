/*
 * ORMLite row for a content page: title, content, background colour, flags and category id.
 */
package be.cyvarix.app2bizz.model.classes;

import be.cyvarix.app2bizz.model.DatabaseHelper;

import com.j256.ormlite.field.DatabaseField;

public class Page extends DatabaseHelper.Model {

	private static final long serialVersionUID = 2093847465106530171L;

	@DatabaseField
	public String title, content, background_color;
	@DatabaseField
	public Boolean visible, is_shared;
	@DatabaseField
	public Integer category_id;
}
