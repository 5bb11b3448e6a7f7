/*
 * ORMLite row for a property value: string_value, the user it belongs to and the id of the
 * UserProperty it fills.
 */
package be.cyvarix.app2bizz.model.classes;

import be.cyvarix.app2bizz.model.DatabaseHelper;

import com.j256.ormlite.field.DatabaseField;

/**
 * Value of one user property for one user.
 */
public class Property extends DatabaseHelper.Model {

	private static final long serialVersionUID = -3841164001927254690L;

	@DatabaseField
	public String string_value;
	@DatabaseField
	public Long user_id, user_property_id;
}
