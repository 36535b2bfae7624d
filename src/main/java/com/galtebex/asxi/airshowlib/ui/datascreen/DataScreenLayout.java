/*
 * Builds a black screen with an optional resolution-specific background image and a padded
 * container that stacks three DataScreenItem rows, each placed below the previous one. The
 * PerspectiveItem lifecycle drives it: start, and refresh, which just repeats start, fetch
 * delimited item strings from NativeInterface.getInfoItemsDef and hand them to setData, which
 * fills, shows or hides each row. init, onPause and unload do nothing, so the view keeps no
 * per-page configuration.
 */
package com.galtebex.asxi.airshowlib.ui.datascreen;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galtebex.asxi.airshowlib.MainApp;
import com.galtebex.asxi.airshowlib.NativeInterface;
import com.galtebex.asxi.airshowlib.ui.PerspectiveItem;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener;

public class DataScreenLayout extends RelativeLayout implements PerspectiveItem {

	private static final int NUM_ITEMS = 3;
	
	private ImageView backgroundImg;	
	private RelativeLayout itemContainer;
	private DataScreenItem[] itemViews;
	
	private int itemPaddingBottom;
	
	public DataScreenLayout(Context context) {
		super(context);
		
		setBackgroundColor(Color.BLACK);
		setPadding(0,0,0,0);
		setGravity(Gravity.CENTER);

		itemPaddingBottom = 50;

		String resString = MainApp.getResolutionString();
		createViews(context, resString);
	}
	
	private void createViews(Context parent, String resString) {
		
		String imgPathBack = NativeInterface.getResource("/asxic/" + resString + "/images/datascreen_background.png", true);
		
		// Without the background file no image view is added and only the black background color
		// shows.
		if(imgPathBack != null) {
			backgroundImg = new ImageView(parent);
			backgroundImg.setImageURI(Uri.parse(imgPathBack));
			backgroundImg.setScaleType(ImageView.ScaleType.FIT_XY);
			
			RelativeLayout.LayoutParams params;
			params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			params.addRule(ALIGN_PARENT_TOP);
			params.addRule(ALIGN_PARENT_LEFT);
			addView(backgroundImg, params);
		}
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.addRule(ALIGN_PARENT_LEFT);
		itemContainer = new RelativeLayout(parent);
		itemContainer.setPadding(120, 120, 120, 120);
		itemContainer.setGravity(Gravity.CENTER);
		addView(itemContainer, params);
		// Raised above the background image so the rows draw on top of it.
		itemContainer.bringToFront();

		itemViews = new DataScreenItem[NUM_ITEMS];
		for(int i = 0; i < NUM_ITEMS; i++) {
			itemViews[i] = new DataScreenItem(parent);
			// Fixed ids 300, 301 and 302 let each following row use the BELOW rule against the row
			// before it.
			itemViews[i].setId(300 + i);
			
			params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);			
			params.addRule(ALIGN_PARENT_LEFT);
			if(i > 0)
				params.addRule(BELOW, itemViews[i - 1].getId());
			itemContainer.addView(itemViews[i], params);
		}
	}
	
	/**
	 * Rows past the array length, or every row when items is null, are hidden. Each shown row gets
	 * itemPaddingBottom below it unless it holds the last supplied string: with two strings row 0
	 * gets 50, row 1 gets 0 and row 2 is hidden, while with five strings all three rows get 50 and
	 * the last two strings are ignored.
	 */
	private void setData(String[] items) {
		for(int i = 0; i < NUM_ITEMS; i++) {
			if(items != null && i < items.length)
			{
				// Visibility is set before setDelimitedText because that call may hide the row
				// again for malformed or empty data but never unhides it.
				itemViews[i].setVisibility(VISIBLE);
				itemViews[i].setDelimitedText(items[i]);
				if(i + 1 < items.length)
					itemViews[i].setPadding(0, 0, 0, itemPaddingBottom);
				else
					itemViews[i].setPadding(0, 0, 0, 0);
			}
			else
				itemViews[i].setVisibility(GONE);
		}
	}
	
	
	
	/*******************************************
	    PerspectiveItem Interface
	********************************************/
	@Override
	public void init(String id, boolean bWantDefaultUnits) {
		return;
	}

	@Override
	public void refresh() {
		start();
	}
	
	@Override
	public void start() { 
		// Passes null rather than a list of info ids, unlike FlightInfoPage, which passes the ids
		// it was configured with.
		String[] items = NativeInterface.getInfoItemsDef(null);
		setData(items);
	}

	@Override
	public void onPause(boolean pauseLayout) { return; }
	
	@Override
	public void unload() { return; }
	
	@Override
	public StateChangeListener.Scenes getSceneType() { return StateChangeListener.Scenes.InfoPage; }
}
