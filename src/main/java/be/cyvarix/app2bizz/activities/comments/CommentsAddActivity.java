/*
 * Sends one comment to the API and closes the screen once the server returns a parsed comment. The
 * send item in the action bar checks the text and picks the key name from the intent type, then
 * runs a fresh AsyncTask. That task posts the key and id, the content and the device id, shows a
 * progress dialog during the call, and on failure leaves the screen open with an error toast.
 */
package be.cyvarix.app2bizz.activities.comments;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.EditText;

import be.cyvarix.app2bizz.AppConstants;
import be.cyvarix.app2bizz.AppUtils;
import be.cyvarix.app2bizz.activities.common.base.App2BizzSherlockActivity;
import be.cyvarix.app2bizz.dieterennews.R;
import be.cyvarix.app2bizz.model.classes.Comment;
import be.cyvarix.app2bizz.tools.APITools;
import be.ixvedor.httpslib.HttpsWorker;
import be.ixvedor.httpslib.classes.HttpsParameter;

import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * Writes a comment on the post (or, with _intent_type "album", the photo) of _intent_id; the stored comment closes the screen.
 */
public class CommentsAddActivity extends App2BizzSherlockActivity {

	private EditText content;

	@Override
	protected int getLayoutId() {
		return R.layout.comments_add_layout;
	}

	@Override
	protected void recupComponents() {
		content = (EditText) findViewById(R.id.comments_add_content);
	}

	@Override
	protected void initializeComponents() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppUtils.customizeActionBar(this, getString(R.string.comments));
	}

	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		// Item id 0 is the only one this screen adds; onOptionsItemSelected uses that id to tell
		// the send action apart from other items.
		menu.add(0, 0, 0, R.string.envoyer).setShowAsAction(com.actionbarsherlock.view.MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		if (item.getItemId() != 0) return super.onOptionsItemSelected(item);
		String text = content.getText().toString().trim();
		// Text that is empty or only whitespace is refused locally, so no request is sent.
		if (text.length() == 0) {
			AppUtils.showToastError(this, getString(R.string.missing_field_comments));
		} else {
			String key = "album".equals(getIntent().getStringExtra(getString(R.string._intent_type))) ? "photo_id" : "post_id";
			// The three strings are read by position in doInBackground: parameter name, object id,
			// then text.
			getCommentTask().execute(key, getIntent().getStringExtra(getString(R.string._intent_id)), text);
		}
		return true;
	}

	/**
	 * A new task is built on every send because an AsyncTask instance can run only once.
	 */
	private AsyncTask<String, Void, Comment> getCommentTask() {
		return new AsyncTask<String, Void, Comment>() {
			ProgressDialog p;

			@Override
			protected void onPreExecute() {
				p = ProgressDialog.show(CommentsAddActivity.this, "", getString(R.string.publication_en_cours));
			}

			@Override
			protected Comment doInBackground(String... params) {
				ArrayList<HttpsParameter> parameters = new ArrayList<HttpsParameter>();
				parameters.add(new HttpsParameter(params[0], params[1]));
				parameters.add(new HttpsParameter("content", params[2]));
				parameters.add(new HttpsParameter("device_id", AppUtils.deviceID(CommentsAddActivity.this)));
				String data = HttpsWorker.doPostToString(AppConstants.API_COMMENT, parameters);
				// A null response means the request failed; the same null goes to onPostExecute as
				// a failed parse result.
				return data == null ? null : APITools.parseComment(data, new Gson());
			}

			@Override
			protected void onPostExecute(Comment result) {
				// The dialog is dismissed on every outcome, before either closing the screen or
				// showing the error.
				p.dismiss();
				if (result != null) finish();
				else AppUtils.showToastError(CommentsAddActivity.this);
			}
		};
	}
}
