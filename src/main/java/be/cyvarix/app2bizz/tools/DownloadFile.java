/*
 * Runs its background work from the constructor; subclasses get results by overriding the three
 * empty hooks, which run on the UI thread.
 */
package be.cyvarix.app2bizz.tools;

import android.os.AsyncTask;

import be.cyvarix.app2bizz.AppConstants;
import be.cyvarix.app2bizz.model.classes.Document;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a document (SERVER_URL + file_path) to FILE_PATH/pdfs/<title>.<type> as soon as it is built;
 * reports progress (0-100), completion and failure on the UI thread.
 */
public class DownloadFile extends AsyncTask<Void, Integer, String> {

	private final Document doc;

	public DownloadFile(Document doc) {
		this.doc = doc;
		// execute in the constructor means the object must be built on the UI thread and can run
		// only once.
		execute();
	}

	@Override
	protected String doInBackground(Void... params) {
		// Slashes in the title become dashes, so the title cannot point into a subdirectory.
		File file = new File(AppConstants.FILE_PATH + "/pdfs/" + doc.title.replaceAll("/", "-") + "." + doc.document_type);
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(AppConstants.SERVER_URL + doc.file_path).openConnection();
			// A non-200 answer returns before any file is created, and the UI thread then gets
			// onFail.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
			// -1 when the server sends no length; progress is then never published, but the
			// download still completes.
			int length = connection.getContentLength();
			file.getParentFile().mkdirs();
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				long total = 0;
				for (int n; (n = in.read(buffer)) != -1;) {
					out.write(buffer, 0, n);
					total += n;
					// total is a long, so total * 100 cannot overflow for large files: 4,096 of
					// 16,384 bytes gives 25.
					if (length > 0) publishProgress((int) (total * 100 / length));
				}
			} finally {
				out.close();
				in.close();
			}
			return file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			// a partial file would be taken for the document next time
			file.delete();
			return null;
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		onProgressDownload(values[0]);
	}

	@Override
	protected void onPostExecute(String filepath) {
		if (filepath != null) onComplete(filepath);
		else onFail();
	}

	/**
	 * Receives the absolute path of the saved file; empty here, so subclasses override it.
	 */
	public void onComplete(String filepath) {
	}

	public void onProgressDownload(int progress) {
	}

	public void onFail() {
	}
}
