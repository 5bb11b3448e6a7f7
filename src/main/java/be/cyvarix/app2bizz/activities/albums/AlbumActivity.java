/*
 * Shows visible photo albums grouped into category tabs: each tab holds a swipeable pager of
 * albums, and each album page lists that album's photos. recupComponents loads the album list,
 * from the intent when it carries one and from the database otherwise. initializeComponents needs
 * that list and the views from recupComponents, so recupComponents must run first.
 * initializeComponents then derives the categories from the albums and builds the outer category
 * pager; its pages build inner album pagers, whose pages build photo lists. Tapping a photo plays
 * its video or opens PhotoActivity at the same index.
 */
package be.cyvarix.app2bizz.activities.albums;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import be.cyvarix.app2bizz.App2biz;
import be.cyvarix.app2bizz.AppUtils;
import be.cyvarix.app2bizz.activities.common.base.App2BizzSherlockActivity;
import be.cyvarix.app2bizz.adapters.CustomPagerAdapter;
import be.cyvarix.app2bizz.comparators.AlbumComparator;
import be.cyvarix.app2bizz.comparators.CategoryComparator;
import be.cyvarix.app2bizz.components.custom.NonSwipableJazzyViewPager;
import be.cyvarix.app2bizz.components.custom.tabbar.Tab;
import be.cyvarix.app2bizz.components.custom.tabbar.UnderlinedTabbar;
import be.cyvarix.app2bizz.components.libs.jazzyviewpager.JazzyViewPager;
import be.cyvarix.app2bizz.dieterennews.R;
import be.cyvarix.app2bizz.model.classes.Album;
import be.cyvarix.app2bizz.model.classes.Category;
import be.cyvarix.app2bizz.model.classes.Photo;

import com.viewpagerindicator.LinePageIndicator;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;

import org.holoeverywhere.widget.ListView;

public class AlbumActivity extends App2BizzSherlockActivity{
	
	private UnderlinedTabbar mTabs;
	private NonSwipableJazzyViewPager Category_pager;
	
	/**
	 * Albums from the intent or the database; getCategories reads each one to find tabs and copies
	 * it into albumsForAll.
	 */
	private ArrayList<Album> albums = new ArrayList<Album>();
	/**
	 * Every album from albums, in the same order, including those without a usable category; the
	 * "all" page shows this list. Only getCategories fills it, by appending.
	 */
	private ArrayList<Album> albumsForAll = new ArrayList<Album>();
	/**
	 * The same list feeds both mTabs and the category pager adapter, so a tab position is also the
	 * index of its page.
	 */
	private ArrayList<Category> categories = new ArrayList<Category>();
	private Photo mPhoto;
	
	@Override
	protected int getLayoutId() {
		return R.layout.albums_layout;
	}

	@Override
	protected void recupComponents() {
		mTabs = (UnderlinedTabbar) this.findViewById(R.id.tabs);
		Category_pager = (NonSwipableJazzyViewPager) this.findViewById(R.id.album_pager);
		
		if(getIntent().hasExtra(getString(R.string._intent_liste))){
			System.out.println("albums from intent extra");
			// The extra must hold a serializable ArrayList of Album.
			albums = (ArrayList<Album>) getIntent().getSerializableExtra(getString(R.string._intent_liste));
		}else{
			System.out.println("Albums from sql");
			try {
				// Newest first by created_at, visible albums only. On SQLException albums keeps
				// its empty initial list, which leads to one empty "all" page and no tab bar.
				albums = (ArrayList<Album>) App2biz.dbh.getDao(Album.class).queryBuilder().orderBy("created_at", false).where().eq("visible", true).query();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}		
	}

	@Override
	protected void initializeComponents() {
		categories = getCategories(false);
		
		// This happens when no album has a named category. The placeholder page gets the all
		// string as its name, so the name check in createCategoryPagerAdapter fills it from
		// albumsForAll.
		if(categories.size() == 0){
			Category cat = new Category();
			cat.id = "0";
			cat.name = getString(R.string.all);
			categories.add(cat);
		}
		Category_pager.setAdapter(createCategoryPagerAdapter());
		mTabs.setTabs(categories);
		// With one page there is nothing to choose between, so the tab bar is hidden.
		if(categories != null && categories.size() <=1){
			mTabs.setVisibility(View.GONE);
		}
		
		if(AppUtils.isNavigationBarTitleTextColorPresent()){
			mTabs.setUnderlineColor(Color.parseColor(App2biz.style.navigation_bar_title_text_color));
		}
		
		mTabs.setOnTabCreatedListener(new UnderlinedTabbar.onTabCreatedListener() {
			
			@Override
			public void onTabCreated(int position, Tab tab, Object obj, ViewGroup container) {
				TextView title = (TextView) tab.findViewById(R.id.tab_button);
				Category c = (Category) obj;
				title.setText(c.name);				
			}
		});
		
		// Tab taps move between category pages by passing the tab position straight to the pager.
		mTabs.setOnTabChangedListener(new UnderlinedTabbar.onTabChangedListener() {
			
			@Override
			public void onTabChanged(int position, Tab tab, Object obj, ViewGroup container) {
				Category_pager.setCurrentItem(position);
			}
		});
	}

	/**
	 * Fonction qui retourne la liste des catégories (sans doublons)
	 * @param split
	 * @return La liste des catégories
	 */
	private ArrayList<Category> getCategories(boolean split){
		ArrayList<Category> categories = new ArrayList<Category>();
		Category all = new Category();
		all.name = getString(R.string.all);
		
		// Example: albums in categories named A and B, plus one in a second category also named A,
		// give [A, B]. Albums with no category row or an empty name add no tab but still go into
		// albumsForAll.
		for(Album album : albums){
			Category c = App2biz.dbh.findById(Category.class, album.categoryId);
			
			// With split false, a category is skipped when another with the same name is already
			// kept. One tab can therefore stand for several category ids, which is why pages match
			// albums by name.
			if(c != null && !categories.contains(c) && (c.name != null && c.name.length() > 0)){
				
				if(!split){	
					boolean find = false;
					
					for(Category cat: categories)
						if(cat.name.equals(c.name)){
							find = true;
							break;
						}
					if(!find)
						categories.add(c);
				}
				else
					categories.add(c);	
			}
			albumsForAll.add(album);
		}
		
		Collections.sort(categories, new CategoryComparator());
		
		// With two or more categories, e.g. [A, B], the list becomes [all, A, B]. A single
		// category gets no "all" tab. The insert comes after sorting so that "all" stays first.
		if(categories.size() > 1)
			categories.add(0,all);//Ajoute la catégorie "all" (toutes les photos) en première position
		
		return categories;
	}

	/**
	 * Création et initialisation de l'adapteur de pagination pour les categories
	 */
	private CustomPagerAdapter createCategoryPagerAdapter(){
		CustomPagerAdapter mPagerAdapter = new CustomPagerAdapter(
				R.layout.albums_content_layout, categories, Category_pager) {
			
			@Override
			public void onPageCreated(ViewGroup container, View element, int position, Object object) {
				// Each category page holds its own inner pager of albums with a line indicator
				// under it.
				JazzyViewPager pager = (JazzyViewPager) element.findViewById(R.id.album_liste_pager);
				LinePageIndicator indicator = (LinePageIndicator) element.findViewById(R.id.indicator);
				
				Category cat = (Category) object;
				
				ArrayList<Album> albumsForCategory = new ArrayList<Album>(); 
				
				if(!cat.name.equals(getResources().getString(R.string.all)) )//Si la catégorie n'est pas "all" (qui affiche toutes les photos)
				for(Album album : albums){
					// Albums with category id 0 appear on every named category page. Other albums
					// match when their category has the tab's name, since same-named categories share
					// one tab.
					Category c = App2biz.dbh.findById(Category.class, album.categoryId);
					if(album.categoryId == 0 || (c != null && cat.name.equals(c.name)))
						albumsForCategory.add(album);
				}else
					albumsForCategory.addAll(albumsForAll);
				
				// Whatever order the query gave, the page shows its albums in AlbumComparator's
				// order.
				Collections.sort(albumsForCategory, new AlbumComparator());
				
				pager.setAdapter(createAlbumPagerAdapter(pager, albumsForCategory));
				indicator.setViewPager(pager);
				if(AppUtils.isNavigationBarTitleTextColorPresent()){
					indicator.setSelectedColor(Color.parseColor(App2biz.style.navigation_bar_title_text_color));
				}
				indicator.setUnselectedColor(getResources().getColor(R.color.light_gray));
			}
		};
		return mPagerAdapter;
	}
	
	/**
	 * Création et initialisation de l'adapteur de pagination pour les albums de la catégories
	 * @param mp
	 * @param albums
	 */
	private CustomPagerAdapter createAlbumPagerAdapter(JazzyViewPager mp, final ArrayList<Album> albums){
		CustomPagerAdapter mPagerAdapter = new CustomPagerAdapter(
				R.layout.albums_liste_content_layout, albums, mp) {
			
			@Override
			public void onPageCreated(ViewGroup container, View element, int position, Object object) {
				ListView liste = (ListView) element.findViewById(R.id.album_liste_content_liste);
				TextView title = (TextView) element.findViewById(R.id.album_title);
				Album a = (Album) object;
				
				ArrayList<Photo> photos = new ArrayList<Photo>();
				try {
					// Visible photos of this album, by ascending position; PhotoActivity runs the
					// same query, so an index here names the same photo there. On SQLException the
					// album shows an empty list.
					photos = (ArrayList<Photo>) App2biz.dbh.getDao(Photo.class).queryBuilder().orderBy("position", true).where().eq("visible", true).and().eq("album_id", a.id).query();
				} catch (SQLException e) {
					e.printStackTrace();
				}
				
				Drawable divider = getResources().getDrawable(R.drawable.album_divider).mutate();
				
				if(AppUtils.isNavigationBarTitleTextColorPresent()){					
					divider.setColorFilter(Color.parseColor(App2biz.style.navigation_bar_title_text_color),PorterDuff.Mode.SRC_IN);
				}

				title.setText(a.title);
				if(AppUtils.isNavigationBarTitleTextColorPresent()){
					title.setTextColor(Color.parseColor(App2biz.style.navigation_bar_title_text_color));
				}
				
				// Rows get no divider line, only a 40 pixel gap.
				liste.setDivider(null);
				liste.setDividerHeight(40);
				liste.setAdapter(new CustomPhotoListAdapter(AlbumActivity.this, photos));
				// The listener gets the same list as the adapter, so the clicked position indexes
				// the photo that row shows.
				liste.setOnItemClickListener(getPhotoClickListener(photos));
			}
		};
		return mPagerAdapter;
	}
	
	private AdapterView.OnItemClickListener getPhotoClickListener(final ArrayList<Photo> photos){
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Photo p = photos.get(position);
				mPhoto = p;
				System.gc();
				// A photo with a movie_url plays as a YouTube video instead of opening the photo
				// viewer.
				if(p.movie_url != null){//Video
					AppUtils.playVideoYoutube(AlbumActivity.this, p);
				}else{
					Intent intent = new Intent(AlbumActivity.this, PhotoActivity.class);
					intent.putExtra(getResources().getString(R.string.album_id), p.album_id.toString());
					// Only the album id and index are passed; PhotoActivity reloads the photos
					// itself and opens at this position.
					intent.putExtra(getString(R.string._intent_position), position);
					startActivity(intent);
				}
			}
		};
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The title extra is optional and is applied only when the starting intent supplied it.
		if(getIntent().hasExtra(getString(R.string._intent_title)))
			AppUtils.customizeActionBar(this, getIntent().getStringExtra(getString(R.string._intent_title)));
	}

}
