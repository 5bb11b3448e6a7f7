/*
 * ORMLite row for a place of a category, with its address, contact details and coordinates.
 * displayAddress builds the postal text from the three address fields.
 */
package be.cyvarix.app2bizz.model.classes;

import be.cyvarix.app2bizz.model.DatabaseHelper;

import com.j256.ormlite.field.DatabaseField;

/**
 * A place with its address and contact details. distance (metres from the user) is computed on the
 * device and stored with the place.
 */
public class Place extends DatabaseHelper.Model {

	private static final long serialVersionUID = 8845307524690617390L;

	@DatabaseField
	public String title, segment, content, small_image;
	@DatabaseField
	public String address, zip_code, city;
	@DatabaseField
	public String email, phone_number, fax, firstname, lastname, website;
	@DatabaseField
	public Double latitude, longitude;
	@DatabaseField
	public Float distance;
	@DatabaseField
	public Integer category_id;

	/** Street, then zip code and city on a second line; missing parts are left out. */
	public String displayAddress() {
		// Zip code and city are joined by a space and trimmed, so a missing half leaves no stray
		// space: zip "1000" with a null city gives "1000".
		String town = ((zip_code != null ? zip_code : "") + " " + (city != null ? city : "")).trim();
		String s = address != null ? address.trim() : "";
		// The line break is added only when both parts have text: address "Rue X" with town "1000
		// Brussels" gives "Rue X\n1000 Brussels", while an empty address gives "1000 Brussels"
		// alone.
		if (s.length() > 0 && town.length() > 0)
			s += "\n";
		return s + town;
	}

	@Override
	public String toString() {
		return "Place [title=" + title + ", category_id=" + category_id + ", latitude=" + latitude
				+ ", longitude=" + longitude + ", distance=" + distance + ", id=" + id + "]";
	}
}
