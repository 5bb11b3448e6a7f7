/*
 * ORMLite row for a group of contacts, with its name and a sort index.
 */
package be.cyvarix.app2bizz.model.classes;

import be.cyvarix.app2bizz.model.DatabaseHelper;

import com.j256.ormlite.field.DatabaseField;

/**
 * Group of contacts (server "groups").
 */
public class UserGroup extends DatabaseHelper.Model {

	private static final long serialVersionUID = -6607237514094328812L;

	@DatabaseField
	public String name;
	@DatabaseField
	public Integer index;
}
