/*
 * ORMLite row for one video, holding its title, YouTube URL, thumbnail and the id of its movie
 * group.
 */
package be.cyvarix.app2bizz.model.classes;

import be.cyvarix.app2bizz.model.DatabaseHelper;

import com.j256.ormlite.field.DatabaseField;

/**
 * Video of a movie group (group_id is the server id of the group).
 */
public class Movie extends DatabaseHelper.Model {

	private static final long serialVersionUID = -8035518722740915947L;

	@DatabaseField
	public String title, youtube_url, small_image;
	@DatabaseField
	public Integer group_id;
}
