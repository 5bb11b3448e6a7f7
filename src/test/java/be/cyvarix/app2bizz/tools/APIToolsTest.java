package be.cyvarix.app2bizz.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import be.cyvarix.app2bizz.App2biz;
import be.cyvarix.app2bizz.model.classes.Category;
import be.cyvarix.app2bizz.model.classes.Contact;
import be.cyvarix.app2bizz.model.classes.Event;
import be.cyvarix.app2bizz.model.classes.Icon;
import be.cyvarix.app2bizz.model.classes.Page;
import be.cyvarix.app2bizz.model.classes.Post;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

@RunWith(RobolectricTestRunner.class)
public class APIToolsTest {

	private final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'").create();

	@Test
	public void storesEachKindOfEntityThenDeletesARemovedRow() throws Exception {
		JSONObject payload = new JSONObject("{"
				+ "\"posts\":[{\"id\":1,\"title\":\"Salon\",\"category\":{\"id\":3},\"updated_at\":\"2013-10-01T08:00:00Z\"},"
				+ "{\"id\":2,\"title\":\"Essai\",\"updated_at\":\"2013-10-02T08:00:00Z\"}],"
				+ "\"icons\":[{\"id\":5,\"name\":\"Actualités\",\"functionality\":{\"id\":1}}],"
				+ "\"categories\":[{\"id\":3,\"name\":\"Marques\"}],"
				+ "\"pages\":[{\"id\":7,\"title\":\"Le groupe\",\"category\":{\"id\":3}}],"
				+ "\"events\":[{\"id\":9,\"title\":\"Portes ouvertes\",\"begin_at\":\"2013-11-02T09:00:00Z\"}],"
				+ "\"users\":[{\"id\":11,\"firstname\":\"Anne\",\"lastname\":\"Dubois\",\"group\":{\"id\":2}}]}");
		APITools.parsePosts(payload, gson);
		APITools.parseIcons(payload, gson);
		APITools.parseCategory(payload, gson);
		APITools.parsePages(payload, gson);
		APITools.parseEvents(payload, gson);
		APITools.parseContacts(payload, gson);

		assertEquals(2, App2biz.dbh.getAll(Post.class).size());
		assertEquals(Integer.valueOf(3), App2biz.dbh.findById(Post.class, 1).category_id);
		assertEquals(Integer.valueOf(1), App2biz.dbh.findById(Icon.class, "5").functionality_id);
		assertEquals("Marques", App2biz.dbh.findById(Category.class, 3).name);
		assertEquals("Le groupe", App2biz.dbh.findById(Page.class, "7").title);
		assertEquals("Portes ouvertes", App2biz.dbh.findById(Event.class, "9").title);
		assertEquals("Dubois Anne", App2biz.dbh.findById(Contact.class, "11").fullName);
		assertEquals("2013-10-02T08:00:00Z", App2biz.dbh.getLastUpatedString(Post.class));
		assertEquals("0", App2biz.dbh.getLastUpatedString(Page.class));

		APITools.parsePosts(new JSONObject("{\"posts\":[{\"id\":2,\"deleted_at\":\"2013-10-03T08:00:00Z\"}]}"), gson);
		assertNull(App2biz.dbh.findById(Post.class, "2"));
		assertNotNull(App2biz.dbh.findById(Post.class, "1"));
	}
}
