/*
 * ORMLite row for one quiz question, holding the question text, its explanation, images, position
 * in the group and its answer ids as one serialized list.
 */
package be.cyvarix.app2bizz.model.classes;

import be.cyvarix.app2bizz.model.DatabaseHelper;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.util.ArrayList;

/**
 * One question of a quiz group. answer_type: 1 = yes/no, 2 = multiple choice among answer_ids.
 */
public class Quizz extends DatabaseHelper.Model {

	private static final long serialVersionUID = 6354418820136519276L;

	@DatabaseField
	public String content, why, image, small_image, background_color;
	@DatabaseField
	public Boolean visible;
	@DatabaseField
	public Integer position, answer_type, group_id, response_id;

	@DatabaseField(dataType = DataType.SERIALIZABLE)
	public ArrayList<Integer> answer_ids;

	/**
	 * Gives answer_type as stored, which may be null; callers comparing it with an int must check
	 * for null first.
	 */
	public Integer getAnswerType() {
		return answer_type;
	}
}
