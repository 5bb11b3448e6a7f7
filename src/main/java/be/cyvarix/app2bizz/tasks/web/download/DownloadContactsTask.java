/*
 * Fetches the users response, then parses contacts, user groups, user properties and properties
 * from it in sequence on a background thread. It asks only for changes since Contact's
 * last-updated value. It asks for everything when that value is "0", when ten or fewer contacts
 * are stored, or when counting fails.
 */
package be.cyvarix.app2bizz.tasks.web.download;

import android.os.AsyncTask;
import android.util.Log;

import be.cyvarix.app2bizz.App2biz;
import be.cyvarix.app2bizz.AppConstants;
import be.cyvarix.app2bizz.model.classes.Contact;
import be.cyvarix.app2bizz.tools.APITools;
import be.cyvarix.app2bizz.tools.JSONParser;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DownloadContactsTask extends AsyncTask<Void, Integer, ArrayList<Contact>>{
	
	@Override
	protected ArrayList<Contact> doInBackground(Void... params) {
		
		String updatedAtParam = "0";
			try {
				// In development mode, each stored contact is logged first; this only reads and
				// does not affect the request.
				if(App2biz.isDevelopment()) {
				List<Contact> contacts = App2biz.dbh.getAll(Contact.class);
				if( contacts != null && contacts.size() > 0)
					for(Contact contact : contacts){
						Log.d("Contact", contact.toString());
				}
			}
			
			//Peu de contacts en base : tout télécharger à nouveau
			if(App2biz.dbh.getDao(Contact.class).countOf() <= 10)
				updatedAtParam = "0";
			else
				updatedAtParam = App2biz.dbh.getLastUpatedString(Contact.class);

		} catch (SQLException e) {
			e.printStackTrace();
			// A failed count falls back to a full download, the same as a small table.
			updatedAtParam = "0";
		}
		String updated = (!updatedAtParam.equals("0")) ? "&last_users_updated_at="+updatedAtParam : "";
		// Unlike DownloadAllTask, no URL token is added, and the update parameter follows
		// secure=1.
		JSONObject parent = JSONParser.getJsonObjectFromURL(AppConstants.API_USERS+"&api_key=API_KEY_PLACEHOLDER&secure=1"+updated);
		// Plain Gson, without the server Date adapter that DownloadAllTask registers.
		Gson gson = new GsonBuilder().create();
		APITools.parseContacts(parent,gson);
		APITools.parseUserGroups(parent, gson);
		APITools.parseUserProperties(parent, gson);
		APITools.parseProperties(parent, gson);
		return null;
	}

}
