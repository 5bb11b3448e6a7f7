/*
 * ORMLite row defining one extra contact field: its label, display group and position.
 */
package be.cyvarix.app2bizz.model.classes;

import be.cyvarix.app2bizz.model.DatabaseHelper;

import com.j256.ormlite.field.DatabaseField;

/**
 * Definition of an extra contact field, shown grouped by group and sorted by position.
 */
public class UserProperty extends DatabaseHelper.Model {

	private static final long serialVersionUID = 1249638520784467911L;

	@DatabaseField
	public String property_name;
	@DatabaseField
	public Integer group, position;
}
