/*
 * ORMLite row for one card of a card group: its content, images, background colour and group id.
 */
package be.cyvarix.app2bizz.model.classes;

import be.cyvarix.app2bizz.model.DatabaseHelper;

import com.j256.ormlite.field.DatabaseField;

public class Card extends DatabaseHelper.Model {

	private static final long serialVersionUID = 6627459030561183725L;

	@DatabaseField
	public String content, image, small_image, background_color;
	@DatabaseField
	public Integer group_id;
}
