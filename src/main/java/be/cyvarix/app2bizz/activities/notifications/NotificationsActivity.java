/*
 * Shows the stored notifications in a list and marks them seen, either one at a time when a row is
 * opened or all at once from the action bar. recupComponents finds the views and loads the list
 * through createOrUpdateAdapter, and initializeComponents then wires the row click. Each seen flag
 * is saved through the notifications DAO while the shared mNotifications list shrinks with it.
 * When the list is null or empty, the screen finishes both on loading and on every resume.
 */
package be.cyvarix.app2bizz.activities.notifications;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import be.cyvarix.app2bizz.App2biz;
import be.cyvarix.app2bizz.AppUtils;
import be.cyvarix.app2bizz.activities.common.MainActivity;
import be.cyvarix.app2bizz.activities.common.base.App2BizzSherlockActivity;
import be.cyvarix.app2bizz.adapters.UniversalAdapter;
import be.cyvarix.app2bizz.dieterennews.R;
import be.cyvarix.app2bizz.model.classes.Notifications;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.sql.SQLException;
import java.util.ArrayList;

import org.holoeverywhere.app.ProgressDialog;
import org.holoeverywhere.widget.ListView;

public class NotificationsActivity extends App2BizzSherlockActivity {

	private static final int MENU_DELETE_ALL_NOTIFS = Menu.FIRST + 1;

	private ListView mListView;
	private UniversalAdapter mAdapter;
	/**
	 * Backs the adapter and is read by position in both the click handler and the row binder, so
	 * every removal or clear has to be followed by notifyDataSetChanged.
	 */
	private ArrayList<Notifications> mNotifications;

	private ProgressBar progress;

	ProgressDialog mProgressDialog;

	@Override
	protected int getLayoutId() {
		return R.layout.apps_list_layout;
	}

	@Override
	protected void recupComponents() {
		mListView = (ListView) findViewById(android.R.id.list);
		progress = (ProgressBar) findViewById(R.id.apps_list_progress);
		createOrUpdateAdapter();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem item = menu.add(Menu.NONE, NotificationsActivity.MENU_DELETE_ALL_NOTIFS, Menu.NONE,
				R.string.delete);
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	protected void initializeComponents() {
		progress.setVisibility(View.GONE);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
				// The outer catch swallows any exception from the whole click, including a
				// position outside mNotifications.
				try {
					Notifications n = mNotifications.get(position);
					n.seen = true;
					try {
						App2biz.dbh.getDao(Notifications.class).update(n);
					} catch (SQLException e) {
						e.printStackTrace();
					}
					// getIntentForUrl may return null; then nothing is started, but the row is
					// still removed.
					Intent i = AppUtils.getIntentForUrl(NotificationsActivity.this, n.url);
					if (i != null) {
						startActivity(i);
					}
					// The row leaves the list at once and the adapter is told at once, so a layout
					// in the next 1000 ms finds them agreeing; it is told again after 1000 ms.
					mNotifications.remove(position);
					mAdapter.notifyDataSetChanged();
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							mAdapter.notifyDataSetChanged();
						}
					}, 1000);
				} catch (Exception e) {
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resuming with nothing left, for example after the last row was opened, closes the
		// screen.
		if (mNotifications == null || mNotifications.size() == 0) {
			finish();
		}
	}

	private void createOrUpdateAdapter() {
		// Fetched anew on every call, replacing the list that the click handler and row binder
		// read.
		mNotifications = AppUtils.getNotifications();
		if (mNotifications == null || mNotifications.size() == 0) {
			finish();
		}
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		else {
			mAdapter = new UniversalAdapter(getApplicationContext(), R.layout.listitem_notifications, mNotifications) {
				@Override
				public void onNewViewCreated(ViewHolder holder, View convertView) {
					super.onNewViewCreated(holder, convertView);
					holder.<TextView> recupView(convertView, R.id.notif_title, "title");
				}

				@Override
				public void onViewLoaded(Object obj, int position, ViewHolder holder, View convertView) {
					super.onViewLoaded(obj, position, holder, convertView);
					final TextView text = holder.getView("title");
					text.setText(mNotifications.get(position).title);
					// Rows use the style's list text colour when AppUtils reports one, and white
					// otherwise.
					if (AppUtils.isListTextColorPresent()) {
						text.setTextColor(Color.parseColor(App2biz.style.list_text_color));
					}
					else {
						text.setTextColor(Color.WHITE);
					}
				}
			};
			mListView.setAdapter(mAdapter);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == MENU_DELETE_ALL_NOTIFS) {
			// Marking runs off the main thread while the dialog is shown; clearing the list,
			// dismissing the dialog and finishing wait for onPostExecute on the main thread.
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected void onPreExecute() {
					mProgressDialog = new ProgressDialog(NotificationsActivity.this);
					mProgressDialog.setIndeterminate(true);
					mProgressDialog.show();
				}

				@Override
				protected Void doInBackground(Void... params) {
					// Each notification is updated on its own, so an SQLException on one is
					// printed and the loop moves on to the next.
					for (Notifications n : mNotifications) {
						n.seen = true;
						try {
							App2biz.dbh.getDao(Notifications.class).update(n);
						} catch (SQLException e) {
							e.printStackTrace();
						}
					}
					return null;
				};

				@Override
				protected void onPostExecute(Void result) {
					mNotifications.clear();
					mProgressDialog.dismiss();
					Intent intent = new Intent();
					// Hands RESULT_NOTIFICATIONS_CHANGED with an empty intent back to the caller,
					// and closes even if some updates failed.
					setResult(MainActivity.RESULT_NOTIFICATIONS_CHANGED, intent);
					finish();
				};
			}.execute();
		}
		return true;
	}
}
