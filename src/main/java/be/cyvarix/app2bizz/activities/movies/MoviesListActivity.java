/*
 * Lists the stored movies whose group_id matches the intent's group id, with the title and an
 * optional thumbnail on each row. A tap hands the movie's youtube_url to whichever app handles
 * ACTION_VIEW. The query runs in recupComponents, so the list is ready before initializeComponents
 * builds the adapter.
 */
package be.cyvarix.app2bizz.activities.movies;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import be.cyvarix.app2bizz.App2biz;
import be.cyvarix.app2bizz.AppConstants;
import be.cyvarix.app2bizz.AppUtils;
import be.cyvarix.app2bizz.activities.common.base.App2BizzSherlockActivity;
import be.cyvarix.app2bizz.adapters.UniversalAdapter;
import be.cyvarix.app2bizz.dieterennews.R;
import be.cyvarix.app2bizz.model.classes.Movie;

import java.util.ArrayList;

/**
 * Movies of one movie group; a tap opens the movie's youtube_url.
 */
public class MoviesListActivity extends App2BizzSherlockActivity {

	ListView liste;
	ArrayList<Movie> movies;

	@Override
	protected int getLayoutId() {
		return R.layout.media_list_layout;
	}

	@Override
	protected void recupComponents() {
		liste = (ListView) findViewById(R.id.media_list);
		// the group id comes as an Integer
		Integer groupId = (Integer) getIntent().getSerializableExtra(getString(R.string._intent_group_id));
		// Only rows whose group_id equals this value are returned, in the order the helper gives
		// them.
		movies = App2biz.dbh.findAllBy(Movie.class, "group_id", groupId);
	}

	@Override
	protected void initializeComponents() {
		liste.setAdapter(new UniversalAdapter(this, R.layout.activity_list_row, movies) {
			@Override
			public void onViewLoaded(Object item, int position, ViewHolder holder, View convertView) {
				Movie m = (Movie) item;
				((TextView) convertView.findViewById(R.id.title)).setText(m.title);
				// Without a small_image the row's ImageView is left as it is.
				if (AppUtils.isStringValid(m.small_image))
					AppUtils.setImageViewWithUrl((ImageView) convertView.findViewById(R.id.photo_list_cell_picture), AppConstants.SERVER_URL + m.small_image);
			}
		});
		liste.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Uri.parse does not check the address, and the system chooses which app opens it.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(movies.get(position).youtube_url)));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppUtils.customizeActionBar(this, getIntent().getStringExtra(getString(R.string._intent_title)));
	}
}
