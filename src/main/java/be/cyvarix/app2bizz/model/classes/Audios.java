/*
 * ORMLite row with the title and file path of one audio, linked to its group by a plain integer
 * and not by a foreign key.
 */
package be.cyvarix.app2bizz.model.classes;

import be.cyvarix.app2bizz.model.DatabaseHelper;

import com.j256.ormlite.field.DatabaseField;

/**
 * Audio file of an audio group (group_id is the server id of the group).
 */
public class Audios extends DatabaseHelper.Model {

	private static final long serialVersionUID = 4727361948375517264L;

	@DatabaseField
	public String title, file_path;
	@DatabaseField
	public Integer group_id;
}
