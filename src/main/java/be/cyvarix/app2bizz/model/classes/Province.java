/*
 * ORMLite row holding the name of a province.
 */
package be.cyvarix.app2bizz.model.classes;

import be.cyvarix.app2bizz.model.DatabaseHelper;

import com.j256.ormlite.field.DatabaseField;

public class Province extends DatabaseHelper.Model {

	private static final long serialVersionUID = 3387016254479912113L;

	@DatabaseField
	public String name;
}
