/*
 * Wraps an ORMLite SQLite helper. onCreate makes a table for every class in TABLES, and onUpgrade
 * drops them all and recreates them. The query methods get a DAO per class from the base helper
 * and return fresh ArrayLists. Stored classes share Model's string id and timestamp columns, which
 * findById, deleteItem and getLastUpatedString rely on. Conditions collects column-value pairs
 * that getDatasForCondition turns into one equality query.
 */
package be.cyvarix.app2bizz.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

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

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Local database: one table per model class, plus the small query helpers the screens and parsers use.
 * Database errors are printed and give empty results.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	public static final String DATABASE_NAME = "app2bizz.db";
	/**
	 * Raising this makes onUpgrade run, which drops every table, so all stored rows are lost and
	 * must be fetched again.
	 */
	public static final int DATABASE_VERSION = 1;

	/**
	 * Every stored class must be listed here, or onCreate makes no table for it; the list order is
	 * the order of creation and of dropping.
	 */
	private static final Class<?>[] TABLES = { Album.class, Answer.class, AppActivity.class,
			Applications.class, Audios.class, Card.class, Category.class, Comment.class, Contact.class,
			Cyprigram.class, Document.class, Event.class, Functionality.class, Group.class, Icon.class,
			Like.class, Movie.class, Notifications.class, be.cyvarix.app2bizz.model.classes.Package.class,
			Page.class, Photo.class, Place.class, PopOver.class, Post.class, Property.class,
			Province.class, Quizz.class, Rate.class, Region.class, Style.class, Subject.class,
			University.class, UserGroup.class, UserProperty.class };

	/** Base of every stored model: the server id and the server timestamps, kept as sent. */
	public static class Model implements Serializable {
		private static final long serialVersionUID = 2971342606383920373L;

		/**
		 * The server id is the primary key, so two models with the same id map to one row.
		 */
		@DatabaseField(id = true)
		public String id;
		/**
		 * Stored as strings, so ordering by these columns is text order.
		 */
		@DatabaseField
		public String created_at, updated_at, deleted_at;
	}

	/** Column = value conditions, all required (AND). */
	public static class Conditions {
		/**
		 * LinkedHashMap keeps the conditions in the order they were added; a repeated column
		 * replaces the earlier value.
		 */
		Map<String, Object> values = new LinkedHashMap<String, Object>();

		public Conditions where(String column, Object value) {
			values.put(column, value);
			// Returns this so calls chain, e.g. getConditions().where("a", 1).where("b", 2).
			return this;
		}
	}

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			for (Class<?> c : TABLES) {
				// A failure aborts creating the database by rethrowing unchecked, since this
				// override cannot throw SQLException.
				TableUtils.createTable(connectionSource, c);
			}
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			for (Class<?> c : TABLES) {
				// The true flag ignores errors, so a table missing from the old database does not
				// stop the upgrade.
				TableUtils.dropTable(connectionSource, c, true);
			}
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
		// Rebuilds empty tables with the current class definitions.
		onCreate(database, connectionSource);
	}

	public <T> ArrayList<T> getAll(Class<T> clazz) {
		try {
			// Copied into a new ArrayList so the caller owns the result and may change it.
			return new ArrayList<T>(getDao(clazz).queryForAll());
		} catch (SQLException e) {
			e.printStackTrace();
			return new ArrayList<T>();
		}
	}

	/** The row with this id (a String or a number), or null. */
	public <T> T findById(Class<T> clazz, Object id) {
		if (id == null)
			return null;
		try {
			Dao<T, String> dao = getDao(clazz);
			// toString lets a numeric id match the string primary key; e.g. 42 looks up "42".
			return dao.queryForId(id.toString());
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}

	public <T> ArrayList<T> findAllBy(Class<T> clazz, String column, Object value) {
		try {
			// Equality on one column only; for several columns use Conditions with
			// getDatasForCondition.
			return new ArrayList<T>(getDao(clazz).queryBuilder().where().eq(column, value).query());
		} catch (SQLException e) {
			e.printStackTrace();
			return new ArrayList<T>();
		}
	}

	public <T> ArrayList<T> findAllBy(Class<T> clazz, String column, Object value, String orderColumn, boolean ascending) {
		try {
			// The ordering is set on the builder before where and applies to the whole query.
			return new ArrayList<T>(getDao(clazz).queryBuilder().orderBy(orderColumn, ascending)
					.where().eq(column, value).query());
		} catch (SQLException e) {
			e.printStackTrace();
			return new ArrayList<T>();
		}
	}

	public static Conditions getConditions() {
		return new Conditions();
	}

	public <T> ArrayList<T> getDatasForCondition(Class<T> clazz, Conditions conditions) {
		try {
			// All pairs are combined with AND. The Args form passes values as bound arguments
			// instead of inlining them, so quotes in strings need no escaping.
			return new ArrayList<T>(getDao(clazz).queryForFieldValuesArgs(conditions.values));
		} catch (SQLException e) {
			e.printStackTrace();
			return new ArrayList<T>();
		}
	}

	/** Deletes the stored row that has the id of this model. */
	@SuppressWarnings("unchecked")
	public void deleteItem(Model model) {
		try {
			// The DAO is picked from the model's runtime class, so the row is deleted from that
			// class's own table.
			Dao<Model, String> dao = getDao((Class<Model>) model.getClass());
			// Only the id counts; the other fields of the model are ignored.
			dao.deleteById(model.id);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Newest updated_at of the table, as the server sent it, for the "updated after" filters; "0" when
	 * there is none.
	 */
	public String getLastUpatedString(Class<?> clazz) {
		try {
			// Descending order with nulls excluded, so queryForFirst yields the row with the
			// largest updated_at text. The cast needs every class passed here to extend Model.
			Model last = (Model) getDao(clazz).queryBuilder().orderBy("updated_at", false)
					.where().isNotNull("updated_at").queryForFirst();
			// The value is returned as stored text, not parsed.
			if (last != null)
				return last.updated_at;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// Reached for an empty table, for a table whose rows all lack updated_at, and after an
		// error.
		return "0";
	}
}
