/*
 * ORMLite row holding the title of one quiz answer; the id comes from DatabaseHelper.Model.
 */
package be.cyvarix.app2bizz.model.classes;

import be.cyvarix.app2bizz.model.DatabaseHelper;

import com.j256.ormlite.field.DatabaseField;

public class Answer extends DatabaseHelper.Model {

	private static final long serialVersionUID = -2443891620987130584L;

	@DatabaseField
	public String title;
}
