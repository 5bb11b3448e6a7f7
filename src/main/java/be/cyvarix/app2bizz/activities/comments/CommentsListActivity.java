/*
 * Lists the comments passed as a serialized extra, one row per comment. Each row shows the comment
 * text and, through DateUtils.getDurationString, the time elapsed since created_at.
 */
package be.cyvarix.app2bizz.activities.comments;

import android.view.View;
import android.widget.TextView;

import be.cyvarix.app2bizz.AppUtils;
import be.cyvarix.app2bizz.activities.common.base.App2BizzSherlockActivity;
import be.cyvarix.app2bizz.adapters.UniversalAdapter;
import be.cyvarix.app2bizz.dieterennews.R;
import be.cyvarix.app2bizz.model.classes.Comment;
import be.cyvarix.app2bizz.tools.DateUtils;

import java.util.ArrayList;

import org.holoeverywhere.widget.ListView;

/**
 * The comments of _intent_liste, each with how long ago it was written.
 */
public class CommentsListActivity extends App2BizzSherlockActivity {

	private ListView liste;

	@Override
	protected int getLayoutId() {
		return R.layout.comments_list_layout;
	}

	@Override
	protected void recupComponents() {
		liste = (ListView) findViewById(R.id.comments_liste);
	}

	@Override
	protected void initializeComponents() {
		// The list is read as a wildcard list and each item is cast to Comment when it is bound,
		// so every element of the extra must be a Comment.
		ArrayList<?> comments = (ArrayList<?>) getIntent().getSerializableExtra(getString(R.string._intent_liste));
		liste.setAdapter(new UniversalAdapter(this, R.layout.comment_cell, comments) {
			@Override
			public void onViewLoaded(Object item, int position, ViewHolder holder, View v) {
				Comment c = (Comment) item;
				((TextView) v.findViewById(R.id.comment_cell_content)).setText(c.content);
				((TextView) v.findViewById(R.id.comment_cell_date)).setText(DateUtils.getDurationString(c.created_at));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppUtils.customizeActionBar(this, getString(R.string.comments));
	}
}
