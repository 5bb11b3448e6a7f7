/*
 * Turns server JSON payloads into model objects with Gson and mirrors them into the local database
 * reached through App2biz.dbh. A typical list method takes a named array from the wrapping object
 * and deserializes each element. It then fills foreign-key fields from the element's nested
 * objects through APIHelper. Finally it either creates or updates the row or, when deleted_at is
 * set, deletes a stored row with the same id. Single-item methods such as parseProperty,
 * parseComment, parseLike and parseContact do the same for one JSON string and are called by their
 * plural counterparts. In most loops a failing element is reported with a stack trace and the loop
 * goes on with the next one.
 */
package be.cyvarix.app2bizz.tools;

import be.cyvarix.app2bizz.App2biz;
import be.cyvarix.app2bizz.model.DatabaseHelper;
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

import com.google.gson.Gson;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods and no state of its own; every write goes through the static
 * App2biz.dbh, so that helper has to be set up before any parse call reaches a database step.
 */
public class APITools {



	/**
	 * Collects the applications listed under "apps" and returns them without touching the
	 * database, unlike parseApplication. When the array is absent the result is an empty list
	 * rather than null. An element that is not a JSON object is reported and skipped while the
	 * rest are still read.
	 */
	public static ArrayList<Applications> parseApplications(JSONObject appliJson, Gson gson ){

		JSONArray appliArray = JSONParser.getJsonArrayChildrenFromJsonObject(appliJson, "apps");
		ArrayList <Applications> applis = new ArrayList<Applications>();

		if(appliArray != null){
			for (int i = 0; i < appliArray.length(); i++){
				try {
					String appliString = appliArray.getJSONObject(i).toString();
					Applications appli = gson.fromJson(appliString, Applications.class);
					// contains compares with Applications' equals; each fromJson call builds a new
					// instance, so duplicates are dropped only as far as that equals recognises
					// two entries as the same.
					if (!applis.contains(appli)){
						applis.add(appli);
					}
				} catch (JSONException e){
					e.printStackTrace();
				}
			}
		}
		return applis;
	}

	/**
	 * Writes every object of the "rates" array with createOrUpdate and has no deleted_at branch.
	 * The array is read with getJSONArray, which throws when the key is missing, so a payload
	 * without "rates" ends in the JSON catch and stores nothing. Both catches wrap the whole loop:
	 * if the third rate fails, the first two stay stored and the remaining ones are not processed.
	 */
	public static void parseRates(JSONObject ratesJson, Gson gson) {
		if (ratesJson != null && gson != null){
			try {
				JSONArray rateArray = ratesJson.getJSONArray("rates");
				if (rateArray != null && rateArray.length() > 0){
					for (int i = 0; i < rateArray.length(); i++){
						JSONObject rateObject = rateArray.getJSONObject(i);
						Rate r = gson.fromJson(rateObject.toString(), Rate.class);
						// createOrUpdate inserts when no row carries this id yet and overwrites
						// the stored row otherwise, so sending the same rate twice leaves one row.
						App2biz.dbh.getDao(Rate.class).createOrUpdate(r);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads the single "app" object, stores it and returns it. When the payload has no "app" child
	 * the result is null and nothing is written. If the store throws, the deserialized object is
	 * still returned, so the return value alone does not show whether the row was persisted.
	 */
	public static Applications parseApplication(JSONObject appliJson, Gson gson){
		JSONObject appliObjet = JSONParser.getJsonObjectChildrenFromJsonObject(appliJson, "app");
		Applications applications = null;
		if(appliObjet != null){
			String appliString = appliObjet.toString();
			applications = gson.fromJson(appliString, Applications.class);
			try {
				App2biz.dbh.getDao(Applications.class).createOrUpdate(applications);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return applications;
	}

	/**
	 * Keeps the style table to one row: it returns the deserialized "style" object, or null when
	 * the payload has none.
	 */
	public static Style parseStyle(JSONObject appliJson, Gson gson){
		JSONObject styleJson = JSONParser.getJsonObjectChildrenFromJsonObject(appliJson, "style");
		Style style = null;
		if(styleJson != null){
			String styleString = styleJson.toString();
			style = gson.fromJson(styleString, Style.class);
			try {
				// Clearing must come before create; without it each sync would add another Style
				// row. If create then throws, the table stays empty although a non-null style is
				// returned to the caller.
				TableUtils.clearTable(App2biz.dbh.getConnectionSource(), Style.class);
				// A plain create is enough because the table was emptied just before, so no row
				// with this id can already exist.
				App2biz.dbh.getDao(Style.class).create(style);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return style;
	}

	/**
	 * Syncs the "answers" array with the pattern most list methods here share: an answer without
	 * deleted_at is created or updated, and one that carries deleted_at is removed locally.
	 * Answers have no foreign keys to resolve.
	 */
	public static void parseAnswers(JSONObject answerJson, Gson gson) {
		JSONArray answerJsonArray = JSONParser.getJsonArrayChildrenFromJsonObject(answerJson, "answers");
		if(answerJsonArray != null){
			for(int i=0; i< answerJsonArray.length(); i++){
				try {
					String answerString = answerJsonArray.getJSONObject(i).toString();
					Answer answer = gson.fromJson(answerString, Answer.class);
					// A null deleted_at marks a live record; any value, whatever its content,
					// sends the record to the delete branch.
					if (answer.deleted_at == null){
						try {
							App2biz.dbh.getDao(Answer.class).createOrUpdate(answer);

						} catch (SQLException e) {
							e.printStackTrace();
						}
					} else {
						// The delete is done only when a query on the id column finds at least one
						// stored row, so a deletion notice for an answer never stored here is
						// simply ignored.
						if (App2biz.dbh.getDatasForCondition(Answer.class, DatabaseHelper.getConditions().where("id", answer.id)).size() > 0){
							App2biz.dbh.deleteItem(answer);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Syncs the "activities" array; each activity gets three id lists, for categories, provinces
	 * and regions, before it is stored or deleted.
	 */
	public static void parseAppActivities(JSONObject actJson, Gson gson){
		JSONArray activitiesJsonArray  = JSONParser.getJsonArrayChildrenFromJsonObject(actJson, "activities");

		if(activitiesJsonArray != null){
			for(int i=0; i < activitiesJsonArray.length(); i++){
				try {
					String activityJsonString = activitiesJsonArray.getJSONObject(i).toString();
					AppActivity activity = gson.fromJson(activityJsonString, AppActivity.class);
					// These lists are read from the element's raw JSON text with
					// APIHelper.getFKIds and replace whatever Gson put in the fields, so they are
					// written together with the row.
					activity.categorie_ids = APIHelper.getFKIds(activityJsonString, "categories");
					activity.province_ids = APIHelper.getFKIds(activityJsonString, "provinces");
					activity.region_ids = APIHelper.getFKIds(activityJsonString, "regions");
					if (activity.deleted_at == null){
						try {
							App2biz.dbh.getDao(AppActivity.class).createOrUpdate(activity);
						} catch (SQLException e) {
							e.printStackTrace();
						}
					} else {
						// The existence check uses the id as deserialized, so a deleted activity
						// is matched against the row stored by an earlier sync with the same id.
						if (App2biz.dbh.getDatasForCondition(AppActivity.class, DatabaseHelper.getConditions().where("id", activity.id)).size() > 0){
							App2biz.dbh.deleteItem(activity);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Syncs the "audios" array; each audio's group_id is taken from its nested "audio_group"
	 * object before the create-or-delete step.
	 */
	public static void parseAudios(JSONObject audioJson, Gson gson){
		JSONArray audiosJsonArray = JSONParser.getJsonArrayChildrenFromJsonObject(audioJson, "audios");
		if(audiosJsonArray != null){
			for(int i=0; i < audiosJsonArray.length(); i++){
				try {
					String audioJsonString = audiosJsonArray.getJSONObject(i).toString();
					Audios audio = gson.fromJson(audioJsonString, Audios.class);
					audio.group_id = APIHelper.getFKId(audioJsonString, "audio_group");
					if (audio.deleted_at == null){
						try {
							App2biz.dbh.getDao(Audios.class).createOrUpdate(audio);
						} catch (SQLException e) {
							e.printStackTrace();
						}
					} else {
						if (App2biz.dbh.getDatasForCondition(Audios.class, DatabaseHelper.getConditions().where("id", audio.id)).size() > 0){
							App2biz.dbh.deleteItem(audio);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Syncs the "albums" array; categoryId comes from the nested "category" object of each
	 * element.
	 */
	public static void parseAlbums(JSONObject albumJson, Gson gson){
		JSONArray albumsJsonArray = JSONParser.getJsonArrayChildrenFromJsonObject(albumJson, "albums");
		if(albumsJsonArray != null){
			for(int i=0; i < albumsJsonArray.length(); i++){
				try {
					String albumJsonString = albumsJsonArray.getJSONObject(i).toString();
					Album album = gson.fromJson(albumJsonString, Album.class);
					album.categoryId = APIHelper.getFKId(albumJsonString, "category");
					if (album.deleted_at == null){
						try {
							App2biz.dbh.getDao(Album.class).createOrUpdate(album);
						} catch (SQLException e) {
							e.printStackTrace();
						}
					} else {
						if (App2biz.dbh.getDatasForCondition(Album.class, DatabaseHelper.getConditions().where("id", album.id)).size() > 0){
							App2biz.dbh.deleteItem(album);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Syncs the "photos" array; album_id comes from each photo's nested "album" object, then the
	 * photo is stored or, if marked deleted, removed when present.
	 */
	public static void parsePhotos(JSONObject photoJson, Gson gson){
		JSONArray photosJsonArray = JSONParser.getJsonArrayChildrenFromJsonObject(photoJson, "photos");
		if(photosJsonArray != null){
			for(int i=0; i < photosJsonArray.length(); i++){
				try {
					String photoJsonString = photosJsonArray.getJSONObject(i).toString();
					Photo photo = gson.fromJson(photoJsonString, Photo.class);
					photo.album_id = APIHelper.getFKId(photoJsonString, "album");
					if (photo.deleted_at == null){
						try {
							App2biz.dbh.getDao(Photo.class).createOrUpdate(photo);
						} catch (SQLException e) {
							e.printStackTrace();
						}
					} else {
						if (App2biz.dbh.getDatasForCondition(Photo.class, DatabaseHelper.getConditions().where("id", photo.id)).size() > 0){
							App2biz.dbh.deleteItem(photo);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Syncs the "documents" array; category_id comes from the nested "category" object.
	 */
	public static void parseDocuments(JSONObject documentsJson, Gson gson){
		JSONArray documentsJsonArray = JSONParser.getJsonArrayChildrenFromJsonObject(documentsJson, "documents");
		if(documentsJsonArray != null){
			for(int i=0; i < documentsJsonArray.length(); i++){
				try {
					String documentJsonString = documentsJsonArray.getJSONObject(i).toString();
					Document document = gson.fromJson(documentJsonString, Document.class);
					document.category_id = APIHelper.getFKId(documentJsonString, "category");
					if (document.deleted_at == null){
						try {
							App2biz.dbh.getDao(Document.class).createOrUpdate(document);
						} catch (SQLException e) {
							e.printStackTrace();
						}
					} else {
						if (App2biz.dbh.getDatasForCondition(Document.class, DatabaseHelper.getConditions().where("id", document.id)).size() > 0){
							App2biz.dbh.deleteItem(document);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Syncs the "cards" array; group_id comes from the nested "card_group" object, with a progress
	 * line printed before and after that lookup for each card.
	 */
	public static void parseCards(JSONObject cardsJson, Gson gson){
		JSONArray cardsJsonArray = JSONParser.getJsonArrayChildrenFromJsonObject(cardsJson, "cards");
		if(cardsJsonArray != null){
			for(int i=0; i < cardsJsonArray.length(); i++){
				try {
					String cardJsonString = cardsJsonArray.getJSONObject(i).toString();
					Card card = gson.fromJson(cardJsonString, Card.class);
					System.out.println("Assign card group_id...");
					card.group_id = APIHelper.getFKId(cardJsonString, "card_group");
					System.out.println("Assign card group_id terminé.");

					if (card.deleted_at == null){
						try {
							App2biz.dbh.getDao(Card.class).createOrUpdate(card);
						} catch (SQLException e) {
							e.printStackTrace();
						}
					} else {
						if (App2biz.dbh.getDatasForCondition(Card.class, DatabaseHelper.getConditions().where("id", card.id)).size() > 0){
							App2biz.dbh.deleteItem(card);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Syncs the "categories" array; categories carry no foreign keys, so each one goes straight to
	 * the create-or-delete step.
	 */
	public static void parseCategory(JSONObject categoryJson, Gson gson){
		JSONArray categorysJsonArray = JSONParser.getJsonArrayChildrenFromJsonObject(categoryJson, "categories");
		if(categorysJsonArray != null){
			for(int i=0; i < categorysJsonArray.length(); i++){
				try {
					String categoryJsonString = categorysJsonArray.getJSONObject(i).toString();
					Category category = gson.fromJson(categoryJsonString, Category.class);
					if (category.deleted_at == null){
						try {
							App2biz.dbh.getDao(Category.class).createOrUpdate(category);
						} catch (SQLException e) {
							e.printStackTrace();
						}
					} else {
						if (App2biz.dbh.getDatasForCondition(Category.class, DatabaseHelper.getConditions().where("id", category.id)).size() > 0){
							App2biz.dbh.deleteItem(category);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Syncs the "notifications" array with no deleted_at branch, so every notification received is
	 * created or updated and none is removed here. The SQLException catch sits inside the loop: a
	 * failed lookup or store skips only that notification.
	 */
	public static void parseNotifications(JSONObject notificationsJson, Gson gson){
		JSONArray notificationsJsonArray = JSONParser.getJsonArrayChildrenFromJsonObject(notificationsJson, "notifications");
		if(notificationsJsonArray != null){
			for(int i=0; i < notificationsJsonArray.length(); i++){
				try {
					String notificationJsonString = notificationsJsonArray.getJSONObject(i).toString();
					Notifications notification = gson.fromJson(notificationJsonString, Notifications.class);

					// keep the local "seen" state of an already stored notification
					Notifications nt = App2biz.dbh.getDao(Notifications.class).queryForSameId(notification);

					// A notification not yet stored keeps whatever seen value Gson read from the
					// JSON.
					if (nt != null){
						notification.seen = nt.seen;
					}
					App2biz.dbh.getDao(Notifications.class).createOrUpdate(notification);

				} catch (JSONException e){
					e.printStackTrace();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
			}
		}
	}

	/**
	 * Syncs the "cyprigrams" array with the create-or-delete pattern and prints a line after each
	 * successful store.
	 */
	public static void parseCypriGrams(JSONObject cyprigramsJson, Gson gson){
		JSONArray cyprigramsJsonArray = JSONParser.getJsonArrayChildrenFromJsonObject(cyprigramsJson, "cyprigrams");
		if(cyprigramsJsonArray != null){
			for(int i=0; i < cyprigramsJsonArray.length(); i++){
				try {
					String cyprigramJsonString = cyprigramsJsonArray.getJSONObject(i).toString();
					Cyprigram cyprigram = gson.fromJson(cyprigramJsonString, Cyprigram.class);
					if (cyprigram.deleted_at == null){
						try {
							App2biz.dbh.getDao(Cyprigram.class).createOrUpdate(cyprigram);

							System.out.println("\n------\nCyprygram ajouté\n------\n");

						} catch (SQLException e) {
							e.printStackTrace();
						}
					} else {
						if (App2biz.dbh.getDatasForCondition(Cyprigram.class, DatabaseHelper.getConditions().where("id", cyprigram.id)).size() > 0){
							App2biz.dbh.deleteItem(cyprigram);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Syncs the "events" array with the create-or-delete pattern; a banner is printed once per
	 * call, and a line for each event stored.
	 */
	public static void parseEvents(JSONObject eventsJson, Gson gson){

		System.out.println("\n------\nParsing des events\n------\n");

		JSONArray eventsJsonArray = JSONParser.getJsonArrayChildrenFromJsonObject(eventsJson, "events");
		if(eventsJsonArray != null){
			for(int i=0; i < eventsJsonArray.length(); i++){
				try {
					String eventJsonString = eventsJsonArray.getJSONObject(i).toString();
					Event event = gson.fromJson(eventJsonString, Event.class);

					if (event.deleted_at == null){
						try {
							App2biz.dbh.getDao(Event.class).createOrUpdate(event);

							System.out.println("\n------\nEvent ajouté\n------\n");

						} catch (SQLException e) {
							e.printStackTrace();
						}
					} else {
						if (App2biz.dbh.getDatasForCondition(Event.class, DatabaseHelper.getConditions().where("id", event.id)).size() > 0){
							App2biz.dbh.deleteItem(event);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Hands each element of the "properties" array as a JSON string to parseProperty, which does
	 * the parsing and the store or delete.
	 */
	public static void parseProperties(JSONObject propertiesJson, Gson gson){
		JSONArray propertiesJsonArray = JSONParser.getJsonArrayChildrenFromJsonObject(propertiesJson, "properties");
		if (propertiesJsonArray != null){
			for (int i = 0; i < propertiesJsonArray.length(); i++){
				try {
					String propertyString = propertiesJsonArray.getJSONObject(i).toString();
					parseProperty(propertyString, gson);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * Builds a Property from Gson and then reads two ids from its nested "user" and
	 * "user_property" objects. The row is stored or deleted even when that reading fails, keeping
	 * whatever Gson set in those fields.
	 */
	public static void parseProperty(String propertyString, Gson gson){
		Property property = gson.fromJson(propertyString, Property.class);
		try {
			JSONObject jsonObject2 = new JSONObject(propertyString);
			// getJSONObject and getLong throw when a key is missing or not of the expected kind.
			// For example, with no "user" object the catch is reached before user_property_id is
			// read, so neither id is filled here.
			property.user_id = jsonObject2.getJSONObject("user").getLong("id");
			property.user_property_id = jsonObject2.getJSONObject("user_property").getLong("id");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		if (property.deleted_at == null){
			try {
				App2biz.dbh.getDao(Property.class).createOrUpdate(property);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		} else {
			if (App2biz.dbh.getDatasForCondition(Property.class, DatabaseHelper.getConditions().where("id", property.id)).size() > 0){
				App2biz.dbh.deleteItem(property);
			}
		}
	}
	/**
	 * Deserializes one user property and stores it, or deletes the stored row with its id when
	 * deleted_at is set; it resolves no foreign keys.
	 */
	public static void parseUserProperty(String userPropertyString, Gson gson){
		UserProperty userProperty = gson.fromJson(userPropertyString, UserProperty.class);

		if (userProperty.deleted_at == null){
			try {
				App2biz.dbh.getDao(UserProperty.class).createOrUpdate(userProperty);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		} else {
			if (App2biz.dbh.getDatasForCondition(UserProperty.class, DatabaseHelper.getConditions().where("id", userProperty.id)).size() > 0){
				App2biz.dbh.deleteItem(userProperty);
			}
		}
	}
	/**
	 * Deserializes one user group and applies the same store-or-delete rule by id; it resolves no
	 * foreign keys.
	 */
	public static void parseUserGroup (String userGroupString, Gson gson){
		UserGroup userGroup = gson.fromJson(userGroupString, UserGroup.class);

		if (userGroup.deleted_at == null){
			try {
				App2biz.dbh.getDao(UserGroup.class).createOrUpdate(userGroup);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		} else {
			if (App2biz.dbh.getDatasForCondition(UserGroup.class, DatabaseHelper.getConditions().where("id", userGroup.id)).size() > 0){
				App2biz.dbh.deleteItem(userGroup);
			}
		}
	}
	/**
	 * Passes each element of the "groups" array as a JSON string to parseUserGroup.
	 */
	public static void parseUserGroups(JSONObject groupsJsonObject, Gson gson){
		JSONArray groupsJsonArray = JSONParser.getJsonArrayChildrenFromJsonObject(groupsJsonObject, "groups");
		if (groupsJsonArray != null){
			for (int i = 0; i < groupsJsonArray.length(); i++){
				try {
					String groupString = groupsJsonArray.getJSONObject(i).toString();
					parseUserGroup(groupString, gson);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * Passes each element of the "user_properties" array as a JSON string to parseUserProperty.
	 */
	public static void parseUserProperties(JSONObject userPropertiesJsonObject, Gson gson){

		JSONArray userPropertiesJsonArray = JSONParser.getJsonArrayChildrenFromJsonObject(userPropertiesJsonObject, "user_properties");
		if (userPropertiesJsonArray != null){
			for (int i = 0; i < userPropertiesJsonArray.length(); i++){
				try {
					String userPropString = userPropertiesJsonArray.getJSONObject(i).toString();
					parseUserProperty(userPropString, gson);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Deserializes one comment and resolves post_id from "post" and photo_id from "photo", each
	 * independently. It then stores the comment or deletes its stored row. The comment is returned
	 * whichever branch ran, including when the store failed.
	 */
	public static Comment parseComment(String jsonString, Gson gson){
		Comment comment = gson.fromJson(jsonString, Comment.class);
		comment.post_id = APIHelper.getFKId(jsonString, "post");
		comment.photo_id = APIHelper.getFKId(jsonString, "photo");
		if (comment.deleted_at == null){
			try {
				App2biz.dbh.getDao(Comment.class).createOrUpdate(comment);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		} else {
			if (App2biz.dbh.getDatasForCondition(Comment.class, DatabaseHelper.getConditions().where("id", comment.id)).size() > 0){
				App2biz.dbh.deleteItem(comment);
			}
		}
		return comment;
	}
	/**
	 * Passes each element of the "comments" array to parseComment and ignores the returned
	 * objects.
	 */
	public static void parseComments(JSONObject commentsJsonObject, Gson gson){

		JSONArray commentsJsonArray = JSONParser.getJsonArrayChildrenFromJsonObject(commentsJsonObject, "comments");
		if (commentsJsonArray != null){
			for (int i = 0; i < commentsJsonArray.length(); i++){
				try {
					String commentString = commentsJsonArray.getJSONObject(i).toString();
					parseComment(commentString, gson);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Syncs the "functionalities" array. Each entry gets app_id from "app", package_id from
	 * "package_model" and a category id list from "categories". There is no deleted_at branch, so
	 * every entry received is created or updated.
	 */
	public static void parseFunctionalities(JSONObject functJson, Gson gson){
		JSONArray functionalitiesJsonArray = JSONParser.getJsonArrayChildrenFromJsonObject(functJson, "functionalities");
		if(functionalitiesJsonArray != null){
			for(int i = 0; i < functionalitiesJsonArray.length(); i++ ){
				try {
					String functionalityJson = functionalitiesJsonArray.getJSONObject(i).toString();
					Functionality functionality = gson.fromJson(functionalityJson, Functionality.class);
					functionality.app_id = APIHelper.getFKId(functionalityJson, "app");
					functionality.package_id = APIHelper.getFKId(functionalityJson, "package_model");
					functionality.categorie_ids = APIHelper.getFKIds(functionalityJson, "categories");
					try {
						App2biz.dbh.getDao(Functionality.class).createOrUpdate(functionality);
					} catch (SQLException e) {
						e.printStackTrace();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Syncs the "quiz_groups" array into the Group table. For example, server id 12 is stored as
	 * "5 12" with type 5, so it cannot overwrite an audio group that also has server id 12, which
	 * is stored as "1 12".
	 */
	public static void parseQuizzGroup(JSONObject quizzGroupsJson, Gson gson){
		JSONArray quizzGroupsJsonArray = JSONParser.getJsonArrayChildrenFromJsonObject(quizzGroupsJson, "quiz_groups");
		if(quizzGroupsJsonArray != null){
			for(int i=0; i < quizzGroupsJsonArray.length(); i++){
				try {
					String quizzGroupJsonString = quizzGroupsJsonArray.getJSONObject(i).toString();
					Group quizzGroup = gson.fromJson(quizzGroupJsonString, Group.class);
					// all group kinds share one table: the id is prefixed with the group type
					quizzGroup.id = "5 "+quizzGroup.id;
					quizzGroup.category_id = APIHelper.getFKId(quizzGroupJsonString, "category");
					// The type number matches the prefix; changing one without the other would
					// break the link between stored rows and the later delete lookups.
					quizzGroup.type = 5;

					if (quizzGroup.deleted_at == null){
						try {
							App2biz.dbh.getDao(Group.class).createOrUpdate(quizzGroup);
						} catch (SQLException e) {
							e.printStackTrace();
						}
					} else {
						if (App2biz.dbh.getDatasForCondition(Group.class, DatabaseHelper.getConditions().where("id", quizzGroup.id)).size() > 0){
							App2biz.dbh.deleteItem(quizzGroup);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Syncs the "audio_groups" array into the shared Group table with prefix "1 " and type 1,
	 * following the same scheme as parseQuizzGroup.
	 */
	public static void parseAudioGroup(JSONObject audioGroupsJson, Gson gson){
		JSONArray audioGroupsJsonArray = JSONParser.getJsonArrayChildrenFromJsonObject(audioGroupsJson, "audio_groups");
		if(audioGroupsJsonArray != null){
			for(int i=0; i < audioGroupsJsonArray.length(); i++){
				try {
					String audioGroupJsonString = audioGroupsJsonArray.getJSONObject(i).toString();
					Group audioGroup = gson.fromJson(audioGroupJsonString, Group.class);
					audioGroup.id = "1 "+audioGroup.id;
					audioGroup.category_id = APIHelper.getFKId(audioGroupJsonString, "category");
					audioGroup.type = 1;

					if (audioGroup.deleted_at == null){
						try {
							App2biz.dbh.getDao(Group.class).createOrUpdate(audioGroup);
						} catch (SQLException e) {
							e.printStackTrace();
						}
					} else {
						if (App2biz.dbh.getDatasForCondition(Group.class, DatabaseHelper.getConditions().where("id", audioGroup.id)).size() > 0){
							App2biz.dbh.deleteItem(audioGroup);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Syncs the "movie_groups" array into the shared Group table with prefix "3 " and type 3.
	 */
	public static void parseMovieGroup(JSONObject movieGroupsJson, Gson gson){
		JSONArray movieGroupsJsonArray = JSONParser.getJsonArrayChildrenFromJsonObject(movieGroupsJson, "movie_groups");
		if(movieGroupsJsonArray != null){
			for(int i=0; i < movieGroupsJsonArray.length(); i++){
				try {
					String movieGroupJsonString = movieGroupsJsonArray.getJSONObject(i).toString();
					Group movieGroup = gson.fromJson(movieGroupJsonString, Group.class);
					movieGroup.id = "3 "+movieGroup.id;
					movieGroup.category_id = APIHelper.getFKId(movieGroupJsonString, "category");
					movieGroup.type = 3;

					if (movieGroup.deleted_at == null){
						try {
							App2biz.dbh.getDao(Group.class).createOrUpdate(movieGroup);
						} catch (SQLException e) {
							e.printStackTrace();
						}
					} else {
						if (App2biz.dbh.getDatasForCondition(Group.class, DatabaseHelper.getConditions().where("id", movieGroup.id)).size() > 0){
							App2biz.dbh.deleteItem(movieGroup);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * Syncs the "card_groups" array into the shared Group table with prefix "2 " and type 2.
	 */
	public static void parseCardGroup(JSONObject cardGroupsJson, Gson gson){
		JSONArray cardGroupsJsonArray = JSONParser.getJsonArrayChildrenFromJsonObject(cardGroupsJson, "card_groups");
		if(cardGroupsJsonArray != null){
			for(int i=0; i < cardGroupsJsonArray.length(); i++){
				try {
					String cardGroupJsonString = cardGroupsJsonArray.getJSONObject(i).toString();
					Group cardGroup = gson.fromJson(cardGroupJsonString, Group.class);
					cardGroup.id = "2 "+cardGroup.id;
					cardGroup.category_id = APIHelper.getFKId(cardGroupJsonString, "category");
					cardGroup.type = 2;
					if (cardGroup.deleted_at == null){
						try {
							App2biz.dbh.getDao(Group.class).createOrUpdate(cardGroup);
						} catch (SQLException e) {
							e.printStackTrace();
						}
					} else {
						if (App2biz.dbh.getDatasForCondition(Group.class, DatabaseHelper.getConditions().where("id", cardGroup.id)).size() > 0){
							App2biz.dbh.deleteItem(cardGroup);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Syncs the "icons" array; functionality_id comes from each icon's nested "functionality"
	 * object.
	 */
	public static void parseIcons(JSONObject iconsJson, Gson gson){
		JSONArray iconsJsonArray = JSONParser.getJsonArrayChildrenFromJsonObject(iconsJson, "icons");
		if(iconsJsonArray != null){
			for (int i = 0; i < iconsJsonArray.length(); i++){
				try {
					String iconsJsonString = iconsJsonArray.getJSONObject(i).toString();
					Icon icon = gson.fromJson(iconsJsonString, Icon.class);
					icon.functionality_id = APIHelper.getFKId(iconsJsonString, "functionality");
					if (icon.deleted_at == null){
						try {
							App2biz.dbh.getDao(Icon.class).createOrUpdate(icon);
						} catch (SQLException e) {
							e.printStackTrace();
						}
					} else {
						if (App2biz.dbh.getDatasForCondition(Icon.class, DatabaseHelper.getConditions().where("id", icon.id)).size() > 0){
							App2biz.dbh.deleteItem(icon);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Deserializes one like and resolves post_id and photo_id separately from "post" and "photo".
	 * It stores the like or deletes its stored row, and returns the like in either case.
	 */
	public static Like parseLike(String jsonString, Gson gson){
		Like like = gson.fromJson(jsonString, Like.class);
		like.post_id = APIHelper.getFKId(jsonString, "post");
		like.photo_id = APIHelper.getFKId(jsonString, "photo");
		if (like.deleted_at == null){
			try {
				App2biz.dbh.getDao(Like.class).createOrUpdate(like);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		} else {
			if (App2biz.dbh.getDatasForCondition(Like.class, DatabaseHelper.getConditions().where("id", like.id)).size() > 0){
				App2biz.dbh.deleteItem(like);
			}
		}
		return like;
	}
	/**
	 * Passes each element of the "likes" array to parseLike and discards the returned objects.
	 */
	public static void parseLikes(JSONObject likesJsonObject, Gson gson){
		JSONArray likesJsonArray = JSONParser.getJsonArrayChildrenFromJsonObject(likesJsonObject, "likes");
		if(likesJsonArray!= null){
			for(int i=0; i<likesJsonArray.length(); i++){
				try {
					String likeString = likesJsonArray.getJSONObject(i).toString();
					parseLike(likeString, gson);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Syncs the "movies" array; group_id comes from the nested "movie_group" object.
	 */
	public static void parseMovies(JSONObject moviesJson, Gson gson){
		JSONArray moviesJsonArray = JSONParser.getJsonArrayChildrenFromJsonObject(moviesJson, "movies");
		if (moviesJsonArray != null){
			for (int i = 0; i < moviesJsonArray.length(); i++){
				try {
					String moviesJsonString = moviesJsonArray.getJSONObject(i).toString();
					Movie movie = gson.fromJson(moviesJsonString, Movie.class);
					movie.group_id = APIHelper.getFKId(moviesJsonString, "movie_group");
					if (movie.deleted_at == null){
						try {
							App2biz.dbh.getDao(Movie.class).createOrUpdate(movie);
						} catch (SQLException e) {
							e.printStackTrace();
						}
					} else {
						if (App2biz.dbh.getDatasForCondition(Movie.class, DatabaseHelper.getConditions().where("id", movie.id)).size() > 0){
							App2biz.dbh.deleteItem(movie);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Syncs the "popovers" array. Only live popovers lead to a findById lookup, which carries the
	 * local seen state over before the upsert. Deleted ones go to the usual existence check and
	 * are removed.
	 */
	public static void parsePopOvers(JSONObject popOversObject, Gson gson){
		JSONArray popOversArray  = JSONParser.getJsonArrayChildrenFromJsonObject(popOversObject, "popovers");
		if(popOversArray != null){
			for (int i = 0; i < popOversArray.length(); i++){
				try {
					String popOverString = popOversArray.getJSONObject(i).toString();
					PopOver popOver = gson.fromJson(popOverString, PopOver.class);
					if (popOver.deleted_at == null){
						try {
							// keep the local "seen" state of an already stored popover
							PopOver existingPopover = App2biz.dbh.findById(PopOver.class, popOver.id);
							// A popover seen for the first time always starts as unseen. A known
							// one keeps its stored flag, so an update from the server does not
							// show it again, and keeps its view count.
							if (existingPopover != null){
								popOver.seen = existingPopover.seen;
								popOver.seensNumber = existingPopover.seensNumber;
							} else {
								popOver.seen = false;
							}
							App2biz.dbh.getDao(PopOver.class).createOrUpdate(popOver);
						} catch (SQLException e) {
							e.printStackTrace();
						}
					} else {
						if (App2biz.dbh.getDatasForCondition(PopOver.class, DatabaseHelper.getConditions().where("id", popOver.id)).size() > 0){
							// Deleting the row also drops its stored seen flag and view count, so
							// a popover sent again later starts unseen.
							App2biz.dbh.deleteItem(popOver);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Syncs the "packages" array with the create-or-delete pattern and resolves no foreign keys.
	 */
	public static void parsePackages(JSONObject packagesObject, Gson gson){
		JSONArray packagesArray  = JSONParser.getJsonArrayChildrenFromJsonObject(packagesObject, "packages");
		if(packagesArray != null){
			for (int i = 0; i < packagesArray.length(); i++){
				try {
					String packageString = packagesArray.getJSONObject(i).toString();
					// The model class is written fully qualified because the bare name Package
					// would refer to java.lang.Package, which every Java file imports implicitly.
					be.cyvarix.app2bizz.model.classes.Package mPackage = gson.fromJson(packageString, be.cyvarix.app2bizz.model.classes.Package.class);
					if (mPackage.deleted_at == null){
						try {
							App2biz.dbh.getDao(be.cyvarix.app2bizz.model.classes.Package.class).createOrUpdate(mPackage);
						} catch (SQLException e) {
							e.printStackTrace();
						}
					} else {
						if (App2biz.dbh.getDatasForCondition(be.cyvarix.app2bizz.model.classes.Package.class, DatabaseHelper.getConditions().where("id", mPackage.id)).size() > 0){
							App2biz.dbh.deleteItem(mPackage);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Syncs the "pages" array; category_id comes from the nested "category" object.
	 */
	public static void parsePages(JSONObject pagesObject, Gson gson){
		JSONArray pagesArray  = JSONParser.getJsonArrayChildrenFromJsonObject(pagesObject, "pages");
		if(pagesArray != null){
			for (int i = 0; i < pagesArray.length(); i++){
				try {
					String pageString = pagesArray.getJSONObject(i).toString();
					Page page = gson.fromJson(pageString, Page.class);
					page.category_id = APIHelper.getFKId(pageString, "category");
					if (page.deleted_at == null){
						try {
							App2biz.dbh.getDao(Page.class).createOrUpdate(page);
						} catch (SQLException e) {
							e.printStackTrace();
						}
					} else {
						if (App2biz.dbh.getDatasForCondition(Page.class, DatabaseHelper.getConditions().where("id", page.id)).size() > 0){
							App2biz.dbh.deleteItem(page);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	

	/**
	 * Syncs the "posts" array with the same steps as parsePost, written inline: category_id from
	 * "category", then store or delete.
	 */
	public static void parsePosts(JSONObject postsObject, Gson gson){
		JSONArray postsArray  = JSONParser.getJsonArrayChildrenFromJsonObject(postsObject, "posts");
		if(postsArray != null){
			for (int i = 0; i < postsArray.length(); i++){
				try {
					String postString = postsArray.getJSONObject(i).toString();
					Post post = gson.fromJson(postString, Post.class);
					post.category_id = APIHelper.getFKId(postString, "category");
					if (post.deleted_at == null){
						try {
							App2biz.dbh.getDao(Post.class).createOrUpdate(post);
						} catch (SQLException e) {
							e.printStackTrace();
						}
					} else {
						if (App2biz.dbh.getDatasForCondition(Post.class, DatabaseHelper.getConditions().where("id", post.id)).size() > 0){
							App2biz.dbh.deleteItem(post);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * Syncs the "provinces" array; provinces carry no foreign keys.
	 */
	public static void parseProvinces(JSONObject provincesJson, Gson gson){
		JSONArray provincesJsonArray = JSONParser.getJsonArrayChildrenFromJsonObject(provincesJson, "provinces");
		if(provincesJsonArray != null){
			for(int i=0; i < provincesJsonArray.length(); i++){
				try {
					String provinceJsonString = provincesJsonArray.getJSONObject(i).toString();
					Province province = gson.fromJson(provinceJsonString, Province.class);
					if (province.deleted_at == null){
						try {
							App2biz.dbh.getDao(Province.class).createOrUpdate(province);
						} catch (SQLException e) {
							e.printStackTrace();
						}
					} else {
						if (App2biz.dbh.getDatasForCondition(Province.class, DatabaseHelper.getConditions().where("id", province.id)).size() > 0){
							App2biz.dbh.deleteItem(province);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * Syncs the "quizzs" array. Each quiz gets a list of answer ids from "answers", group_id from
	 * "quiz_group" and response_id from "response" before it is stored or deleted.
	 */
	public static void parseQuizz(JSONObject quizJson, Gson gson){
		JSONArray quizJsonArray = JSONParser.getJsonArrayChildrenFromJsonObject(quizJson, "quizzs");
		if(quizJsonArray != null){
			for (int i = 0; i < quizJsonArray.length(); i++){
				try {
					String quizString = quizJsonArray.getJSONObject(i).toString();
					Quizz quiz = gson.fromJson(quizString, Quizz.class);
					quiz.answer_ids = APIHelper.getFKIds(quizString, "answers");
					quiz.group_id = APIHelper.getFKId(quizString, "quiz_group");
					quiz.response_id = APIHelper.getFKId(quizString, "response");
					if (quiz.deleted_at == null){
						try {
							App2biz.dbh.getDao(Quizz.class).createOrUpdate(quiz);
						} catch (SQLException e) {
							e.printStackTrace();
						}
					} else {
						if (App2biz.dbh.getDatasForCondition(Quizz.class, DatabaseHelper.getConditions().where("id", quiz.id)).size() > 0){
							App2biz.dbh.deleteItem(quiz);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * Syncs the "regions" array; regions carry no foreign keys.
	 */
	public static void parseRegion(JSONObject regionJson, Gson gson){
		JSONArray regionJsonArray = JSONParser.getJsonArrayChildrenFromJsonObject(regionJson, "regions");
		if(regionJsonArray != null){
			for(int i=0; i < regionJsonArray.length(); i++){
				try {
					String regionJsonString = regionJsonArray.getJSONObject(i).toString();
					Region region = gson.fromJson(regionJsonString, Region.class);
					if (region.deleted_at == null){
						try {
							App2biz.dbh.getDao(Region.class).createOrUpdate(region);
						} catch (SQLException e) {
							e.printStackTrace();
						}
					} else {
						if (App2biz.dbh.getDatasForCondition(Region.class, DatabaseHelper.getConditions().where("id", region.id)).size() > 0){
							App2biz.dbh.deleteItem(region);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Syncs the "subjects" array. Before the create-or-delete step, eight foreign-key fields are
	 * filled, one from each nested object named in the getFKId calls below.
	 */
	public static void parseSubjects(JSONObject subjectJson, Gson gson){
		JSONArray subjectArray = JSONParser.getJsonArrayChildrenFromJsonObject(subjectJson, "subjects");
		if (subjectArray != null){
			for(int i=0; i < subjectArray.length(); i++){
				try {
					String subjectString = subjectArray.getJSONObject(i).toString();
					Subject subject =gson.fromJson(subjectString, Subject.class);
					subject.category_id = APIHelper.getFKId(subjectString, "category");
					subject.audio_group_id = APIHelper.getFKId(subjectString, "audio_group");
					subject.movie_group_id = APIHelper.getFKId(subjectString, "movie_group");
					subject.card_group_id = APIHelper.getFKId(subjectString, "card_group");
					subject.quizz_group_id = APIHelper.getFKId(subjectString, "quiz_group");
					subject.university_id = APIHelper.getFKId(subjectString, "university");
					subject.page_id = APIHelper.getFKId(subjectString, "page");
					subject.document_id = APIHelper.getFKId(subjectString, "document");
					if (subject.deleted_at == null){
						try {
							App2biz.dbh.getDao(Subject.class).createOrUpdate(subject);
						} catch (SQLException e) {
							e.printStackTrace();
						}
					} else {
						if (App2biz.dbh.getDatasForCondition(Subject.class, DatabaseHelper.getConditions().where("id", subject.id)).size() > 0){
							App2biz.dbh.deleteItem(subject);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}


	/**
	 * Syncs the "universities" array; category_id comes from the nested "category" object.
	 */
	public static void parseUniversities(JSONObject universityJson, Gson gson){
		JSONArray universityArray = JSONParser.getJsonArrayChildrenFromJsonObject(universityJson, "universities");
		if (universityArray != null){
			for (int i=0; i < universityArray.length(); i++){
				try {
					String universityString = universityArray.getJSONObject(i).toString();
					University university = gson.fromJson(universityString, University.class);
					university.category_id = APIHelper.getFKId(universityString, "category");
					if (university.deleted_at == null){
						try {
							App2biz.dbh.getDao(University.class).createOrUpdate(university);
						} catch (SQLException e) {
							e.printStackTrace();
						}
					} else {
						if (App2biz.dbh.getDatasForCondition(University.class, DatabaseHelper.getConditions().where("id", university.id)).size() > 0){
							App2biz.dbh.deleteItem(university);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Deserializes one post, resolves category_id from "category", stores it or deletes its stored
	 * row, and returns the post in either case.
	 */
	public static Post parsePost(String postString, Gson gson){
		Post post = gson.fromJson(postString, Post.class);
		post.category_id = APIHelper.getFKId(postString, "category");
		if (post.deleted_at == null){
			try {
				App2biz.dbh.getDao(Post.class).createOrUpdate(post);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		} else {
			if (App2biz.dbh.getDatasForCondition(Post.class, DatabaseHelper.getConditions().where("id", post.id)).size() > 0){
				App2biz.dbh.deleteItem(post);
			}
		}
		return post;
	}

	/**
	 * Deserializes one contact, builds its display name and reads group_id from a nested "group"
	 * object. It then stores the contact or deletes its stored row, and returns the contact.
	 */
	public static Contact parseContact(String contactString, Gson gson){
		Contact contact = gson.fromJson(contactString, Contact.class);
		if(contact != null){
			// The lastname comes first and the firstname is appended after a space. For example,
			// lastname "L" with firstname "F" gives "L F", lastname only gives "L", firstname only
			// gives " F", and neither gives "".
			contact.fullName = ((contact.lastname != null ? contact.lastname : "") +((contact.firstname != null) ? (" "+contact.firstname) : ""));
		}

		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(contactString);
			if (jsonObject != null){
				try{
					// getJSONObject throws when "group" is absent; the inner catch absorbs that
					// without a stack trace, leaving group_id as Gson set it.
					JSONObject jsonObject2 = jsonObject.getJSONObject("group");
					if (jsonObject2 != null){
						contact.group_id = jsonObject2.getLong("id");
					}
				} catch (JSONException e) {
					// the contact has no group
				}
			}
		} catch (JSONException e1) {
			// Reached only when the whole string is not a valid JSON object; the contact still
			// goes on to the store-or-delete step.
			e1.printStackTrace();
		}

		if (contact.deleted_at == null){
			try {
				App2biz.dbh.getDao(Contact.class).createOrUpdate(contact);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		} else {
			if (App2biz.dbh.getDatasForCondition(Contact.class, DatabaseHelper.getConditions().where("id", contact.id)).size() > 0){
				App2biz.dbh.deleteItem(contact);
			}
		}
		return contact;
	}

	public static void parseContacts(JSONObject contactsObject, Gson gson){
		// The contacts arrive under the "users" key; each element is passed to parseContact.
		JSONArray contactsArray  = JSONParser.getJsonArrayChildrenFromJsonObject(contactsObject, "users");

		if(contactsArray != null){
			for (int i = 0; i < contactsArray.length(); i++){
				try {
					String contactString = contactsArray.getJSONObject(i).toString();
					parseContact(contactString, gson);
				} catch (JSONException e){
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * Syncs the "places" array; category_id comes from each place's nested "category" object
	 * before the create-or-delete step.
	 */
	public static void parsePlaces(JSONObject placesObject, Gson gson ){

		JSONArray placesArray = JSONParser.getJsonArrayChildrenFromJsonObject(placesObject, "places");


		if(placesArray != null){
			for (int i = 0; i < placesArray.length(); i++){
				try {
					String placeString = placesArray.getJSONObject(i).toString();
					Place place = gson.fromJson(placeString, Place.class);
					place.category_id = APIHelper.getFKId(placeString, "category");
					if (place.deleted_at == null){
						try {
							App2biz.dbh.getDao(Place.class).createOrUpdate(place);
						} catch (SQLException e) {
							e.printStackTrace();
						}
					} else {
						if (App2biz.dbh.getDatasForCondition(Place.class, DatabaseHelper.getConditions().where("id", place.id)).size() > 0){
							App2biz.dbh.deleteItem(place);
						}
					}
				} catch (JSONException e){
					e.printStackTrace();
				}
			}
		}
	}

}
