/*
 * Shows a list of documents, each with a type icon, a title and a share button, and opens a tapped
 * document from local storage or downloads it first. The documents field must be filled before
 * createAdapter runs, because the adapter receives that list and the item click listener indexes
 * it by row position. Opening goes through startDocument, which either opens a file already on
 * disk, asks before downloading over mobile data, downloads directly over Wi-Fi, or reports that
 * nothing can be fetched. Sharing sends the document's server URL as plain text to an app the user
 * picks from a dialog.
 */
package be.cyvarix.app2bizz.activities.documents;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import be.cyvarix.app2bizz.App2biz;
import be.cyvarix.app2bizz.AppConstants;
import be.cyvarix.app2bizz.AppUtils;
import be.cyvarix.app2bizz.activities.common.base.App2BizzSherlockListActivity;
import be.cyvarix.app2bizz.adapters.UniversalAdapter;
import be.cyvarix.app2bizz.components.custom.share.ShareIntentListAdapter;
import be.cyvarix.app2bizz.dieterennews.R;
import be.cyvarix.app2bizz.model.classes.Document;
import be.cyvarix.app2bizz.tools.DownloadFile;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.widget.TextView;
import org.holoeverywhere.widget.Toast;

public class DocumentListActivity extends App2BizzSherlockListActivity {
	
	/**
	 * Shared by the adapter and the item click listener, and a row position indexes this list
	 * directly. It starts empty, so a failed query leaves an empty list rather than null.
	 */
	private ArrayList<Document> documents= new ArrayList<Document>();
	
	@Override
	protected void recupComponents() {
		// Without the list extra, the documents come from the database: only visible, non-shared
		// ones, ordered by title ascending. With the extra, the caller's list is used as it is,
		// with no filtering.
		if(!getIntent().hasExtra(getString(R.string._intent_liste))) {
			try {
				//only visible and non shared documents
				documents = (ArrayList<Document>) App2biz.dbh.getDao(Document.class).queryBuilder().orderBy("title", true).where().eq("is_shared", false).and().eq("visible", true).query();
			} catch (SQLException e) {
				// On a query error, the empty list from the field initializer stays in place.
				e.printStackTrace();
			}
		}
		else {
			documents = (ArrayList<Document>) getIntent().getSerializableExtra(getString(R.string._intent_liste));
		}
		
		// A single document is opened at once instead of waiting for a tap.
		if(documents.size() == 1) {
			startDocument(documents.get(0));
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void initializeComponents() {
		createAdapter();
		createClickListener();
		 // The over-scroll call runs only on Honeycomb or later, and the NewApi annotation
		 // silences the lint warning for it.
		 if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
	       getListView().setOverScrollMode(View.OVER_SCROLL_NEVER);
      }
		
	}
	
	private void createAdapter() {
		// Rows are built with UniversalAdapter. onNewViewCreated registers each subview under a
		// string key, and onViewLoaded fetches it back by that key, so the keys in both methods
		// must match.
		UniversalAdapter adapter = new UniversalAdapter(this,R.layout.document_list_cell,documents) {
			
			@Override
			public void onViewLoaded(Object obj, int position, ViewHolder holder, View convertView) {
				final Document d = (Document) obj;
				TextView title = (TextView) holder.getView("title");
				
				// The share icon and separator always take this colour. The title uses it only
				// when a list text colour is set, and otherwise falls back to white.
				int color = Color.parseColor(App2biz.style.list_text_color);
				title.setText(d.title);
				if(AppUtils.isListTextColorPresent()) {
					title.setTextColor(color);
				}
				else {
					title.setTextColor(Color.WHITE);
				}
					
				setImageForType(d, holder);
				
				ImageView share = (ImageView) holder.getView("share");
				// A new listener is made on every bind and captures this row's document, so a
				// recycled row shares the document it now shows.
				share.setOnClickListener(getShareClickListener(d));
				share.setColorFilter(color, PorterDuff.Mode.SRC_IN);
				
				View sep = holder.getView("sep");
				sep.setBackgroundColor(color);
				
			}
			
			@Override
			public void onNewViewCreated(ViewHolder holder, View convertView) {
				holder.recupView(convertView, R.id.document_list_cell_title, "title");
				holder.recupView(convertView,R.id.document_list_cell_thumb, "image");
				holder.recupView(convertView,R.id.document_list_cell_share, "share");
				holder.recupView(convertView,R.id.share_cell_icon, "sep");
			}
		};
		getListView().setAdapter(adapter);
	}
	
	 private View.OnClickListener getShareClickListener(final Document d) {
		 
	        return new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	shareDocument(d);
	            }
	        };
	    } 
	 
	/**
	 * Lists every activity that accepts a plain-text ACTION_SEND and shows them in a dialog, each
	 * with its app's label and icon.
	 */
	private void shareDocument(final Document d) {
		Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		List<ResolveInfo> allActivities = getPackageManager()
				.queryIntentActivities(sendIntent, 0);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.partager_avec));
		
		List<ResolveInfo> activities = new ArrayList<ResolveInfo>();
		// Copies the query result one entry at a time, keeping every entry in query order.
		for (int i = 0; i < allActivities.size(); i++) {
			ResolveInfo info = allActivities.get(i);
			activities.add(info);
		}
		final ShareIntentListAdapter adapter = new ShareIntentListAdapter(this, R.layout.share_cell,activities.toArray()) {

			@Override
			public void onRowInflated(int pos, View row, Object[] items) {
				//set textview
				TextView appNameTextView = (TextView) row.findViewById(R.id.share_cell_text);
				appNameTextView.setText(((ResolveInfo)items[pos]).activityInfo.applicationInfo.loadLabel(DocumentListActivity.this.getPackageManager()).toString());
				// set image view
				ImageView imageView = (ImageView)row.findViewById(R.id.share_cell_icon);
				imageView.setImageDrawable(((ResolveInfo)items[pos]).activityInfo.applicationInfo.loadIcon(DocumentListActivity.this.getPackageManager()));
			}
		};
		
		 builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			 public void onClick(DialogInterface dialog, int which) {
				 // The value of which is the tapped dialog row, and getItem returns the entry at
				 // that position in the array given to the adapter.
				 ResolveInfo info = (ResolveInfo)adapter.getItem(which);
				 Intent intent = new Intent(android.content.Intent.ACTION_SEND);
				 // The explicit class name sends the intent straight to the chosen app rather than
				 // through a system chooser.
				 intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
				 intent.setType("text/plain");
				 // The shared text is the server base URL followed by the document's file path,
				 // and the title goes in the subject.
				 intent.putExtra(android.content.Intent.EXTRA_TEXT,AppConstants.SERVER_URL + d.file_path);
				 intent.putExtra(android.content.Intent.EXTRA_SUBJECT,d.title);
				 startActivity(intent);
			 }
		 });
		 builder.create().show();
	}
	 
	private void createClickListener() {
		AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 is the tapped row's position. It matches the index in documents because the
				// adapter was built from the same list.
				final Document d = documents.get(arg2);
				startDocument(d);
				
			}
		
		};
		getListView().setOnItemClickListener(itemClick);
	}
	
	private void startDocument(final Document d) {
		
		// The cache path is FILE_PATH/pdfs/ plus the title with every slash replaced by a dash,
		// then a dot and the document type. For title "Q1/Q2" and type "docx" that gives
		// FILE_PATH/pdfs/Q1-Q2.docx. Replacing the slashes keeps the title from being read as a
		// subdirectory.
		String filePath = AppConstants.FILE_PATH + "/pdfs/" + d.title.replaceAll("/", "-")+"."+d.document_type;
		File f = new File(filePath);
		// A file already at that path is opened without any network check.
		if(!f.exists()) {
			// Mobile data is checked before Wi-Fi. On mobile data, the user must confirm with
			// Continue before the download starts, and Cancel does nothing.
			if(AppUtils.have3GConnection(this)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.attention);
				builder.setMessage(R.string.il_est_pr_f_rable_d_tre_connect_en_wifi_pour_visualiser_les_vid_os_);
				builder.setPositiveButton(R.string.continuer, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						getDownloadFileTask(d);
					}
				});
				builder.setNegativeButton(R.string.annuler,null);
				builder.create().show();
				
			}
			else if(AppUtils.haveWifiConnection(this)) {
				getDownloadFileTask(d);
			}
			else {
				// With neither connection the document cannot be fetched, so only a short toast is
				// shown.
				Toast.makeText(this, R.string.impossible_de_t_l_charger_le_document, Toast.LENGTH_SHORT).show();
			}

		}
		else {
			AppUtils.openDocument(DocumentListActivity.this, filePath);
		}
	}
	
	/**
	 * Shows a horizontal progress dialog on a 0 to 100 scale, then returns a DownloadFile for the
	 * document whose callbacks drive that dialog. Both completion and failure dismiss it:
	 * completion then opens the file at the path the task reports, and failure shows a toast.
	 */
	protected DownloadFile getDownloadFileTask(final Document doc) {
		
		final ProgressDialog mProgressDialog  = new ProgressDialog(DocumentListActivity.this);
		mProgressDialog.setMessage(getResources().getString(R.string.downloading));
		mProgressDialog.setIndeterminate(false);
		mProgressDialog.setMax(100);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.show();
		return new DownloadFile(doc){

			@Override
			public void onComplete(String filepath) {
				super.onComplete(filepath);
				mProgressDialog.dismiss();
				AppUtils.openDocument(DocumentListActivity.this, filepath);
			}

			@Override
			public void onProgressDownload(int progress) {
				super.onProgressDownload(progress);
				// The progress value goes straight to the dialog, so it is expected on the same 0
				// to 100 scale set with setMax.
				mProgressDialog.setProgress(progress);
			}

			@Override
			public void onFail() {
				super.onFail();
				mProgressDialog.dismiss();
				Toast.makeText(DocumentListActivity.this, R.string.impossible_de_t_l_charger_le_document, Toast.LENGTH_SHORT).show();
			}

		};

	}
	
	/**
	 * Picks the row icon from the document type: pdf, doc or docx, xls or xlsx, and ppt or pptx.
	 * Matching is exact and case-sensitive. A null document, a null type or any other type leaves
	 * the image view as it is.
	 */
	private void setImageForType(final Document d, UniversalAdapter.ViewHolder holder){
		ImageView image = (ImageView) holder.getView("image");
		
		if(d != null && d.document_type != null) {
	  
	      if(d.document_type.equals("pdf")){
	    	  image.setImageResource(R.drawable.pdf);
	    	  
	      }else if(d.document_type.equals("docx")||d.document_type.equals("doc")){
	    	  image.setImageResource(R.drawable.word);
	    	  
	      }else if(d.document_type.equals("xlsx")||d.document_type.equals("xls")){
	    	  image.setImageResource(R.drawable.excell);
	    	  
	      }else if(d.document_type.equals("pptx")||d.document_type.equals("ppt")){
	    	  image.setImageResource(R.drawable.ppt);
	    	 
	      }
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// The action bar title is applied only when the caller passed one in the intent.
		if(getIntent().hasExtra(getString(R.string._intent_title))) {
			String title = getIntent().getStringExtra(getString(R.string._intent_title));
			AppUtils.customizeActionBar(this, title);
		}

	}
}
