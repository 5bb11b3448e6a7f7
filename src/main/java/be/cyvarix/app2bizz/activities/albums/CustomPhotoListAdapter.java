/*
 * Backs the photo list of one album page: each row shows a photo's title, an image and, for videos
 * with a thumbnail, a play overlay. The photos are copied into an array when the adapter is built,
 * so later changes to the caller's list don't reach the rows.
 */
package be.cyvarix.app2bizz.activities.albums;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import be.cyvarix.app2bizz.AppConstants;
import be.cyvarix.app2bizz.AppUtils;
import be.cyvarix.app2bizz.dieterennews.R;
import be.cyvarix.app2bizz.model.classes.Photo;

import java.util.List;

import org.holoeverywhere.widget.LinearLayout;

public class CustomPhotoListAdapter extends BaseAdapter{
	
	private final AlbumActivity albumActivity;
	
	Object [] objects;
	
	/**
	 * An empty list gives a count of zero and no rows.
	 */
	public CustomPhotoListAdapter(AlbumActivity mContext, List<Photo> objects) {
		this.albumActivity = mContext;		
		this.objects = new Object[objects.size()];
		objects.toArray(this.objects);
	}

	@Override
	public int getCount() {
		return objects.length;
	}

	@Override
	public Object getItem(int position) {
		return objects[position];
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v;
		// Rows are recycled, so each child view's visibility is set in both branches below rather
		// than left from an earlier photo.
		if(convertView == null){
			v = albumActivity.getLayoutInflater().inflate(R.layout.photo_list_cell,
					null);
		}else{
			v = convertView;
		}

		Photo p = (Photo) objects[position];
		
		TextView title = (TextView) v.findViewById(R.id.photo_list_cell_title);
		if (p.title != null){
			title.setText(p.title);
			title.setVisibility(View.VISIBLE);
		}
			
		else
			title.setVisibility(View.GONE);
				
		ImageView image = (ImageView) v.findViewById(R.id.photo_list_cell_picture);
		// small_image is a path appended to the server URL.
		if(p.small_image != null)
			AppUtils.setImageViewWithUrl(image, AppConstants.SERVER_URL + p.small_image);
		
		LinearLayout playIcon = (LinearLayout) v.findViewById(R.id.photo_list_cell_play_overlay);
		// A video with a thumbnail requests its thumbnail after the small image, into the same
		// ImageView. INVISIBLE hides the overlay but keeps its space in the layout.
		if(p.movie_url != null && p.thumbnails_url != null){
			AppUtils.setImageViewWithUrl(image, p.thumbnails_url);
			playIcon.setVisibility(View.VISIBLE);
		}else{
			playIcon.setVisibility(View.INVISIBLE);
		}
		
		// Gray placeholder when no image source was set above.
		if(p.small_image == null && (p.thumbnails_url == null || p.movie_url == null)){
			image.setBackgroundColor(Color.LTGRAY);
			image.setImageDrawable(new ColorDrawable(Color.LTGRAY));
		}
			

		return v;
	}
}
