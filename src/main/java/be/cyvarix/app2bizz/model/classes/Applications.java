/*
 * Holds one application-settings record as public fields that ORMLite maps to table columns
 * through @DatabaseField, with the shared base fields coming from DatabaseHelper.Model. Value
 * equality and hashing are built by hand over eleven of these fields, and toString gives a short
 * debug string. Three sorting values sit alongside the fields as plain int constants.
 */
package be.cyvarix.app2bizz.model.classes;

import be.cyvarix.app2bizz.model.DatabaseHelper;

import com.j256.ormlite.field.DatabaseField;

public class Applications extends DatabaseHelper.Model {

	private static final long serialVersionUID = -7866478227214017002L;
	
	/**
	 * datebase fields
	 */
	@DatabaseField
	public Boolean need_login;
	@DatabaseField
	public String name, identifier, analytics_id;
	@DatabaseField
	public Boolean activate_comments;
	
	@DatabaseField
	public String 
	email_sharing_text, twitter_sharing_text, facebook_sharing_text, android_push_app, valve_explanation;
	@DatabaseField
	public Boolean auto_slide, show_posts_in_dashboard;
	/**
	 * These two Integers and show_posts_in_dashboard are persisted but left out of equals and
	 * hashCode, so two records that differ only in them compare equal.
	 */
	@DatabaseField
	public Integer univerisity_sort_by, dashboard_height;
	
	
	public final static int 
	SORT_BY_DATE_ASC= 0,
	SORT_BY_DATE_DESC = 1,
	SORT_BY_NAME = 2;	
	/**
	 * equals and hash code 
	 */
	@Override
	public int hashCode() {
		// Uses the usual 31-multiplier fold: each field multiplies the running value by 31 and
		// adds its own hash, or 0 when null. For example, with activate_comments null the first
		// step gives 31 * 1 + 0 = 31. Int overflow on later steps simply wraps.
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((activate_comments == null) ? 0 : activate_comments.hashCode());
		result = prime * result
				+ ((analytics_id == null) ? 0 : analytics_id.hashCode());
		result = prime * result
				+ ((android_push_app == null) ? 0 : android_push_app.hashCode());
		result = prime
				* result
				+ ((email_sharing_text == null) ? 0 : email_sharing_text
						.hashCode());
		result = prime
				* result
				+ ((facebook_sharing_text == null) ? 0 : facebook_sharing_text
						.hashCode());
		result = prime * result
				+ ((identifier == null) ? 0 : identifier.hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result
				+ ((need_login == null) ? 0 : need_login.hashCode());
		result = prime
				* result
				+ ((twitter_sharing_text == null) ? 0 : twitter_sharing_text
						.hashCode());
		result = prime * result + ((auto_slide == null) ? 0 : auto_slide.hashCode());
		result = prime * result + ((valve_explanation == null) ? 0 : valve_explanation.hashCode());
		return result;
	}

	/**
	 * Compares the same eleven fields that hashCode folds in, and that match must hold so equal
	 * objects hash equally; a field added to one method needs adding to the other. Because it uses
	 * getClass rather than instanceof, a subclass instance never equals a plain Applications.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Applications other = (Applications) obj;
		// Each block treats two nulls as equal and a null against a non-null as different, then
		// falls back to the field's own equals.
		if (activate_comments == null) {
			if (other.activate_comments != null)
				return false;
		} else if (!activate_comments.equals(other.activate_comments))
			return false;
		if (analytics_id == null) {
			if (other.analytics_id != null)
				return false;
		} else if (!analytics_id.equals(other.analytics_id))
			return false;
		if (android_push_app == null) {
			if (other.android_push_app != null)
				return false;
		} else if (!android_push_app.equals(other.android_push_app))
			return false;
		if (email_sharing_text == null) {
			if (other.email_sharing_text != null)
				return false;
		} else if (!email_sharing_text.equals(other.email_sharing_text))
			return false;
		if (facebook_sharing_text == null) {
			if (other.facebook_sharing_text != null)
				return false;
		} else if (!facebook_sharing_text.equals(other.facebook_sharing_text))
			return false;
		if (identifier == null) {
			if (other.identifier != null)
				return false;
		} else if (!identifier.equals(other.identifier))
			return false;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		if (need_login == null) {
			if (other.need_login != null)
				return false;
		} else if (!need_login.equals(other.need_login))
			return false;
		if (twitter_sharing_text == null) {
			if (other.twitter_sharing_text != null)
				return false;
		} else if (!twitter_sharing_text.equals(other.twitter_sharing_text))
			return false;
		if (valve_explanation == null) {
			if (other.valve_explanation != null)
				return false;
		} else if (!valve_explanation.equals(other.valve_explanation))
			return false;
		if (auto_slide == null) {
			if (other.auto_slide != null)
				return false;
		} else if (!auto_slide.equals(other.auto_slide))
			return false;
		return true;
	}



	@Override
	public String toString() {
		return "Applications [need_login=" + need_login + ", name=" + name
				+ ", identifier=" + identifier + ", analytics_id="
				+ analytics_id + ", activate_comments=" + activate_comments
				+ ", email_sharing_text=" + email_sharing_text
				+ ", twitter_sharing_text=" + twitter_sharing_text
				+ ", facebook_sharing_text=" + facebook_sharing_text
				+ ", android_push_app=" + android_push_app + ",";
	}
}
