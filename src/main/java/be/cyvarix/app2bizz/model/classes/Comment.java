/*
 * ORMLite row for a comment; post_id or photo_id names the item it belongs to.
 */
package be.cyvarix.app2bizz.model.classes;

import be.cyvarix.app2bizz.model.DatabaseHelper;

import com.j256.ormlite.field.DatabaseField;

/**
 * Comment on a post or on a photo.
 */
public class Comment extends DatabaseHelper.Model {

	private static final long serialVersionUID = -5316170388622508830L;

	@DatabaseField
	public String content;
	@DatabaseField
	public Integer post_id, photo_id;
}
