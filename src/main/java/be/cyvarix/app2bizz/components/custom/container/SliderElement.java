/*
 * Holds the views of one slider cell (a title, a picture, a position counter and left and right
 * arrows) and updates them. recupComponents must run before any other method, since every other
 * method reads the views it finds.
 */
package be.cyvarix.app2bizz.components.custom.container;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import be.cyvarix.app2bizz.AppConstants;
import be.cyvarix.app2bizz.AppUtils;
import be.cyvarix.app2bizz.dieterennews.R;

public class SliderElement 
{
	public TextView title;
	public ImageView picture;
	private View element;
	private TextView indicator;
	private ImageView rightArrow,leftArrow;

	public void recupComponents(View elem)
	{
		element = elem ;
		title = (TextView) element.findViewById(R.id.photo_list_cell_title);
		picture = (ImageView)element.findViewById(R.id.photo_list_cell_picture);
		indicator = (TextView)element.findViewById(R.id.activities_indicator);
		rightArrow = (ImageView)element.findViewById(R.id.right_arrow);
		leftArrow = (ImageView)element.findViewById(R.id.left_arrow);
	}
	
	/**
	 * Shows a one-based position: current 0 with count 5 gives "1/5".
	 */
	public void setCount(int current , int count)
	{
		indicator.setText((current+1)+"/"+count);
	}
	
	public void setTitle(String s)
	{
		title.setText(s);
	}
	
	/**
	 * The url is relative and gets SERVER_URL put in front.
	 */
	public void setImageUrl(String url)
	{
		AppUtils.setImageViewWithUrl(picture, AppConstants.SERVER_URL+url);
	}
	
	/**
	 * At the first position only the left arrow is hidden, and at the last only the right one;
	 * middle positions show both. With a count of 1, only the left arrow is hidden.
	 */
	public void setArrowState(int position , int count)
	{
		if(position == 0)
		{
			leftArrow.setVisibility(View.GONE);
		}
		else if(position == count-1)
		{
			rightArrow.setVisibility(View.GONE);
		}
		else
		{
			leftArrow.setVisibility(View.VISIBLE);
			rightArrow.setVisibility(View.VISIBLE);
		}
	}
	
	public void hideArrow()
	{
		leftArrow.setVisibility(View.GONE);
		rightArrow.setVisibility(View.GONE);
	}
	
	public void hideCounter() 
	{
		indicator.setVisibility(View.GONE);
	}
	
	public void hideTitle()
	{
		title.setVisibility(View.GONE);
	}
	
	public void showTitle()
	{
		title.setVisibility(View.VISIBLE);
	}
}
