/*
 * ORMLite row for one activity offer, with its texts, dates kept as server strings, flags and
 * coordinates.
 */
package be.cyvarix.app2bizz.model.classes;

import be.cyvarix.app2bizz.model.DatabaseHelper;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.util.ArrayList;

/**
 * Activity (offer) with its dates, place and the server ids of its categories, provinces and regions.
 */
public class AppActivity extends DatabaseHelper.Model {

	private static final long serialVersionUID = -1824606391547282113L;

	@DatabaseField
	public String title, subtitle, slider_title, image, content, privilege_text, privilege_resume, free_text;
	@DatabaseField
	public String begin_at, end_at;
	@DatabaseField
	public Boolean visible, featured, original;
	@DatabaseField
	public Double latitude, longitude;

	/**
	 * Stored with DataType.SERIALIZABLE, so each list sits in one column as serialized bytes and
	 * is read back whole; SQL cannot filter on the single ids.
	 */
	@DatabaseField(dataType = DataType.SERIALIZABLE)
	public ArrayList<Integer> categorie_ids, province_ids, region_ids;
}
