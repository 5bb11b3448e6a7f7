/*
 * Plays a list of audio files streamed from the server, one at a time, and shows their titles in a
 * list. A tap on a title calls play for that index. play drops any previous MediaPlayer, builds a
 * new one and prepares it in the background. onPrepared starts the sound, and onCompletion moves
 * on to the next title or stops after the last one. The player field is shared by every path: it
 * is null whenever nothing is loaded, and the play button reads it to decide between starting,
 * pausing and resuming.
 */
package be.cyvarix.app2bizz.activities.audio;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import be.cyvarix.app2bizz.AppConstants;
import be.cyvarix.app2bizz.AppUtils;
import be.cyvarix.app2bizz.activities.common.base.App2BizzSherlockActivity;
import be.cyvarix.app2bizz.adapters.UniversalAdapter;
import be.cyvarix.app2bizz.dieterennews.R;
import be.cyvarix.app2bizz.model.classes.Audios;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Plays the audios it gets from the server, one after the other; a tap on a title plays that one.
 */
public class PlayerActivity extends App2BizzSherlockActivity implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {

	/**
	 * Index into audios of the title last loaded; the play button restarts from here when no
	 * player exists.
	 */
	ListView liste;
	ImageView play;
	ArrayList<Audios> audios;
	/**
	 * Null whenever nothing is loaded; release always resets it so that isPlaying is never called
	 * on a released player.
	 */
	MediaPlayer player;
	int current = 0;

	@Override
	protected int getLayoutId() {
		return R.layout.audio_player_layout;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void recupComponents() {
		liste = (ListView) findViewById(R.id.media_list);
		play = (ImageView) findViewById(R.id.player_play);
		audios = (ArrayList<Audios>) getIntent().getSerializableExtra(getString(R.string._intent_liste));
	}

	@Override
	protected void initializeComponents() {
		liste.setAdapter(new UniversalAdapter(this, R.layout.activity_list_row, audios) {
			@Override
			public void onViewLoaded(Object item, int position, ViewHolder holder, View convertView) {
				((TextView) convertView.findViewById(R.id.title)).setText(((Audios) item).title);
			}
		});
		liste.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				play(position);
			}
		});
		play.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When the player is still preparing it is not yet playing, so showState sets the
				// play image; onPrepared switches it to pause once playback starts.
				if (player == null) play(current);
				else if (player.isPlaying()) player.pause();
				else player.start();
				showState();
			}
		});
	}

	private void play(int position) {
		// Releasing first means at most one MediaPlayer exists, even when a title is tapped during
		// playback.
		release();
		current = position;
		player = new MediaPlayer();
		player.setOnPreparedListener(this);
		player.setOnCompletionListener(this);
		try {
			// The stream address is the server root joined to the entry's file_path.
			player.setDataSource(AppConstants.SERVER_URL + audios.get(position).file_path);
			player.prepareAsync();
		} catch (IOException e) {
			// After a failed setDataSource the half-built player is dropped, so the next tap
			// starts again from null.
			release();
			AppUtils.showToastError(this);
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.start();
		showState();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// the next one, or back to the first when the list is over
		if (current + 1 < audios.size()) {
			// For example, with three titles and current at 1, the next is 2; when current is 2
			// the else branch runs instead.
			play(current + 1);
		} else {
			release();
			current = 0;
			showState();
		}
	}

	private void showState() {
		play.setImageResource(player != null && player.isPlaying() ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
	}

	private void release() {
		if (player != null) {
			player.release();
			player = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppUtils.customizeActionBar(this, getIntent().getStringExtra(getString(R.string._intent_title)));
	}

	@Override
	protected void onDestroy() {
		// Frees the native player so the sound does not keep playing after the screen is gone.
		release();
		super.onDestroy();
	}
}
