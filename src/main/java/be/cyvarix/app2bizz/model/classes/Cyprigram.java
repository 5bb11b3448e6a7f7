/*
 * ORMLite row holding the full and small image of one overlay picture.
 */
package be.cyvarix.app2bizz.model.classes;

import be.cyvarix.app2bizz.model.DatabaseHelper;

import com.j256.ormlite.field.DatabaseField;

/**
 * Overlay picture put on a valve photo.
 */
public class Cyprigram extends DatabaseHelper.Model {

	private static final long serialVersionUID = -719361450392687461L;

	@DatabaseField
	public String image, small_image;
}
