/*
 * Holds one event record persisted through ORMLite and turns its begin or end timestamp into
 * display text. displayDate parses the server string through getDate. For all-day events it
 * returns a long date alone; otherwise it builds a from/to phrase with date and hour, taking the
 * words from string resources.
 */
package be.cyvarix.app2bizz.model.classes;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import be.cyvarix.app2bizz.dieterennews.R;
import be.cyvarix.app2bizz.model.DatabaseHelper;
import be.cyvarix.app2bizz.tools.DateUtils;

import com.j256.ormlite.field.DatabaseField;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Event extends DatabaseHelper.Model {

	private static final long serialVersionUID = -4157856694934933738L;

	@DatabaseField
	public String title, content;
	@DatabaseField
	public Boolean visible;
	@DatabaseField
	public String image, small_image;

	@DatabaseField
	public Boolean all_day;
	/**
	 * Both are kept as server-format strings and are only parsed to a Date when displayed.
	 */
	@DatabaseField
	public String begin_at, end_at;

	

	/**
	 * Parses a server timestamp, in UTC. Returns null if the text does not match.
	 */
	public Date getDate(String s) {
		return DateUtils.stringToDate(s, DateUtils.SERVER_FORMAT);
	}

	@SuppressLint("SimpleDateFormat")	
	public String displayDate(String dateString, Context ctx) {


		Log.d("DateEvent", "DateString = " + dateString);

		Date d1 = getDate(dateString);

		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"EEEE dd MMMM yyyy");
		SimpleDateFormat hourFormat = new SimpleDateFormat("HH:mm");
		
		String s="";
		// A null all_day counts as not all day.
		if (all_day != null && all_day) {
				dateFormat= new SimpleDateFormat("EEEE dd MMMM yyyy",Locale.getDefault()) ;
				s = dateFormat.format(d1);
			}else{
				// This is a reference comparison, not equals: only the very String instance held
				// in begin_at gets the "from" prefix. Any other argument, including an equal copy
				// of begin_at, gets the "to" prefix, so the branch depends on passing the field
				// itself.
				if(dateString==this.begin_at)
				s = ctx.getResources().getString(R.string.from) + " "
						+ dateFormat.format(d1) + " "
						+ ctx.getString(R.string.at) + " "
						+ hourFormat.format(d1);
				else{
					s = ctx.getResources().getString(R.string.to) + " "
							+ dateFormat.format(d1) + " "
							+ ctx.getString(R.string.at) + " "
							+ hourFormat.format(d1);
				}
			}
		
		
	return s;
	}

	@Override
	public String toString() {
		return "Event [title=" + title + ", content=" + content + ", visible="
				+ visible + ", image=" + image + ", small_image="
				+ small_image + ", all_day=" + all_day +
				", begin_at=" + begin_at + ", end_at=" + end_at + ", id=" + id
				+ ", deleted_at=" + deleted_at + ", updated_at=" + updated_at
				+ ", created_at=" + created_at + "]";
	}

}
