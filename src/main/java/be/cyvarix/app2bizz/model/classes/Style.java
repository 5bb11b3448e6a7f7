/*
 * Holds the app's look-and-feel settings as string columns mapped by ORMLite. These cover
 * colour-named fields, a navigation bar icon and a default news image. It also stores base
 * background images with density and tablet variants, featured-post colours and a listing flag.
 * toString prints a subset for debugging.
 */
package be.cyvarix.app2bizz.model.classes;

import be.cyvarix.app2bizz.model.DatabaseHelper;

import com.j256.ormlite.field.DatabaseField;

public class Style extends DatabaseHelper.Model {

	private static final long serialVersionUID = -4593171457087215845L;

	/**
	 * All colour values are plain Strings, and nothing in this class checks their format.
	 */
	@DatabaseField
	public String background_start_color, background_end_color,
			dashboard_icon_text_color, navigation_bar_title_text_color,
			list_text_color, subject_categoires_tab_selected_start_color,
			subject_categoires_tab_selected_end_color,
			subject_categoires_tab_start_color, navigation_bar_icon,
			subject_categoires_tab_end_color,quiz_arrow_color, dashboard_background_start_color, dashboard_background_end_color, news_default_image;

	
	/**
	 * Each background image exists as a base field plus per-density and per-tablet variants, and
	 * every one is a separate nullable column.
	 */
	@DatabaseField
	public String dashboard_background_image, controller_background_image, controller_background_image_xxhdpi, controller_background_image_xhdpi, 
				controller_background_image_mdpi, controller_background_image_xxhdpi_tablet, controller_background_image_ldpi,
				controller_background_image_hdpi, controller_background_image_xhdpi_tablet, controller_background_image_ldpi_tablet, controller_background_image_mdpi_tablet,
				controller_background_image_hdpi_tablet, dashboard_background_image_hdpi, dashboard_background_image_xhdpi,dashboard_background_image_hdpi_tablet,
				dashboard_background_image_mdpi, dashboard_background_image_xhdpi_tablet, dashboard_background_image_xxhdpi, dashboard_background_image_ldpi, 
				dashboard_background_image_ldpi_tablet, dashboard_background_image_xxhdpi_tablet, dashboard_background_image_mdpi_tablet;

	@DatabaseField
	public String featured_post_background_color;
	
	@DatabaseField
	public String featured_post_text_color;
	
	/**
	 * Boolean wrapper, so the value may be null, and callers must handle null separately from
	 * false.
	 */
	@DatabaseField
	public Boolean simple_posts_listing;
	

	/**
	 * Lists only some of the fields: the tab, text and gradient colours, quiz_arrow_color,
	 * navigation_bar_icon, updated_at and the two base background images. It leaves out the
	 * density variants, the dashboard background colours, news_default_image, the featured-post
	 * fields and simple_posts_listing.
	 */
	@Override
	public String toString() {
		return "Style [background_start_color=" + background_start_color
				+ ", background_end_color=" + background_end_color
				+ ", dashboard_icon_text_color="
				+ dashboard_icon_text_color
				+ ", navigation_bar_title_text_color="
				+ navigation_bar_title_text_color + ", list_text_color="
				+ list_text_color + ", updated_at=" + updated_at
				+ ", subject_categoires_tab_selected_start_color="
				+ subject_categoires_tab_selected_start_color
				+ ", subject_categoires_tab_selected_end_color="
				+ subject_categoires_tab_selected_end_color
				+ ", subject_categoires_tab_start_color="
				+ subject_categoires_tab_start_color
				+ ", subject_categoires_tab_end_color="
				+ subject_categoires_tab_end_color+", quiz_arrow_color="+quiz_arrow_color + ", navigation_bar_icon="+ navigation_bar_icon +", dashboard_background_image="
						+dashboard_background_image + ", controller_background_image="+controller_background_image + 
						"]";
	}

}
