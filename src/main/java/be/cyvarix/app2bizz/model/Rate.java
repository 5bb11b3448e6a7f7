/*
 * Stores one currency's exchange rate as an ORMLite row; toString prints the code, the value and
 * the inherited id, for logging.
 */
package be.cyvarix.app2bizz.model;

import com.j256.ormlite.field.DatabaseField;

/**
 * Exchange rate of one currency (name is the currency code).
 */
public class Rate extends DatabaseHelper.Model {

	private static final long serialVersionUID = 5820473119256078321L;

	@DatabaseField
	public String name;
	@DatabaseField
	public Double value;

	@Override
	public String toString() {
		return "Rate [name=" + name + ", value=" + value + ", id=" + id + "]";
	}
}
