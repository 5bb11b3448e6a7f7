/*
 * ORMLite row for a group of any kind, with a name and a category id.
 */
package be.cyvarix.app2bizz.model.classes;

import be.cyvarix.app2bizz.model.DatabaseHelper;

import com.j256.ormlite.field.DatabaseField;

/**
 * Audio, card, movie and quiz groups share this table.
 */
public class Group extends DatabaseHelper.Model {

	private static final long serialVersionUID = 5559071412043921730L;

	/** 1 audio, 2 card, 3 movie, 5 quiz; the id is "<type> <server id>". */
	@DatabaseField
	public Integer type, category_id;
	@DatabaseField
	public String name;
}
