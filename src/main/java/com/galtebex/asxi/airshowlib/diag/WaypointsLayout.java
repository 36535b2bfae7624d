package com.galtebex.asxi.airshowlib.diag;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galtebex.asxi.airshowlib.NativeInterface;
import com.galtebex.asxi.airshowlib.ui.FontRecordInfo;
import com.galtebex.asxi.airshowlib.ui.Rectangle;
import com.galtebex.asxi.airshowlib.ui.Utilities;
import com.galtebex.asxi.airshowlib.util.CssParser;
import com.galtebex.asxi.airshowlib.util.LanguageUtilities;
import com.galtebex.asxi.airshowlib.util.Log;

import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class WaypointsLayout extends RelativeLayout {

	// Constants
	private static final String TAG = "Waypoints";

	// Data
	private Context m_Context = null;
	private String m_strLanguage = null;
	private Handler wpUpdateHandler = null;

	// CSS Parser
	private CssParser m_CssParser = null;

	// Containing Views and Layouts
	private RelativeLayout m_WaypointsPageLayout = null;
	private ScrollView m_WaypointsScrollView = null;

	// The actual Waypoints data to display
	private ListView m_WaypointsListView = null;
	private WaypointsAdapter m_WaypointsAdapter = null;

	// Sizes & such
	private Rectangle m_RowMarginsRect = null;
	private Rectangle m_RowRightColIndentRect = null;
	private Rectangle m_RowValueIndentRect = null;
	private Rectangle m_RowSeparatorMarginRect = null;
	private Rectangle m_RowSeparatorThicknessRect = null;

	// Fonts
	private FontRecordInfo m_WaypointsFont = null;

	// IDs of a row's five value views, by which getView() finds them. Generated like the titles'
	// IDs, so that they cannot be the ID of a title in the same row.
	private final int m_RecordTypeId = View.generateViewId();
	private final int m_WaypointTypeId = View.generateViewId();
	private final int m_MessageId = View.generateViewId();
	private final int m_LatitudeId = View.generateViewId();
	private final int m_LongitudeId = View.generateViewId();

	// Timer
	private Runnable updateDataTask = new Runnable() {
		@Override
		public void run() {
			Date now = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss.SSS");
			Log.d(TAG, String.format(Locale.US, "updateData() called at %s", sdf.format(now)));
			updateData();
			// Each run re-posts itself, giving a 5-second refresh until pause() removes the
			// pending post.
			wpUpdateHandler.postDelayed(this, 5000);
		}
	};

	public WaypointsLayout(Context context) {
		super(context);
		m_Context = context;

		//Get the language
		m_strLanguage = LanguageUtilities.getLanguageTwoLett();

		//Get the CssParser
		m_CssParser = HiddenSettingsLayout.m_CssParser;

		createViews();
	}

	/**
	 * This method builds a new row layout in code and sets the row field titles.
	 * A new row is created anytime the ListView has no view to reuse.
	 */
	private RelativeLayout createNewWaypointRowView() {

		RelativeLayout.LayoutParams params = null;

		RelativeLayout rowLayout = new RelativeLayout(m_Context);

		// ----------- Row Field Titles

		// Create title for Record Type value
    	params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    	params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    	params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    	TextView recordTypeTitle = createWaypointsTextView();
    	recordTypeTitle.setText("Record Type:");
    	params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    	params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    	params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    	params.setMargins(m_RowMarginsRect.GetLeft(), m_RowMarginsRect.GetTop(), 0, 0);
    	rowLayout.addView(recordTypeTitle, params);

    	// Create value of Record Type value
    	TextView recordType = createWaypointsTextView();
    	// Value views use the IDs that getView() finds them by.
    	recordType.setId(m_RecordTypeId);
    	params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    	params.addRule(RelativeLayout.RIGHT_OF, recordTypeTitle.getId());
    	params.addRule(RelativeLayout.ALIGN_BASELINE, recordTypeTitle.getId());
    	recordType.setPadding(m_RowValueIndentRect.getWidth(), 0, 0, 0);
    	rowLayout.addView(recordType, params);

    	// Create Waypoint Type title
    	params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    	params.addRule(RelativeLayout.BELOW, recordTypeTitle.getId());
    	params.addRule(RelativeLayout.ALIGN_LEFT, recordTypeTitle.getId());
    	TextView waypointTypeTitle = createWaypointsTextView();
    	waypointTypeTitle.setText("Waypoint Type:");
    	rowLayout.addView(waypointTypeTitle, params);

    	// Create TextView for Waypoint Type value
    	TextView waypointType = createWaypointsTextView();
    	waypointType.setId(m_WaypointTypeId);
    	params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    	params.addRule(RelativeLayout.RIGHT_OF, waypointTypeTitle.getId());
    	params.addRule(RelativeLayout.ALIGN_BASELINE, waypointTypeTitle.getId());
    	waypointType.setPadding(m_RowValueIndentRect.getWidth(), 0, 0, 0);
    	rowLayout.addView(waypointType, params);

    	// Create TextView for Message title
    	params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    	params.addRule(RelativeLayout.BELOW, waypointTypeTitle.getId());
    	params.addRule(RelativeLayout.ALIGN_LEFT, waypointTypeTitle.getId());
    	TextView messageTitle = createWaypointsTextView();
    	messageTitle.setText("Message:");
    	rowLayout.addView(messageTitle, params);

    	// Create TextView for Message value
    	TextView message = createWaypointsTextView();
    	message.setId(m_MessageId);
    	params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    	params.addRule(RelativeLayout.RIGHT_OF, messageTitle.getId());
    	params.addRule(RelativeLayout.ALIGN_BASELINE, messageTitle.getId());
    	message.setPadding(m_RowValueIndentRect.getWidth(), 0, 0, 0);
    	rowLayout.addView(message, params);

    	// Create TextView for Latitude title
    	params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    	// The right column shares the left edge with the left column. The Latitude and Longitude
    	// titles are pushed right by left padding and share a baseline with the titles of the left
    	// column.
    	params.addRule(RelativeLayout.ALIGN_BASELINE, recordTypeTitle.getId());
    	params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    	TextView latitudeTitle = createWaypointsTextView();
    	latitudeTitle.setText("Latitude:");
    	latitudeTitle.setPadding(m_RowRightColIndentRect.getWidth(), 0, 0, 0);
    	rowLayout.addView(latitudeTitle, params);

    	// Create TextView for Latitude value
    	TextView latitude = createWaypointsTextView();
    	latitude.setId(m_LatitudeId);
    	params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    	params.addRule(RelativeLayout.RIGHT_OF, latitudeTitle.getId());
    	params.addRule(RelativeLayout.ALIGN_BASELINE, latitudeTitle.getId());
    	latitude.setPadding(m_RowValueIndentRect.getWidth(), 0, 0, 0);
    	rowLayout.addView(latitude, params);

    	// Create TextView for Longitude title
    	params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    	params.addRule(RelativeLayout.ALIGN_BASELINE, waypointTypeTitle.getId());
    	params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    	TextView longitudeTitle = createWaypointsTextView();
    	longitudeTitle.setText("Longitude:");
    	longitudeTitle.setPadding(m_RowRightColIndentRect.getWidth(), 0, 0, 0);
    	rowLayout.addView(longitudeTitle, params);

    	// Create TextView for Longitude value
    	TextView longitude = createWaypointsTextView();
    	longitude.setId(m_LongitudeId);
    	params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    	params.addRule(RelativeLayout.RIGHT_OF, longitudeTitle.getId());
    	params.addRule(RelativeLayout.ALIGN_BASELINE, longitudeTitle.getId());
    	longitude.setPadding(m_RowValueIndentRect.getWidth(), 0, 0, 0);
    	rowLayout.addView(longitude, params);

    	// Create Separator
    	TextView separator = createWaypointsTextView();
    	separator.setBackgroundColor(Color.WHITE);
    	// Width spans the row, and height is the scaled separator thickness. It sits below the
    	// Message line, offset by the separator margin height.
    	params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, m_RowSeparatorThicknessRect.getHeight());
    	params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    	params.addRule(RelativeLayout.BELOW, messageTitle.getId());
    	params.setMargins(0, m_RowSeparatorMarginRect.getHeight(), 0, 0);
    	rowLayout.addView(separator, params);

		return rowLayout;
	}

	/**
	 * This method creates the default Waypoints TextView based on the current font sizes
	 * and such.
	 */
	private TextView createWaypointsTextView() {

		// Create the TextView
		TextView tv = new TextView(m_Context);
		// Each title gets a generated ID because the RIGHT_OF, BELOW and ALIGN_BASELINE rules
		// anchor on it, and a view without an ID cannot be used as an anchor.
		tv.setId(View.generateViewId());

		// Set the font
    	tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, m_WaypointsFont.getFontSize());
		tv.setTextColor(m_WaypointsFont.getFontColor());
		tv.setText("");
		Typeface typeface = Utilities.getTypeFace(m_WaypointsFont);
		tv.setTypeface(typeface);

		return tv;
	}

	private void createViews() {

		// Get row margins
		m_RowMarginsRect = m_CssParser.getBoxInfo(m_strLanguage, "WaypointsRowMargins");
		HiddenSettingsLayout.scaleRectangle(m_RowMarginsRect);

		// Get indent amount for the right column rows
		m_RowRightColIndentRect = m_CssParser.getBoxInfo(m_strLanguage, "WaypointsRowRightColumnIndent");
		HiddenSettingsLayout.scaleRectangle(m_RowRightColIndentRect);

		m_RowValueIndentRect = m_CssParser.getBoxInfo(m_strLanguage, "WaypointsRowValueIndent");
		HiddenSettingsLayout.scaleRectangle(m_RowValueIndentRect);

		// Get the row separator margins
		m_RowSeparatorMarginRect = m_CssParser.getBoxInfo(m_strLanguage, "WaypointsRowSeparatorMargin");
		HiddenSettingsLayout.scaleRectangle(m_RowSeparatorMarginRect);

		// Get row separator thickness
		m_RowSeparatorThicknessRect = m_CssParser.getBoxInfo(m_strLanguage, "WaypointsRowSeparatorThickness");
		HiddenSettingsLayout.scaleRectangle(m_RowSeparatorThicknessRect);

		// Get custom font info
		m_WaypointsFont = m_CssParser.getFontInfo(m_strLanguage, "WaypointsScrollView");
		HiddenSettingsLayout.scaleFont(m_WaypointsFont);

		// Get position & size info
		Rectangle waypointsScrollViewBox = m_CssParser.getBoxInfo(m_strLanguage, "WaypointsScrollView");
		HiddenSettingsLayout.scaleRectangle(waypointsScrollViewBox);

    	m_WaypointsScrollView = new ScrollView(m_Context);
    	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(waypointsScrollViewBox.getWidth(), waypointsScrollViewBox.getHeight());
		params.leftMargin = waypointsScrollViewBox.GetLeft();
		params.topMargin = waypointsScrollViewBox.GetTop();
    	m_WaypointsScrollView.setLayoutParams(params);
    	addView(m_WaypointsScrollView);

    	m_WaypointsPageLayout = new RelativeLayout(m_Context);
    	params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    	params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    	params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    	m_WaypointsScrollView.addView(m_WaypointsPageLayout, params);

    	// Create the ListView within the Waypoints page layout
    	m_WaypointsListView = new ListView(m_Context);
    	// The ListView gets the scroll box height explicitly because its parent sits inside a
    	// ScrollView. Without a fixed height it would be measured with no height limit.
    	params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, waypointsScrollViewBox.getHeight());
    	params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    	params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    	m_WaypointsPageLayout.addView(m_WaypointsListView, params);

    	// Create the adapter to convert the Waypoints array to views
		// Create our waypoints array to begin populating it as we need rows
		ArrayList<Waypoint> waypointsArray = new ArrayList<Waypoint>();

    	m_WaypointsAdapter = new WaypointsAdapter(m_Context, waypointsArray);
		m_WaypointsListView.setAdapter(m_WaypointsAdapter); // Attach adapter to ListView

		clearData();

	}

	/**
	 * This method reloads the waypoint list from the native waypoint packet.
	 * It is called every 5 seconds by the update timer while the view is resumed.
	 */
	public void updateData() {

		Log.v(TAG, "WaypointsLayout.updateData() TOP");

		// Get packet data
		try {

			// Get Waypoint packed data
			byte[] packedData = NativeInterface.getWaypointPacketData();
			if (packedData == null) {
				// Clear our data
				m_WaypointsAdapter.clear();
				return;
			}

			ByteArrayInputStream bytein = new ByteArrayInputStream(packedData);
			DataInput in = new DataInputStream(bytein);

			// Start parsing the data
			// The first 4 bytes are an integer representing the number of points in the array
			int numberOfPoints = in.readInt();
			ArrayList<Waypoint> parsedPoints = new ArrayList<Waypoint>();

			// Loop through points and get individual data
			for (int t = 0; t < numberOfPoints; t++) {

				// Record type, waypoint type and two unused bytes
				byte recordTypeCode = in.readByte();
				byte waypointTypeCode = in.readByte();
				in.readByte();
				in.readByte();
				byte[] messageBytes = new byte[12];
				in.readFully(messageBytes);

				// Get latitude and longitude
				int latitudeCode = in.readInt();
				int longitudeCode = in.readInt();

				// Format Waypoint
				Waypoint wp = new Waypoint();
				wp.recordType = getRecordTypeString(recordTypeCode);
				wp.waypointType = getWaypointTypeString(waypointTypeCode);
				// All 12 bytes are decoded with the platform default charset, so any padding bytes
				// stay in the text.
				wp.message = new String(messageBytes);

				// Convert latitude & longitude from seconds to degrees
				DecimalFormat df = new DecimalFormat(".00##");
				// Values are arc-seconds. For example 180000 / 3600 prints "50.00" and 123456 /
				// 3600 prints "34.2933". The pattern keeps 2 to 4 decimals and no leading zero, so
				// 1800 / 3600 prints ".50".
				wp.latitude = df.format((double)latitudeCode/3600);
				wp.longitude = df.format((double)longitudeCode/3600);

				// Add Waypoint to Adapter
				parsedPoints.add(wp);
			}

			// Replace the shown data only once the whole packet has been parsed
			m_WaypointsAdapter.clear();
			m_WaypointsAdapter.addAll(parsedPoints);

			// Refresh data
			m_WaypointsAdapter.notifyDataSetChanged();

		} catch (Exception e) {
			// Incomplete or missing packet data; skip this update
			Log.i(TAG, "updateData() skipped, packet could not be parsed: " + e);
		}

	}

	/**
	 * This public method 'resumes' the view by starting the data update timer.
	 */
	public void resume() {
		Log.i(TAG, "resume() called");
		// The null check keeps a second resume() from starting a second update loop. The Handler
		// binds to the looper of the calling thread, so updates run on that thread.
		if (null == wpUpdateHandler) {
			wpUpdateHandler = new Handler();
			wpUpdateHandler.removeCallbacksAndMessages(null);
			wpUpdateHandler.post(updateDataTask);
		}
	}

	/**
	 * This method pauses the view by stopping the data update timer.
	 */
	public void pause() {
		Log.i(TAG, "pause() called");
		if (null != wpUpdateHandler) {
			// Pending posts are removed before the field is cleared, so run() never reaches
			// postDelayed on a null handler when both run on the same looper.
			wpUpdateHandler.removeCallbacksAndMessages(null);
			wpUpdateHandler = null;
		}
	}

	private void clearData() {
	}

	private String getRecordTypeString(int recordTypeCode) {
		String retStr = "Undefined";

		// The byte code is sign-extended to int, so codes of 128 and above arrive negative and
		// show "Undefined".
		switch (recordTypeCode) {
			case 0: retStr = "OnRoute"; break;
			case 1: retStr = "OffRoute"; break;
		}

		return retStr;
	}

	private String getWaypointTypeString(int waypointTypeCode) {
		String retStr = "Undefined";

		switch (waypointTypeCode) {
			case 0: retStr = "WayPoint"; break;
			case 1: retStr = "NavAid"; break;
			case 2: retStr = "AirPort"; break;
			case 3: retStr = "NDB"; break;
			case 4: retStr = "AltProfile"; break;
			case 5: retStr = "NoSymbol"; break;
			case 6: retStr = "VOR"; break;
			case 7: retStr = "Intersect"; break;
		}

		return retStr;
	}


	private class Waypoint {
		String recordType;
		String waypointType;
		String message;
		String latitude;
		String longitude;
	}

	//==============================================================================
	// Area: Custom Adapter
	//==============================================================================

	public class WaypointsAdapter extends ArrayAdapter<Waypoint> {

    	public WaypointsAdapter(Context context, ArrayList<Waypoint> users) {
    		// A resource ID of 0 is passed because getView() builds rows in code and never
    		// inflates a layout.
    		super(context, 0, users);
    	 }

     	/**
     	 * A recycled row keeps its old texts, so all five values are set on every call.
     	 */
     	@Override
     	public View getView(int position, View convertView, ViewGroup parent) {

     		// Get the data item for this position
     		Waypoint waypointItem = getItem(position);

     	    // Check if an existing view is being reused, otherwise create a new row
     	    if (convertView == null) {
     	       // Rows are built only when no recycled view is offered, so row layout and sizing
     	       // come from the CSS values loaded in createViews().
     	       convertView = createNewWaypointRowView();
     	    }
     	    // Lookup view for data population
     	    TextView rtTV = (TextView) convertView.findViewById(m_RecordTypeId);
     	    TextView wtTV = (TextView) convertView.findViewById(m_WaypointTypeId);
     	    TextView msgTV = (TextView) convertView.findViewById(m_MessageId);
     	    TextView latTV = (TextView) convertView.findViewById(m_LatitudeId);
     	    TextView lonTV = (TextView) convertView.findViewById(m_LongitudeId);

     	    // Populate the data into the template view using the data object
	    	rtTV.setText(waypointItem.recordType);
			wtTV.setText(waypointItem.waypointType);
			msgTV.setText(waypointItem.message);
			latTV.setText(waypointItem.latitude);
			lonTV.setText(waypointItem.longitude);

     	    // Return the completed view to render on screen
     	    return convertView;
     	}
	}
}
