/*
 * Holds one dashboard icon record mapped to columns by ORMLite, covering layout, linked target,
 * per-density image fields and weather fields, plus a completeness check on the weather fields.
 */
package be.cyvarix.app2bizz.model.classes;

import be.cyvarix.app2bizz.model.DatabaseHelper;

import com.j256.ormlite.field.DatabaseField;

public class Icon extends DatabaseHelper.Model {

	private static final long serialVersionUID = -7827829524639219054L;

	@DatabaseField
	public Integer position, line_size, col_size, functionality_id,
			recordable_id;
	@DatabaseField
	public String name, recordable_type, background_color, url ;
	@DatabaseField
	public Boolean visible, show_functionality_in_dashboard, fullscreen_child;

	@DatabaseField
	public String image, background_image, weather_image_url, time_zone_string, place_name, count_down,background_image_hdpi,
			background_image_xhdpi, background_image_ldpi, background_image_mdpi,
			background_image_xxhdpi, background_image_xxhdpi_tablet;
	
	/**
	 * Nullable Double; isWeatherValid treats null as missing weather data.
	 */
	@DatabaseField
	public Double weather_temperature;
	
	@DatabaseField
	public Integer parent_id;
	
	@DatabaseField
	public String image_ldpi, image_mdpi, image_hdpi, image_xhdpi,
			image_xxhdpi, image_xxhdpi_tablet,currency1,currency2;

	
	@Override
	public String toString() {
		return "Icon [position=" + position + ", name=" + name
				+ ", line_size=" + line_size + ", col_size=" + col_size
				+ ", recordable_id=" + recordable_id + ", recordable_type="
				+ recordable_type + ", background_color=" + background_color
				+ ", visible=" + visible + ", image=" + image
				+ ", background_image=" + background_image
				+ ", functionality_id=" + functionality_id + ", url=" + url
				+ ", id=" + id + ", deleted_at=" + deleted_at + ", updated_at="
				+ updated_at + ", created_at=" + created_at + 
				"countDown = "+count_down+"]";
				
	}

	
	
	/**
	 * Returns true only when weather_temperature is non-null and place_name and time_zone_string
	 * are both non-null and non-empty. For example, a temperature of 12.5 with place_name ""
	 * returns false. The temperature value itself, including 0.0, is not range checked.
	 */
	public boolean isWeatherValid(){
		if(weather_temperature == null || place_name == null || place_name.equals("") || time_zone_string == null || time_zone_string.equals("")){
			return false;
		}
		return true;
	}
	
	
}
