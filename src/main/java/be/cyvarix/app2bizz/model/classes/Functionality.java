/*
 * ORMLite row for a functionality, holding its name, app and package ids, and its category ids as
 * one serialized list column.
 */
package be.cyvarix.app2bizz.model.classes;

import be.cyvarix.app2bizz.model.DatabaseHelper;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.util.ArrayList;

public class Functionality extends DatabaseHelper.Model {

	private static final long serialVersionUID = 1506921849837704465L;

	@DatabaseField
	public String name;
	@DatabaseField
	public Integer app_id, package_id;
	@DatabaseField(dataType = DataType.SERIALIZABLE)
	public ArrayList<Integer> categorie_ids;
}
