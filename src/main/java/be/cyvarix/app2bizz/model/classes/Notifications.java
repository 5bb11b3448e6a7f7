/*
 * ORMLite row for a notification, holding a title, a URL and the read flag kept on the device.
 */
package be.cyvarix.app2bizz.model.classes;

import be.cyvarix.app2bizz.model.DatabaseHelper;

import com.j256.ormlite.field.DatabaseField;

public class Notifications extends DatabaseHelper.Model {

	private static final long serialVersionUID = 7312089864271550612L;

	@DatabaseField
	public String title, url;
	/** Local read state: null counts as unseen. */
	@DatabaseField
	public Boolean seen;
}
