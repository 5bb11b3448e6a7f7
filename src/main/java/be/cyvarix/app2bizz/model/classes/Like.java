/*
 * ORMLite row for a like; post_id or photo_id names the liked item.
 */
package be.cyvarix.app2bizz.model.classes;

import be.cyvarix.app2bizz.model.DatabaseHelper;

import com.j256.ormlite.field.DatabaseField;

/**
 * Like of a post or of a photo.
 */
public class Like extends DatabaseHelper.Model {

	private static final long serialVersionUID = 2154810279643380913L;

	@DatabaseField
	public Integer post_id, photo_id;
}
