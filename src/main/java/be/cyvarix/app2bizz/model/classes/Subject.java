/*
 * ORMLite row for a training subject that also decides its own sort order. compareTo reads the
 * app-wide sort setting on every call.
 */
package be.cyvarix.app2bizz.model.classes;

import be.cyvarix.app2bizz.App2biz;
import be.cyvarix.app2bizz.model.DatabaseHelper;

import com.j256.ormlite.field.DatabaseField;

/**
 * Training subject. The *_id fields are the server ids of its category, groups, university, page and
 * document (0 when absent). Subjects sort as the app settings say (Applications.univerisity_sort_by).
 */
public class Subject extends DatabaseHelper.Model implements Comparable<Subject> {

	private static final long serialVersionUID = -6448163090170337585L;

	@DatabaseField
	public String name, content, image;
	@DatabaseField
	public Integer duration;
	@DatabaseField
	public Integer category_id, audio_group_id, movie_group_id, card_group_id, quizz_group_id,
			university_id, page_id, document_id;

	@Override
	public int compareTo(Subject another) {
		// With no app loaded, or no setting, subjects fall through to ascending created_at; the
		// setting must not change during a sort, or the order is inconsistent.
		Integer sortBy = (App2biz.app != null) ? App2biz.app.univerisity_sort_by : null;
		if (sortBy != null && sortBy == Applications.SORT_BY_NAME)
			return compare(name, another.name);
		// The arguments are swapped to sort newest first; this also puts subjects with no date
		// first instead of last.
		if (sortBy != null && sortBy == Applications.SORT_BY_DATE_DESC)
			return compare(another.created_at, created_at);
		return compare(created_at, another.created_at);
	}

	/** Nulls last. */
	private static int compare(String a, String b) {
		if (a == null)
			return (b == null) ? 0 : 1;
		if (b == null)
			return -1;
		// Dates in the server format have fixed-width fields, so comparing them as text gives
		// chronological order.
		return a.compareToIgnoreCase(b);
	}
}
