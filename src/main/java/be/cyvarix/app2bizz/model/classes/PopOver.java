/*
 * Holds a pop-over message that Gson can fill from JSON using the @SerializedName keys and that
 * ORMLite stores as a row, with a seen flag and a count stored alongside. markAsSeen writes the
 * flag back through the shared App2biz.dbh database helper.
 */
package be.cyvarix.app2bizz.model.classes;

import be.cyvarix.app2bizz.App2biz;
import be.cyvarix.app2bizz.AppUtils;
import be.cyvarix.app2bizz.model.DatabaseHelper;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;

import java.sql.SQLException;
import java.util.Date;

public class PopOver extends DatabaseHelper.Model{
	public static final int MAXIMUM_SEEN_TIMES = 3;
	@Expose
	@DatabaseField
	@SerializedName("content")
	public String content;
	@Expose
	@DatabaseField
	@SerializedName("title")
	public String title;
	@Expose
	@DatabaseField
	@SerializedName("number_of_lines")
	public Integer numberOfLines;
	@Expose
	@DatabaseField
	@SerializedName("text_color")
	public String textColor;
	@Expose
	@DatabaseField
	@SerializedName("background_color")
	public String backgroundColor;
	@Expose
	@DatabaseField
	@SerializedName("button_text")
	public String buttonText;
	
	@Expose
	@DatabaseField
	@SerializedName("url")
	public String url;
	
	@Expose
	@DatabaseField
	@SerializedName("end_at")
	public Date endAt;
	
	@Expose
	@DatabaseField
	@SerializedName("start_at")
	public Date startAt;
	
	@Expose
	@DatabaseField
	@SerializedName("background_image")
	public String backgroundImage;
	
	@DatabaseField
	public Boolean seen;
	@DatabaseField(defaultValue="0")
	public Integer seensNumber;
	
	
	public boolean isSeen(){
		return (seen != null && seen);
	}
	
	public String getTextColor(){
		return AppUtils.safeColor(textColor);
	}
	public String getBackgroundColor(){
		return AppUtils.safeColor(backgroundColor);
	}
	
	/**
	 * Sets seen before saving, so the row written by createOrUpdate carries it. A SQLException is
	 * only printed, which leaves seen true in memory even when the row was not written.
	 */
	public void markAsSeen(){
		seen = true;
		try {
			App2biz.dbh
				.getDao(PopOver.class)
				.createOrUpdate(this);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
