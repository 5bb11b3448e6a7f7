/*
 * Holds one post record mapped by ORMLite and offers a static query that reads the plain post
 * listing through the shared App2biz.dbh helper.
 */
package be.cyvarix.app2bizz.model.classes;

import be.cyvarix.app2bizz.App2biz;
import be.cyvarix.app2bizz.model.DatabaseHelper;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;

public class Post extends DatabaseHelper.Model {

	private static final long serialVersionUID = -8298370825589922269L;

	@DatabaseField
	public Boolean featured, visible, show_full_html;
	@DatabaseField
	public String content, image, small_image, title, summary, youtube_url,
			youtube_time;
	@DatabaseField
	public Integer category_id, post_type;
	@DatabaseField
	public String background_color, user_name, device_id;
	
	public final static int TYPE_VALVE = 1;

	@Override
	public String toString() {
		return "Post [background_color=" + background_color + ", content="
				+ content + ", visible=" + visible + ", title=" + title
				+ ", show_full_html=" + show_full_html + ", summary="
				+ summary + ", category_id=" + category_id + ", smallImage="
				+ small_image + ", image=" + image + ", post_type="
				+ post_type + "]";
	}
	
	
	/**
	 * Builds a single query that puts the newest created_at first (false means descending). It
	 * keeps only rows where post_type is null, deleted_at is null and visible is true. Any post
	 * with a type set, such as TYPE_VALVE, is excluded, as are rows with deleted_at set or visible
	 * false. A SQLException from the DAO propagates to the caller.
	 */
	public static ArrayList<Post> loadAll() throws SQLException{
		Dao<Post, Integer> daoPost = App2biz.dbh.getDao(Post.class);
		QueryBuilder<Post, Integer> queryBuilderAllPost = daoPost.queryBuilder();
		queryBuilderAllPost.orderBy("created_at",false);	
		Where<Post, Integer> where = queryBuilderAllPost.where();
		queryBuilderAllPost = where.isNull("post_type").and()
				.isNull("deleted_at").and().eq("visible", true).queryBuilder();
		
		return (ArrayList<Post>) queryBuilderAllPost.query();
	}
	
}
