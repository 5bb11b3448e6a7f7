/*
 * ORMLite row holding the name of a package of functionalities.
 */
package be.cyvarix.app2bizz.model.classes;

import be.cyvarix.app2bizz.model.DatabaseHelper;

import com.j256.ormlite.field.DatabaseField;

/**
 * Package of functionalities. Always written fully qualified because of java.lang.Package.
 */
public class Package extends DatabaseHelper.Model {

	private static final long serialVersionUID = 8141733296570162844L;

	@DatabaseField
	public String name;
}
