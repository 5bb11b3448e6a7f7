/*
 * ORMLite row for one photo or video item of an album, with its image URLs, a visibility flag and
 * its position in the album.
 */
package be.cyvarix.app2bizz.model.classes;

import be.cyvarix.app2bizz.model.DatabaseHelper;

import com.j256.ormlite.field.DatabaseField;

public class Photo extends DatabaseHelper.Model {

	private static final long serialVersionUID = -4420926188104915573L;

	@DatabaseField
	public String title, image, small_image, thumbnails_url, movie_url;
	@DatabaseField
	public Boolean visible;
	@DatabaseField
	public Integer position, album_id;
}
