/*
 * ORMLite row for a contact, holding the profile, phone numbers and comments, a show_email flag, a
 * sort index and the id of its user group.
 */
package be.cyvarix.app2bizz.model.classes;

import be.cyvarix.app2bizz.model.DatabaseHelper;

import com.j256.ormlite.field.DatabaseField;

/**
 * A user of the app (server "users"). fullName is "lastname firstname", set by the parser.
 */
public class Contact extends DatabaseHelper.Model {

	private static final long serialVersionUID = -5905637113180946437L;

	@DatabaseField
	public String firstname, lastname, fullName, function, sector, image, small_image;
	@DatabaseField
	public String email, mobile_phone, office_phone, private_phone, birthday, motto_in_life, comment,
			html_comment;
	@DatabaseField
	public Boolean show_email;
	@DatabaseField
	public Integer index;
	@DatabaseField
	public Long group_id;

	/**
	 * Shows only the fields that identify the row and its sync state, for logging; deleted_at and
	 * updated_at come from DatabaseHelper.Model.
	 */
	@Override
	public String toString() {
		return "Contact [fullName=" + fullName + ", email=" + email + ", group_id=" + group_id
				+ ", id=" + id + ", deleted_at=" + deleted_at + ", updated_at=" + updated_at + "]";
	}
}
