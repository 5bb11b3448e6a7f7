/*
 * ORMLite row for a downloadable document: title, file type, server path, flags and category id.
 */
package be.cyvarix.app2bizz.model.classes;

import be.cyvarix.app2bizz.model.DatabaseHelper;

import com.j256.ormlite.field.DatabaseField;

public class Document extends DatabaseHelper.Model {

	private static final long serialVersionUID = -1198436902153478720L;

	@DatabaseField
	public String title, document_type, file_path;
	@DatabaseField
	public Boolean visible, is_shared;
	@DatabaseField
	public Integer category_id;
}
