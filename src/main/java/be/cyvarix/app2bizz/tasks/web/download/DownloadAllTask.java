/*
 * Pulls server changes for each entity type into local storage on a background thread.
 * doInBackground extends the URL token with a last_*_updated_at parameter for each type whose
 * stored value is not "0". It then fetches three JSON responses in sequence: users, shared content
 * and all entities. The users response is parsed directly on the task's thread. The other two each
 * go through doParse, which hands 32 runnables to a PoolThreads pool and calls waitEnd before
 * returning. One Gson instance, with a Date adapter for the server format, is shared by every
 * parser.
 */
package be.cyvarix.app2bizz.tasks.web.download;

import android.content.Context;
import android.os.AsyncTask;

import be.cyvarix.app2bizz.App2biz;
import be.cyvarix.app2bizz.AppConstants;
import be.cyvarix.app2bizz.AppUtils;
import be.cyvarix.app2bizz.model.Rate;
import be.cyvarix.app2bizz.model.classes.Album;
import be.cyvarix.app2bizz.model.classes.Answer;
import be.cyvarix.app2bizz.model.classes.AppActivity;
import be.cyvarix.app2bizz.model.classes.Applications;
import be.cyvarix.app2bizz.model.classes.Audios;
import be.cyvarix.app2bizz.model.classes.Card;
import be.cyvarix.app2bizz.model.classes.Category;
import be.cyvarix.app2bizz.model.classes.Comment;
import be.cyvarix.app2bizz.model.classes.Contact;
import be.cyvarix.app2bizz.model.classes.Cyprigram;
import be.cyvarix.app2bizz.model.classes.Document;
import be.cyvarix.app2bizz.model.classes.Event;
import be.cyvarix.app2bizz.model.classes.Functionality;
import be.cyvarix.app2bizz.model.classes.Group;
import be.cyvarix.app2bizz.model.classes.Icon;
import be.cyvarix.app2bizz.model.classes.Like;
import be.cyvarix.app2bizz.model.classes.Movie;
import be.cyvarix.app2bizz.model.classes.Notifications;
import be.cyvarix.app2bizz.model.classes.Page;
import be.cyvarix.app2bizz.model.classes.Photo;
import be.cyvarix.app2bizz.model.classes.Place;
import be.cyvarix.app2bizz.model.classes.PopOver;
import be.cyvarix.app2bizz.model.classes.Post;
import be.cyvarix.app2bizz.model.classes.Property;
import be.cyvarix.app2bizz.model.classes.Province;
import be.cyvarix.app2bizz.model.classes.Quizz;
import be.cyvarix.app2bizz.model.classes.Region;
import be.cyvarix.app2bizz.model.classes.Style;
import be.cyvarix.app2bizz.model.classes.Subject;
import be.cyvarix.app2bizz.model.classes.University;
import be.cyvarix.app2bizz.model.classes.UserGroup;
import be.cyvarix.app2bizz.model.classes.UserProperty;
import be.cyvarix.app2bizz.tasks.PoolThreads;
import be.cyvarix.app2bizz.tools.APITools;
import be.cyvarix.app2bizz.tools.DateUtils;
import be.cyvarix.app2bizz.tools.JSONParser;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import org.json.JSONObject;

import java.lang.reflect.Type;
import java.util.Date;

/**
 * All three type parameters are Object, and the result is always null: doInBackground returns null
 * and onPostExecute only defers to AsyncTask's default, so a caller gets no parsed data or status
 * through the task's result.
 */
public class DownloadAllTask extends AsyncTask<Object,Object,Object> {

	/**
	 * Kept only to obtain the URL token at the start of doInBackground.
	 */
	private Context context;
	/**
	 * Each of the 32 runnables that doParse submits per call increments this once when it runs. It
	 * is never reset, so the shared-content pass and the all-entities pass add to the same count.
	 * It is written from pool threads.
	 */
	int progress = 0;

	public DownloadAllTask(Context context){
		this.context = context;
	}


	/**
	 * Ignores its parameters. The three URLs share one shape: the endpoint constant, then the
	 * contents of strB (token plus update parameters), then the API key and secure=1. For example,
	 * with only Card holding a stored value C, each URL carries "&last_cards_updated_at=C" after
	 * the token. The requests run strictly one after another, so the users response is parsed
	 * before either doParse pass begins.
	 */
	@Override
	protected Void doInBackground(Object... params) {

		// Holds each response in turn; doParse's runnables capture their own final parameter, not
		// this variable.
		JSONObject parent;
		// In DateUtils.SERVER_FORMAT, 'T' and 'Z' are quoted, so they match as literal characters and
		// give no zone offset: DateUtils reads the dates in UTC, the server's zone. Every date field
		// parsed by this Gson must follow this exact shape.
		Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {
			@Override
			public Date deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
				Date date = DateUtils.stringToDate(json.getAsString(), DateUtils.SERVER_FORMAT);
				// A null from stringToDate is turned into an exception rather than returned. A
				// date in any other shape therefore fails the object being parsed instead of
				// leaving that field empty, and the message carries the offending JSON value.
				if (date == null)
					throw new JsonParseException("Not a server date: " + json);
				return date;
			}
		}).create();
		// getUpdatedBuffer appends to this same instance and returns it, so the token and all
		// update parameters end up in one buffer that each request below reuses.
		StringBuffer strB = AppUtils.getUrlToken(context);

		//////////////////////////////////////////////////
		//RECUPERATION DES MODIFICATIONS SUR LES ENTITES//
		//////////////////////////////////////////////////
		strB = getUpdatedBuffer(strB);
		
		//////////////////////////////////////////////////////////
		//RECUPERATION DES INFORMATIONS SUR LES UTILISATEURS    //
		//////////////////////////////////////////////////////////
		AppUtils.Trace("Connexion à l'url: "+ AppConstants.API_USERS + strB + "&api_key=***&secure=1");
		// Sent with every update parameter, not only the user ones; the trace above masks the key
		// value, so the logged URL differs from the one requested.
		parent = JSONParser.getJsonObjectFromURL(AppConstants.API_USERS + strB + "&api_key=API_KEY_PLACEHOLDER&secure=1");
		// These four parsers run one after another on this thread over the same users response:
		// contacts, then user groups, user properties and properties.
		APITools.parseContacts(parent, gson);
		APITools.parseUserGroups(parent, gson);
		APITools.parseUserProperties(parent, gson);
		APITools.parseProperties(parent, gson);
		AppUtils.Trace("Parsing terminé");
		
		///////////////////////////////////////////
		//RECUPERATION DES CONTENUS PARTAGES
		///////////////////////////////////////////
		AppUtils.Trace("Connexion à l'url: "+ AppConstants.API_SHARED_CONTENT + strB + "&api_key=***&secure=1");
		// Shared content goes through the same 32 runnables as the full response below. doParse's
		// last call is waitEnd, so the all-entities request is sent only once that call returns.
		parent = JSONParser.getJsonObjectFromURL(AppConstants.API_SHARED_CONTENT + strB + "&api_key=API_KEY_PLACEHOLDER&secure=1");
		doParse(parent, gson);
		AppUtils.Trace("Parsing terminé");

		/////////////////////////////////////////////////////////////
		//RECUPERATION DE TOUTES LES ENTITES                       //
		////////////////////////////////////////////////////////////
		AppUtils.Trace("Connexion à l'url: "+ AppConstants.API_ALL + strB + "&api_key=***&secure=1");
		// Second doParse pass, over the all-entities response; it reuses the same Gson and keeps
		// adding to progress.
		parent = JSONParser.getJsonObjectFromURL(AppConstants.API_ALL + strB + "&api_key=API_KEY_PLACEHOLDER&secure=1");
		doParse(parent, gson);
		AppUtils.Trace("Parsing terminé");

		// Empties the buffer only after all three URLs built from it have been requested, so it no
		// longer holds the token when this method returns.
		strB.setLength(0);
		// Always null; onPostExecute therefore always receives null.
		return null;
	}

	/**
	 * Only defers to AsyncTask's default. doParse's runnables call this method directly instead of
	 * through publishProgress, so it runs on pool threads, not the main thread, which matters for
	 * any code added here.
	 */
	@Override
	protected void onProgressUpdate(Object... values) {
		super.onProgressUpdate(values);
	}

	/**
	 * Called once doInBackground has finished all three requests and both doParse passes; it only
	 * defers to the default.
	 */
	@Override
	protected void onPostExecute(Object object) {
		super.onPostExecute(object);
	}

	/**
	 * Appends "&name=value" to strB for each entity type whose last-updated string from
	 * App2biz.dbh is not "0", and returns the same buffer; "0" means no parameter for that type.
	 * Each type is read twice, once for the check and once for the value. Example: if only Like
	 * and Page hold values L and P, the buffer gains
	 * "&last_likes_updated_at=L&last_pages_updated_at=P", in that order because the checks run in
	 * the order written.
	 */
	private StringBuffer getUpdatedBuffer(StringBuffer strB) {

		if(!App2biz.dbh.getLastUpatedString(AppActivity.class).equals("0")){
			strB.append("&");
			strB.append("last_activities_updated_at="+App2biz.dbh.getLastUpatedString(AppActivity.class));
		}

		if(!App2biz.dbh.getLastUpatedString(Answer.class).equals("0")){
			strB.append("&");
			strB.append("last_answers_updated_at="+App2biz.dbh.getLastUpatedString(Answer.class));
		}

		if(!App2biz.dbh.getLastUpatedString(Applications.class).equals("0")){
			strB.append("&");
			strB.append("last_app_updated_at="+App2biz.dbh.getLastUpatedString(Applications.class));
		}

		// Group.class backs four parameters: the audio, card, movie and quiz group parameters all
		// read its value, so each of the four carries Group's value.
		if(!App2biz.dbh.getLastUpatedString(Group.class).equals("0")){
			strB.append("&");
			strB.append("last_audio_groups_updated_at="+App2biz.dbh.getLastUpatedString(Group.class));
		}

		if(!App2biz.dbh.getLastUpatedString(Audios.class).equals("0")){
			strB.append("&");
			strB.append("last_audios_updated_at=" + App2biz.dbh.getLastUpatedString(Audios.class));
		}

		if(!App2biz.dbh.getLastUpatedString(Group.class).equals("0")){
			strB.append("&");
			strB.append("last_card_groups_updated_at="+App2biz.dbh.getLastUpatedString(Group.class));
		}

		if(!App2biz.dbh.getLastUpatedString(Card.class).equals("0")){
			strB.append("&");
			strB.append("last_cards_updated_at="+App2biz.dbh.getLastUpatedString(Card.class));
		}

		if(!App2biz.dbh.getLastUpatedString(Category.class).equals("0")){
			strB.append("&");
			strB.append("last_categories_updated_at="+App2biz.dbh.getLastUpatedString(Category.class));
		}

		if(!App2biz.dbh.getLastUpatedString(Comment.class).equals("0")){
			strB.append("&");
			strB.append("last_comments_updated_at="+App2biz.dbh.getLastUpatedString(Comment.class));
		}

		if(!App2biz.dbh.getLastUpatedString(Functionality.class).equals("0")){
			strB.append("&");
			strB.append("last_functionalities_updated_at="+App2biz.dbh.getLastUpatedString(Functionality.class));
		}

		if(!App2biz.dbh.getLastUpatedString(Icon.class).equals("0")){
			strB.append("&");
			strB.append("last_icons_updated_at="+App2biz.dbh.getLastUpatedString(Icon.class));
		}

		if(!App2biz.dbh.getLastUpatedString(Like.class).equals("0")){
			strB.append("&");
			strB.append("last_likes_updated_at="+App2biz.dbh.getLastUpatedString(Like.class));
		}

		if(!App2biz.dbh.getLastUpatedString(Group.class).equals("0")){
			strB.append("&");
			strB.append("last_movie_groups_updated_at="+App2biz.dbh.getLastUpatedString(Group.class));
		}

		if(!App2biz.dbh.getLastUpatedString(Movie.class).equals("0")){
			strB.append("&");
			strB.append("last_movies_updated_at="+App2biz.dbh.getLastUpatedString(Movie.class));
		}

		// Fully qualified because the simple name Package resolves to java.lang.Package, which
		// every Java file imports implicitly.
		if(!App2biz.dbh.getLastUpatedString(be.cyvarix.app2bizz.model.classes.Package.class).equals("0")){
			strB.append("&");
			strB.append("last_packages_updated_at="+App2biz.dbh.getLastUpatedString(be.cyvarix.app2bizz.model.classes.Package.class));
		}

		if(!App2biz.dbh.getLastUpatedString(Page.class).equals("0")){
			strB.append("&");
			strB.append("last_pages_updated_at="+App2biz.dbh.getLastUpatedString(Page.class));
		}

		if(!App2biz.dbh.getLastUpatedString(Post.class).equals("0")){
			strB.append("&");
			strB.append("last_posts_updated_at="+App2biz.dbh.getLastUpatedString(Post.class));
		}

		if(!App2biz.dbh.getLastUpatedString(Province.class).equals("0")){
			strB.append("&");
			strB.append("last_provinces_updated_at="+App2biz.dbh.getLastUpatedString(Province.class));
		}

		if(!App2biz.dbh.getLastUpatedString(Quizz.class).equals("0")){
			strB.append("&");
			strB.append("last_quizzs_updated_at="+App2biz.dbh.getLastUpatedString(Quizz.class));
		}

		if(!App2biz.dbh.getLastUpatedString(Group.class).equals("0")){
			strB.append("&");
			strB.append("last_quiz_groups_updated_at="+App2biz.dbh.getLastUpatedString(Group.class));
		}

		if(!App2biz.dbh.getLastUpatedString(Region.class).equals("0")){
			strB.append("&");
			strB.append("last_regions_updated_at="+App2biz.dbh.getLastUpatedString(Region.class));
		}

		if(!App2biz.dbh.getLastUpatedString(Style.class).equals("0")){
			strB.append("&");
			strB.append("last_style_updated_at="+App2biz.dbh.getLastUpatedString(Style.class));
		}

		if(!App2biz.dbh.getLastUpatedString(Subject.class).equals("0")){
			strB.append("&");
			strB.append("last_subjects_updated_at="+App2biz.dbh.getLastUpatedString(Subject.class));
		}

		if(!App2biz.dbh.getLastUpatedString(University.class).equals("0")){
			strB.append("&");
			strB.append("last_universities_updated_at="+App2biz.dbh.getLastUpatedString(University.class));
		}

		if(!App2biz.dbh.getLastUpatedString(Event.class).equals("0")){
			strB.append("&");
			strB.append("last_events_updated_at="+App2biz.dbh.getLastUpatedString(Event.class));
		}

		if(!App2biz.dbh.getLastUpatedString(Cyprigram.class).equals("0")){
			strB.append("&");
			strB.append("last_cyprigrams_updated_at="+App2biz.dbh.getLastUpatedString(Cyprigram.class));
		}

		if(!App2biz.dbh.getLastUpatedString(Notifications.class).equals("0")){
			strB.append("&");
			strB.append("last_notifications_updated_at="+App2biz.dbh.getLastUpatedString(Notifications.class));
		}

		if(!App2biz.dbh.getLastUpatedString(Document.class).equals("0")){
			strB.append("&");
			strB.append("last_documents_updated_at="+App2biz.dbh.getLastUpatedString(Document.class));
		}

		if(!App2biz.dbh.getLastUpatedString(Album.class).equals("0")){
			strB.append("&");
			strB.append("last_albums_updated_at="+App2biz.dbh.getLastUpatedString(Album.class));
		}

		if(!App2biz.dbh.getLastUpatedString(Photo.class).equals("0")){
			strB.append("&");
			strB.append("last_photos_updated_at="+App2biz.dbh.getLastUpatedString(Photo.class));
		}

		if(!App2biz.dbh.getLastUpatedString(Place.class).equals("0")){
			strB.append("&");
			strB.append("last_places_updated_at="+App2biz.dbh.getLastUpatedString(Place.class));
		}

		if(!App2biz.dbh.getLastUpatedString(Rate.class).equals("0")){
			strB.append("&");
			strB.append("last_rates_updated_at="+App2biz.dbh.getLastUpatedString(Rate.class));
		}

		//Utilisateurs
		if(!App2biz.dbh.getLastUpatedString(Contact.class).equals("0")){
			// Users are keyed by Contact: its value goes out as last_users_updated_at, the same
			// name DownloadContactsTask sends.
			strB.append("&");
			strB.append("last_users_updated_at="+App2biz.dbh.getLastUpatedString(Contact.class));
		}

		if(!App2biz.dbh.getLastUpatedString(Property.class).equals("0")){
			strB.append("&");
			strB.append("last_properties_updated_at="+App2biz.dbh.getLastUpatedString(Property.class));
		}

		if(!App2biz.dbh.getLastUpatedString(UserProperty.class).equals("0")){
			strB.append("&");
			strB.append("last_user_properties_updated_at="+App2biz.dbh.getLastUpatedString(UserProperty.class));
		}

		if(!App2biz.dbh.getLastUpatedString(UserGroup.class).equals("0")){
			strB.append("&");
			// The plain groups parameter comes from UserGroup, not from Group, whose value feeds
			// the four *_groups parameters above.
			strB.append("last_groups_updated_at").append("=").append(App2biz.dbh.getLastUpatedString(UserGroup.class));
		}

		if(!App2biz.dbh.getLastUpatedString(PopOver.class).equals("0")){
			strB.append("&");
			strB.append("last_popovers_updated_at").append("=").append(App2biz.dbh.getLastUpatedString(PopOver.class));
		}

		return strB;
	}

	/**
	 * Submits 32 runnables to a PoolThreads pool, one per entity type except that application and
	 * style share one. parent and gson are final because the anonymous runnables capture them. All
	 * runnables share both objects, and Gson instances can be used from several threads.
	 */
	private void doParse(final JSONObject parent, final Gson gson) {

		// A new pool per call; init comes before any startTask.
		PoolThreads pt = new PoolThreads();
		pt.init();

		// Each runnable has the same shape: one parser call on the shared response, then one
		// increment of progress and a direct onProgressUpdate call with the new count.
		pt.startTask(new Runnable() {
			@Override
			public void run() {
				APITools.parseEvents(parent, gson);
				progress++;
				onProgressUpdate(progress);
			}
		});
		
		pt.startTask(new Runnable() {

			@Override
			public void run() {
				APITools.parseNotifications(parent, gson);
				progress++;
				onProgressUpdate(progress);
			}
		});

		pt.startTask(new Runnable() {

			@Override
			public void run() {
				APITools.parseRates(parent, gson);
				progress++;
				onProgressUpdate(progress);
			}
		});

		pt.startTask(new Runnable() {

			@Override
			public void run() {
				APITools.parseCypriGrams(parent, gson);
				progress++;
				onProgressUpdate(progress);
			}
		});
		
		// Application and style are parsed in one runnable, so style parsing always follows the
		// application step for this response. The other runnables have no order among themselves
		// beyond submission.
		pt.startTask(new Runnable() {

			@Override
			public void run() {
				// App2biz.app is replaced only when the response yields an application; a null
				// keeps the current one, so a response without one never clears a value set
				// earlier.
				Applications app = APITools.parseApplication(parent, gson);
				if(app != null)
					App2biz.app = app;
				APITools.parseStyle(parent, gson);
				progress++;
				onProgressUpdate(progress);
			}
		});

		pt.startTask(new Runnable() {

			@Override
			public void run() {
				APITools.parseAnswers(parent, gson);
				progress++;
				onProgressUpdate(progress);
			}
		});
		
		pt.startTask(new Runnable() {
			
			@Override
			public void run() {
				APITools.parseAppActivities(parent, gson);
				progress++;
				onProgressUpdate(progress);
			}
		});
		
		pt.startTask(new Runnable() {

			@Override
			public void run() {
				APITools.parseAudios(parent,gson);
				progress++;
				onProgressUpdate(progress);
			}
		});
		
		// Audios and audio groups are separate runnables, as are cards, movies and quizz with
		// their groups, and albums with photos; doParse does not make either side wait for the
		// other.
		pt.startTask(new Runnable() {
			
			@Override
			public void run() {
				APITools.parseAudioGroup(parent, gson);
				progress++;
				onProgressUpdate(progress);
			}
		});
		
		pt.startTask(new Runnable() {
			
			@Override
			public void run() {
				APITools.parseCards(parent, gson);
				progress++;
				onProgressUpdate(progress);
			}
		});
		
		pt.startTask(new Runnable() {
			
			@Override
			public void run() {
				APITools.parseCardGroup(parent, gson);
				progress++;
				onProgressUpdate(progress);
			}
		});
		
		pt.startTask(new Runnable() {
			
			@Override
			public void run() {
				APITools.parseCategory(parent, gson);
				progress++;
				onProgressUpdate(progress);
			}
		});
		
		pt.startTask(new Runnable() {
			
			@Override
			public void run() {
				APITools.parseComments(parent, gson);
				progress++;
				onProgressUpdate(progress);
			}
		});
		
		pt.startTask(new Runnable() {
			
			@Override
			public void run() {
				APITools.parseFunctionalities(parent, gson);
				progress++;
				onProgressUpdate(progress);
			}
		});
		
		pt.startTask(new Runnable() {
			
			@Override
			public void run() {
				APITools.parseIcons(parent, gson);
				progress++;
				onProgressUpdate(progress);
			}
		});
		
		pt.startTask(new Runnable() {
			
			@Override
			public void run() {
				APITools.parseLikes(parent, gson);
				progress++;
				onProgressUpdate(progress);
			}
		});
		
		pt.startTask(new Runnable() {
			
			@Override
			public void run() {
				APITools.parseMovies(parent, gson);
				progress++;
				onProgressUpdate(progress);
			}
		});
		
		pt.startTask(new Runnable() {
			
			@Override
			public void run() {
				APITools.parseMovieGroup(parent, gson);
				progress++;
				onProgressUpdate(progress);
			}
		});
		
		pt.startTask(new Runnable() {
			
			@Override
			public void run() {
				APITools.parsePackages(parent, gson);
				progress++;
				onProgressUpdate(progress);
			}
		});
		
		pt.startTask(new Runnable() {
			
			@Override
			public void run() {
				APITools.parsePages(parent, gson);
				progress++;
				onProgressUpdate(progress);
			}
		});
		
		pt.startTask(new Runnable() {
			
			@Override
			public void run() {
				APITools.parsePosts(parent, gson);
				progress++;
				onProgressUpdate(progress);
			}
		});
		
		pt.startTask(new Runnable() {
			
			@Override
			public void run() {
				APITools.parseProvinces(parent, gson);
				progress++;
				onProgressUpdate(progress);
			}
		});
		
		pt.startTask(new Runnable() {
			
			@Override
			public void run() {
				APITools.parseQuizz(parent, gson);
				progress++;
				onProgressUpdate(progress);
			}
		});
		
		pt.startTask(new Runnable() {
			
			@Override
			public void run() {
				APITools.parseQuizzGroup(parent, gson);
				progress++;
				onProgressUpdate(progress);
			}
		});
		
		pt.startTask(new Runnable() {
			
			@Override
			public void run() {
				APITools.parseRegion(parent, gson);
				progress++;
				onProgressUpdate(progress);
			}
		});
		
		
		
		// Style has no runnable of its own; it is parsed together with the application above.
		pt.startTask(new Runnable() {
			
			@Override
			public void run() {
				APITools.parseSubjects(parent, gson);
				progress++;
				onProgressUpdate(progress);
			}
		});
		
		pt.startTask(new Runnable() {
			
			@Override
			public void run() {
				APITools.parseUniversities(parent, gson);
				progress++;
				onProgressUpdate(progress);
			}
		});
		
		pt.startTask(new Runnable() {
			
			@Override
			public void run() {
				APITools.parseAlbums(parent, gson);
				progress++;
				onProgressUpdate(progress);
			}
		});
		
		pt.startTask(new Runnable() {
			
			@Override
			public void run() {
				APITools.parsePhotos(parent, gson);
				progress++;
				onProgressUpdate(progress);
			}
		});
		
		pt.startTask(new Runnable() {
			
			@Override
			public void run() {
				APITools.parseDocuments(parent, gson);
				progress++;
				onProgressUpdate(progress);
			}
		});
		
		pt.startTask(new Runnable() {
			
			@Override
			public void run() {
				APITools.parsePopOvers(parent, gson);
				progress++;
				onProgressUpdate(progress);
			}
		});

		// Places is the last of the 32 submissions; any parser added must be submitted before
		// waitEnd below for doParse to wait on it.
		pt.startTask(new Runnable() {

			@Override
			public void run() {
				APITools.parsePlaces(parent, gson);
				progress++;
				onProgressUpdate(progress);
			}
		});

		// doParse returns only after this call returns; doInBackground sends its next request
		// after that.
		pt.waitEnd();
	}
}
