/*
 * Builds a side panel for editing the world-clock cities, shown either in the order the cities
 * were added or sorted by longitude. The constructor reads the saved sort mode and both cached
 * lists from MainApp, loads the CSS that sizes and styles the views, and builds the lists from
 * POIItemsManager or the passed data when no cached list exists. Two Vectors are kept in step: one
 * in added order and one in ascending longitude, each ending with an add item. Each add or remove
 * writes both lists back to MainApp and pushes the displayed georef ids to StateEngine. Row
 * touches, swipe-to-reveal-remove through ItemTouchHelper, and onPOISelected callbacks from the
 * POI selector drive every edit.
 */
package com.galtebex.asxi.airshowlib.ui.pois;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtebex.asxi.airshowlib.MainApp;
import com.galtebex.asxi.airshowlib.MainInitializer;
import com.galtebex.asxi.airshowlib.NativeInterface;
import com.galtebex.asxi.airshowlib.R;
import com.galtebex.asxi.airshowlib.fd.AirportInfo;
import com.galtebex.asxi.airshowlib.fd.FlightData;
import com.galtebex.asxi.airshowlib.ui.AirshowMessage;
import com.galtebex.asxi.airshowlib.ui.FontRecordInfo;
import com.galtebex.asxi.airshowlib.ui.Rectangle;
import com.galtebex.asxi.airshowlib.ui.Utilities;
import com.galtebex.asxi.airshowlib.ui.gestures.TapContextNotifier;
import com.galtebex.asxi.airshowlib.ui.states.StateEngine;
import com.galtebex.asxi.airshowlib.util.AirshowEnum;
import com.galtebex.asxi.airshowlib.util.CssParser;
import com.galtebex.asxi.airshowlib.util.LanguageUtilities;
import com.galtebex.asxi.airshowlib.util.Log;
import com.galtebex.asxi.airshowlib.util.POICityItem;
import com.galtebex.asxi.airshowlib.util.SystemUtilities;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * Cities editor display
 *
 * @brief Cities editor display
 */
@SuppressLint("ViewConstructor")
public class WorldClocksCitiesEditor extends RelativeLayout
      implements POISelectClientInterface {

   private static final String TAG = "WorldClocksCitiesEditor";

   /**
    * Container the panel adds itself to; its height also sets the panel and background height.
    */
   private ViewGroup m_parent = null;
   /**
    * Static, so one parser is shared by all instances and is replaced each time createCssParser
    * runs; every later layout step reads it.
    */
   private static CssParser m_CssParser;
   private RecyclerView _citiesView = null;
   private LinearLayoutManager _citiesLM = null;
   private CitiesEditorAdapter _citiesAdapter = null;
   /**
    * Georef ids gathered in the constructor; they are only read when isInitialUpdate is true, to
    * build both lists.
    */
   private ArrayList<Integer> m_geoRefIds = new ArrayList<>();
   /**
    * Width in pixels of the CSS remove box; it caps how far a row slides left and sets the swipe
    * threshold after the first swipe.
    */
   private int _swipeAmount = 0;
   private String _imageResourcePath = "";
   private String langStr;
   private ConstraintLayout citiesEditorLayout;
   private ImageButton m_closeButton;
   private TextView tvTitle = null;
   /**
    * Limit on real cities; it is compared with the item count minus the add item, so with a limit
    * of 5 the add item stops opening the dialog once 5 cities are listed.
    */
   private final int maxCitiesAllowedToAdd = NativeInterface.getMaxWorldClockCitiesLimit();
   /**
    * Close button rectangle in the coordinates of POI selection taps, read from data[4..7]; it
    * stays 0 when data is shorter than 8.
    */
   int _closeBtnX = 0;
   int _closeBtnY = 0;
   int _closeBtnW = 0;
   int _closeBtnH = 0;

   /**
    * Operation codes for the two list helpers; LOCATE_ITEM only finds a position and changes
    * nothing.
    */
   private static final int REMOVE_ITEM = 0;
   private static final int ADD_ITEM = 1;
   private static final int LOCATE_ITEM = 2;

   private TextView sortByTitle;
   private TextView sortByAdded;
   private TextView sortByLocation;

   /**
    * True when the added-order list is displayed; it starts from MainApp's saved mode and is
    * written back on each switch.
    */
   private boolean isSortByAdded;
   private Vector<POICityItem> citiesListSortByAdded;
   private Vector<POICityItem> citiesListSortByLocation;
   /**
    * True when MainApp had no cached cities in either list, so createViewsListItems builds both
    * lists from m_geoRefIds.
    */
   private boolean isInitialUpdate;
   private Set<CitiesEditorAdapter.ViewHolder> invisibleItems;

   /**
    * data[4..7] carry the close button x, y, width and height, and data[8] onward carry georef
    * ids, which are used only when POIItemsManager returns null; with fewer than 8 entries no ids
    * and no close rectangle are read.
    */
   public WorldClocksCitiesEditor(
         final ViewGroup parent,               // parent container
         final Context context,
         final Integer[] data) {
      super(context);

      m_parent = parent;
      isSortByAdded = MainApp.getSortByAdded();
      citiesListSortByAdded = MainApp.getCitiesEditorAddedList();
      citiesListSortByLocation = MainApp.getCitiesEditorLocationList();

      //Initialize the lists if they are empty
      if ((citiesListSortByAdded == null || citiesListSortByAdded.size() == 0)
            && (citiesListSortByLocation == null || citiesListSortByLocation.size() == 0)) {
         citiesListSortByAdded = new Vector<>();
         citiesListSortByLocation = new Vector<>();
         isInitialUpdate = true;
      } else {
         isInitialUpdate = false;
      }

      // If the CSS cannot be loaded, no views are created and the panel stays empty.
      if (!createCssParser()) {
         return;
      }

      // Create geoRefId list from the data
      StringBuilder builder = new StringBuilder();
      if (data != null && data.length >= 8) {
         _closeBtnX = data[4];
         _closeBtnY = data[5];
         _closeBtnW = data[6];
         _closeBtnH = data[7];

         Log.d(TAG, "Close Button coords are %d, %d, %d, %d",
               _closeBtnX, _closeBtnY, _closeBtnW, _closeBtnH);

         ArrayList<POICityItem> cities = POIItemsManager.wcCities();
         if (cities != null) {
            for (final POICityItem city : cities) {
               // Ids below -2 are left out; getWorldClocksList applies the same filter when
               // reporting cities.
               if (city.getGeoRefId() >= -2) {
                  m_geoRefIds.add(city.getGeoRefId());
                  builder.append(city.getGeoRefId());
                  builder.append(", ");
               }
            }
         } else {
            // Fallback: ids are taken from the trailing part of data instead of the city manager.
            for (int i = 8; i < data.length; i++) {
               m_geoRefIds.add(data[i]);
               builder.append(data[i]);
               builder.append(", ");
            }
         }
      }
      Log.e(TAG, "Received the following World Clock Cities: %s",
            builder.toString());

      createViews();
   }

   /**
    * Tries the language-specific file first, e.g. language "en" gives
    * .../style/world_clocks_en.css under the resolution folder, and falls back to world_clocks.css
    * in the same folder when that file is absent. The language is passed to the parser either way,
    * and false is returned only when parsing yields null.
    */
   private boolean createCssParser() {
      String resStr = MainInitializer.getResolutionString();
      final String langStr = LanguageUtilities.getLanguageTwoLett();
      final String cssFile3DLocation = SystemUtilities.getLocalFilesFolder() + "/asxi/web/content/3d/"
            + resStr + "/style/world_clocks_" + langStr + ".css";
      final File cssFile3D = new File(cssFile3DLocation);
      String cssFileLocation = cssFile3DLocation;
      if (!cssFile3D.exists()) {
         cssFileLocation =
               SystemUtilities.getLocalFilesFolder() + "/asxi/web/content/3d/" + resStr + "/style/world_clocks.css";
      }

      m_CssParser = Utilities.parseCSSFile(getContext(), cssFileLocation, langStr, true);
      if (m_CssParser == null) {
         Log.e(TAG, "Failed to load world_clocks parser with %s",
               cssFileLocation);
         return false;
      }
      return true;
   }

   /**
    * Order matters: the layout is inflated without attaching, the panel is sized to the
    * Cities_Editor CSS width and the parent height, and then it is added to the parent. Each
    * missing CSS element or image logs and returns, so the list, touch handlers and close button
    * after that point are never set up.
    */
   @SuppressLint("ClickableViewAccessibility")
   private void createViews() {
      LayoutInflater inflater = LayoutInflater.from(getContext());
      citiesEditorLayout = (ConstraintLayout) inflater.inflate(
            R.layout.cities_editor_panel, m_parent, false);

      langStr = LanguageUtilities.getLanguageTwoLett();
      _imageResourcePath = SystemUtilities.getLocalFilesFolder()
            + "/asxi/web/content/3d/images/world_clocks/";
      // The remove box width becomes the distance a swiped row travels left.
      _swipeAmount = m_CssParser.getBoxInfo(langStr, "Cities_Editor_Item_Remove").getWidth();

      Rectangle cities_editor_rect = m_CssParser.getBoxInfo(langStr, "Cities_Editor");
      if (cities_editor_rect != null) {
         setLayoutParams(new RelativeLayout.LayoutParams(cities_editor_rect.getWidth(), m_parent.getHeight()));
         this.addView(citiesEditorLayout);
         m_parent.addView(this);
      } else {
         Log.e(TAG, "Cities_Editor css element missing");
         return;
      }

      // Panel background
      ImageView panelBackground = Utilities.createImageView(getContext(),
            _imageResourcePath + "cities_editor_background.png", 0, 0,
            cities_editor_rect.getWidth(), m_parent.getHeight());
      if (panelBackground != null) {
            // Only the decoded drawable is used; the ImageView built by the helper is not added to
            // the layout.
            citiesEditorLayout.setBackground(panelBackground.getDrawable());
      } else {
            Log.e(TAG, "cities_editor_background.png is missing");
            return;
      }

      // Title
      String titleStr = NativeInterface.getInfoSpellingLan(
            AirshowEnum.InfoID.WorldClocksEditCities.getId(), langStr);
      // The native localized string wins; the enum's name is the fallback when it is missing or
      // empty, and the sort-by labels follow the same pattern.
      if (titleStr == null || titleStr.length() == 0) {
         titleStr = AirshowEnum.InfoID.WorldClocksEditCities.getName();
      }
      FontRecordInfo titleFontRecordInfo = m_CssParser.getFontInfo(langStr, "Cities_Editor_Title");
      Rectangle titleInfo = m_CssParser.getBoxInfo(langStr, "Cities_Editor_Title");
      if (titleFontRecordInfo != null && titleInfo != null) {
            tvTitle = (TextView) this.findViewById(R.id.edit_cities_header);
            tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleFontRecordInfo.getFontSize());
            tvTitle.setTypeface(Utilities.getTypeFace(titleFontRecordInfo));
            if (titleFontRecordInfo.getFontColor() != 0) {
               tvTitle.setTextColor(titleFontRecordInfo.getFontColor());
            }
            tvTitle.setText(titleStr.toUpperCase());
      } else {
            Log.e(TAG, "Cities_Editor_Title css element missing");
            return;
      }

      // Cities
      Rectangle editorItemRect = m_CssParser.getBoxInfo(langStr, "Cities_Editor_Item");
      if (editorItemRect == null) {
         Log.e(TAG, "Cities_Editor_Item css element missing");
         return;
      }


      _citiesView = (RecyclerView) this.findViewById(R.id.rv_cities);
      _citiesLM = new LinearLayoutManager(getContext());
      _citiesView.setLayoutManager(_citiesLM);

      // Clear SwipedLeft states of offscreen items when scrolling
      _citiesView.addOnScrollListener(new RecyclerView.OnScrollListener() {
         @Override
         public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            int first_visible_index = _citiesLM.findFirstVisibleItemPosition();
            int last_visible_index = _citiesLM.findLastVisibleItemPosition();
            int total_items_count = _citiesAdapter.getDataSet().size();
                  if (_citiesLM.canScrollVertically() && last_visible_index < total_items_count) {
                     // Example: 10 items (9 cities plus the add item) with positions 2 to 5
                     // visible clear positions 0 to 1 and 6 to 8; the end index is exclusive, so
                     // the add item at 9 is never touched.
                     clearOffscreenSwipedLeft(0, first_visible_index);
                     clearOffscreenSwipedLeft(last_visible_index + 1, total_items_count - 1);
            }
         }
      });

      // Sort by
      initCitiesSortBy();

      // Update the cities list
      Vector<POICityItem> cities = createViewsListItems();

      _citiesAdapter = new CitiesEditorAdapter(getContext(), m_CssParser, langStr, cities);
      _citiesView.setAdapter(_citiesAdapter);
      // Taken from this adapter; the sort switches refresh it when they create new adapters.
      invisibleItems = _citiesAdapter.getInvisibleItems();


      // Enable swipe items
      SwipeHelperCallback swipeHelperCallback = new SwipeHelperCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
      ItemTouchHelper itemTouchHelper = new ItemTouchHelper(swipeHelperCallback);
      itemTouchHelper.attachToRecyclerView(_citiesView);

      // Handle item touches
      _itemOnTouchListener = new ItemOnTouchListener();
      _citiesView.setOnTouchListener(_itemOnTouchListener);

      printCitiesList();
      // Touches on the panel outside the list reset the inactivity timer and are consumed;
      // ACTION_OUTSIDE is passed on unhandled.
      this.setOnTouchListener(new OnTouchListener() {
         @Override
         public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
               case MotionEvent.ACTION_OUTSIDE:
                  return false;
               default:
                  MainApp.resetCitiesEditorTimer(MainApp.getWCCitiesEditor());
                  return true;
            }
         }
      });

      // Close button
      createCloseButton(langStr);
   }

   /**
    * On later openings this returns the cached list for the current mode, or a new empty Vector
    * (with no add item) when that list is empty. On first use the location list gets its add item
    * first and each city is inserted ahead of it by longitude, while the added list gets the
    * cities in id order followed by an add item. Example: longitudes 40, -70 and 10 give added
    * [40, -70, 10, add] and location [-70, 10, 40, add]. Both lists are stored in MainApp either
    * way.
    */
   private Vector<POICityItem> createViewsListItems() {
      //Last item should be the add button
      Vector<POICityItem> citiesList = new Vector<>();
      if (!isInitialUpdate) {
         if (isSortByAdded) {
            if (citiesListSortByAdded == null || citiesListSortByAdded.size() == 0) {
               citiesList = new Vector<>();
            } else {
               citiesList = citiesListSortByAdded;
            }
         } else {
            if (citiesListSortByLocation == null || citiesListSortByLocation.size() == 0) {
               citiesList = new Vector<>();
            } else {
               citiesList = citiesListSortByLocation;
            }
         }
      } else {
         citiesListSortByLocation.add(new POICityItem(true));
         for (int i = 0; i < m_geoRefIds.size(); i++) {
            String name = NativeInterface.georefGetName(m_geoRefIds.get(i));
            // Index 0 is used as the latitude and index 1 as the longitude, matching the
            // POICityItem constructor order used in onPOISelected.
            float[] latlon = NativeInterface.georefGetLatLon(m_geoRefIds.get(i));
            POICityItem data = new POICityItem(m_geoRefIds.get(i), -1, latlon[0], latlon[1], name, "");
            citiesList.add(data);
            updateCitesListSortByLocation(data, 1);
         }
         citiesList.add(new POICityItem(true));
         // On first use the added-order list is the one returned and displayed, whatever the saved
         // mode.
         citiesListSortByAdded = citiesList;
      }
      MainApp.setCitiesEditorAddedList(citiesListSortByAdded);
      MainApp.setCitiesEditorLocationList(citiesListSortByLocation);

      return citiesList;
   }

   /**
    * Labels come from native localized strings with enum-name fallbacks, and fonts come from CSS.
    * A missing font entry returns before the click listeners are attached, which leaves both sort
    * toggles inert. Bold marks the active mode.
    */
   private void initCitiesSortBy() {
      sortByTitle = (TextView) findViewById(R.id.tv_sort_by);
      sortByAdded = (TextView) findViewById(R.id.tv_added);
      sortByLocation = (TextView) findViewById(R.id.tv_location);

      String titleStr = NativeInterface.getInfoSpellingLan(
            AirshowEnum.InfoID.WorldClocksSortBy.getId(), langStr);
      if (titleStr == null || titleStr.length() == 0) {
         titleStr = AirshowEnum.InfoID.WorldClocksSortBy.getName();
      }
      sortByTitle.setText(titleStr);

      String txtAdded = NativeInterface.getInfoSpellingLan(
            AirshowEnum.InfoID.WorldClocksSortByAdded.getId(), langStr);
      if (txtAdded == null || txtAdded.length() == 0) {
         txtAdded = AirshowEnum.InfoID.WorldClocksSortByAdded.getName();
      }
      sortByAdded.setText(txtAdded);

      String txtLocation = NativeInterface.getInfoSpellingLan(
            AirshowEnum.InfoID.WorldClocksSortByLocation.getId(), langStr);
      if (txtLocation == null || txtLocation.length() == 0) {
         txtLocation = AirshowEnum.InfoID.WorldClocksSortByLocation.getName();
      }
      sortByLocation.setText(txtLocation);

      FontRecordInfo titleFontRecordInfo = m_CssParser.getFontInfo(langStr, "Cities_Editor_Sort_By_Title_Text");
      if (titleFontRecordInfo == null) {
         Log.e(TAG, "Cities_Editor_Sort_By_Title_Text css element missing");
         return;
      }
      sortByTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleFontRecordInfo.getFontSize());
      sortByTitle.setTypeface(Utilities.getTypeFace(titleFontRecordInfo));
      if (titleFontRecordInfo.getFontColor() != 0) {
         sortByTitle.setTextColor(titleFontRecordInfo.getFontColor());
      }

      FontRecordInfo sortByFontRecordInfo = m_CssParser.getFontInfo(langStr, "Cities_Editor_Sort_By_Added_Location_Text");
      if (sortByFontRecordInfo == null) {
         Log.e(TAG, "Cities_Editor_Sort_By_Added_Location_Text css element missing");
         return;
      }
      sortByAdded.setTextSize(TypedValue.COMPLEX_UNIT_PX, sortByFontRecordInfo.getFontSize());
      sortByAdded.setTypeface(Utilities.getTypeFace(sortByFontRecordInfo));
      if (sortByFontRecordInfo.getFontColor() != 0) {
         sortByAdded.setTextColor(sortByFontRecordInfo.getFontColor());
      }

      sortByLocation.setTextSize(TypedValue.COMPLEX_UNIT_PX, sortByFontRecordInfo.getFontSize());
      sortByLocation.setTypeface(Utilities.getTypeFace(sortByFontRecordInfo));
      if (sortByFontRecordInfo.getFontColor() != 0) {
         sortByLocation.setTextColor(sortByFontRecordInfo.getFontColor());
      }

      if (isInitialUpdate || isSortByAdded) {
         sortByAdded.setTypeface(null, Typeface.BOLD);
      }

      if (!isSortByAdded) {
         sortByLocation.setTypeface(null, Typeface.BOLD);
      }

      sortByAdded.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            switchToSortByAdded();
         }
      });

      sortByLocation.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            switchToSortByLocation();
         }
      });

   }

   /**
    * The typefaces are swapped on every click, but the adapter is rebuilt only when the mode
    * actually changes. The list is reloaded from MainApp because the helpers store the latest
    * version there. Replacing the adapter means invisibleItems must be refreshed so scroll
    * clearing targets the new holders. StateEngine then receives the ids in the newly displayed
    * order.
    */
   private void switchToSortByAdded() {
      sortByLocation.setTypeface(null, Typeface.NORMAL);
      sortByAdded.setTypeface(null, Typeface.BOLD);
      if (sortByAdded != null && !isSortByAdded) {
         isSortByAdded = true;
         citiesListSortByAdded = MainApp.getCitiesEditorAddedList();
         _citiesAdapter = new CitiesEditorAdapter(getContext(), m_CssParser, langStr, citiesListSortByAdded);
         _citiesView.setAdapter(_citiesAdapter);
         invisibleItems = _citiesAdapter.getInvisibleItems();
         StateEngine.setWorldClockCities(getWorldClocksList());
         MainApp.setSortByAdded(true);
      }
   }

   /**
    * Mirror of switchToSortByAdded: the rebuild happens only when leaving added order, and the
    * location list is reloaded from MainApp.
    */
   private void switchToSortByLocation() {
      sortByAdded.setTypeface(null, Typeface.NORMAL);
      sortByLocation.setTypeface(null, Typeface.BOLD);
      if (sortByLocation != null && isSortByAdded) {
         isSortByAdded = false;
         citiesListSortByLocation = MainApp.getCitiesEditorLocationList();
         _citiesAdapter = new CitiesEditorAdapter(getContext(), m_CssParser, langStr, citiesListSortByLocation);
         _citiesView.setAdapter(_citiesAdapter);
         invisibleItems = _citiesAdapter.getInvisibleItems();
         StateEngine.setWorldClockCities(getWorldClocksList());
         MainApp.setSortByAdded(false);
      }
   }

   /**
    * The list is kept in ascending longitude with the add item last, and the return value is the
    * affected position. It is -1 when the list is empty, the operation is unknown or no entry
    * matches for removal. Example with longitudes [10, 50, add]: adding 30 stops at i=1 because 30
    * < 50, giving [10, 30, 50, add] and returning 1.
    */
   private int updateCitesListSortByLocation(POICityItem updatedCity, int operation) {
      float updatedCityLongtitude = updatedCity.getLongitude();
      int adapterPosition = -1;
      switch (operation) {
         case ADD_ITEM:
            if (citiesListSortByLocation.size() == 1) {
               citiesListSortByLocation.add(0, updatedCity);
               adapterPosition = 0;
            } else if (citiesListSortByLocation.size() > 1) {
               // The loop stops before the last index, so the add item is never compared.
               for (int i = 0; i < citiesListSortByLocation.size() - 1; i++) {
                  // Strict less-than puts a city after any existing city with the same longitude.
                  if (updatedCityLongtitude < citiesListSortByLocation.get(i).getLongitude()) {
                     citiesListSortByLocation.add(i, updatedCity);
                     adapterPosition = i;
                     break;
                  } else {
                     // No larger longitude was found up to the last city, so the new city goes
                     // just before the add item; adding 70 to [10, 50, add] returns 2.
                     if (i == citiesListSortByLocation.size() - 2) {
                        citiesListSortByLocation.add(i + 1, updatedCity);
                        adapterPosition = i + 1;

                        break;
                     }
                  }
               }
            }
            break;
         // Entries are matched by longitude value alone, and the first one found is removed; with
         // two cities at the same longitude the earlier one goes. Both size branches run the same
         // search, and a list of one item or less is left as it is.
         case REMOVE_ITEM:
            if (citiesListSortByLocation.size() == 2) {
               for (int i = 0; i < citiesListSortByLocation.size() - 1; i++) {
                  if (updatedCityLongtitude == citiesListSortByLocation.get(i).getLongitude()) {
                     citiesListSortByLocation.remove(i);
                     adapterPosition = i;
                     break;
                  }
               }
            } else if (citiesListSortByLocation.size() > 2) {
               for (int i = 0; i < citiesListSortByLocation.size() - 1; i++) {
                  if (updatedCityLongtitude == citiesListSortByLocation.get(i).getLongitude()) {
                     citiesListSortByLocation.remove(i);
                     adapterPosition = i;
                     break;
                  }
               }
            }
            break;
         // Same search as ADD_ITEM but with no insertion; it is used when the caller inserts the
         // item itself through the adapter.
         case LOCATE_ITEM:
            if (citiesListSortByLocation.size() == 1) {
               // Only the add item is present
               adapterPosition = 0;
            } else if (citiesListSortByLocation.size() > 1) {
               for (int i = 0; i < citiesListSortByLocation.size() - 1; i++) {
                  if (updatedCityLongtitude < citiesListSortByLocation.get(i).getLongitude()) {
                     adapterPosition = i;
                     break;
                  } else {
                     if (i == citiesListSortByLocation.size() - 2) {
                        adapterPosition = i + 1;
                        break;
                     }
                  }
               }
            }
            break;
         default:
            break;
      }
      // Stored after every operation, including LOCATE_ITEM.
      MainApp.setCitiesEditorLocationList(citiesListSortByLocation);
      return adapterPosition;
   }

   /**
    * ADD_ITEM inserts just before the last element (the add item), e.g. [A, B, add] plus C gives
    * [A, B, C, add]. REMOVE_ITEM matches by object identity, skips the last element, and leaves
    * the list unchanged when that instance is absent.
    */
   private void updateCitesListSortByAdded(POICityItem updatedCity, int operation) {
      switch (operation) {
         case ADD_ITEM:
            // An empty list gives -1 here, so this relies on the add item being present.
            int idx = citiesListSortByAdded.size() - 1;
            citiesListSortByAdded.add(idx, updatedCity);
            break;
         case REMOVE_ITEM:
            for (int i = 0; i < citiesListSortByAdded.size() - 1; i++) {
               if (citiesListSortByAdded.get(i) == updatedCity) {
                  citiesListSortByAdded.remove(i);
                  break;
               }
            }
            break;
         default:
            break;
      }
      MainApp.setCitiesEditorAddedList(citiesListSortByAdded);
   }

   /**
    * The button is sized from the Cities_Editor_Exit_Button CSS box when present. Its image string
    * comes from NativeInterface.getResource with a relative path and is given to BitmapDrawable's
    * path constructor; a null result is only logged and the drawable is still created. A click
    * hides the editor through MainApp.
    */
   private void createCloseButton(String language) {
      m_closeButton = (ImageButton) findViewById(R.id.btn_cities_editor_close);
      if (m_closeButton != null) {
         Rectangle r = m_CssParser.getBoxInfo(language, "Cities_Editor_Exit_Button");
         if (r != null) {
            m_closeButton.getLayoutParams().width = r.getWidth();
            m_closeButton.getLayoutParams().height = r.getHeight();
         } else {
            Log.e(TAG, "Cities_Editor_Exit_Button css element missing");
         }

         // Close button image
         final String btn_bottom_3d = "btn_close_default.png";
         final String imageRoot = "/asxic/images/world_clocks/";
         final String imgLoc = imageRoot + btn_bottom_3d;
         boolean relative = true;
         String base64Str = NativeInterface.getResource(imgLoc, relative);
         if (base64Str == null) {
            Log.e(TAG, "Unable to pull cities_editor_close_default.png from " + imageRoot);
         }
         BitmapDrawable bd = new BitmapDrawable(getContext().getResources(), base64Str);
         m_closeButton.setBackground(bd);

         m_closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View pView) {
                  MainApp.showWorldClockCitiesEditor(false, null); // Hides the Cities Editor
                  Log.e("cities", "close button was clicked...");
            }
         });
      }
   }


   /**
    * Builds a new item with the native name. For the departure and destination georefs, the
    * longitude comes from the current flight data. In added mode the city goes just before the
    * displayed add item and the location list is updated by the helper. In location mode
    * LOCATE_ITEM supplies the position and the added list is updated by the helper. The insertion
    * into the displayed list goes through the adapter's data set. POISelector is dismissed in
    * finally, even after an exception.
    */
   @Override
   public void onPOISelected(
         final POICityItem city,
         long id,
         boolean showDialog,
         Point coords ) {
      try {
         if (city != null) {
            String name = NativeInterface.georefGetName(city.getGeoRefId());
            float longitude = city.getLongitude();
            int index;
            int georefId = city.getGeoRefId();
            if ( georefId == POISelectionByRegionView.GEOREF_DEPARTURE || georefId == POISelectionByRegionView.GEOREF_DESTINATION ) {
               longitude = getLongitudeFromGeoPosition(georefId);
            }
            POICityItem data = new POICityItem(georefId, -1, city.getLatitude(), longitude, name, "");
            Log.d(TAG, "onPOISelected: %d, %s, %f", georefId, city.getCityName(), longitude);

            if (isSortByAdded) {
               // Example: 3 cities plus the add item give a count of 4, so index 3 puts the new
               // city in front of the add item.
               index = _citiesAdapter.getItemCount() - 1;  // Insert before add button
               updateCitesListSortByLocation(data, ADD_ITEM);
            } else {
               index = updateCitesListSortByLocation(data, LOCATE_ITEM);
               updateCitesListSortByAdded(data, ADD_ITEM);
            }

            _citiesAdapter.getDataSet().add(index, data);
            _citiesAdapter.notifyDataSetChanged();
            _citiesAdapter.notifyItemInserted(index);
            _citiesAdapter.notifyItemRangeChanged(index, _citiesAdapter.getDataSet().size());

            MainApp.setCitiesEditorAddedList(citiesListSortByAdded);
            MainApp.setCitiesEditorLocationList(citiesListSortByLocation);

            StateEngine.setWorldClockCities(getWorldClocksList());
         }

         // The bounds are inclusive: with x 100 and width 40, any tap x from 100 to 140 counts. A
         // tap there is forwarded to TapContextNotifier with fixed override data.
         boolean insideCloseButton = ( coords != null && coords.x >= _closeBtnX && coords.x <= _closeBtnX + _closeBtnW &&
                                       coords.y >= _closeBtnY && coords.y <= _closeBtnY + _closeBtnH );
         if ( insideCloseButton ) {
            final int[] overrideData = new int[1];
            overrideData[0] = -999;
            TapContextNotifier.tapContextReceived( coords.x, coords.y, 10, overrideData );
         }
      }
      catch (Exception e) {
         Log.e(TAG, "poiSelected,  Exception: %s", e.toString());
      }
      finally {
         POISelector.dismiss();
      }
   }

   /**
    * Reads fresh flight data on each call; any georef other than the departure value is treated as
    * the destination.
    */
   private float getLongitudeFromGeoPosition(int georefPosition) {
      FlightData fd = new FlightData();
      fd.update();
      AirportInfo ai;
      if (georefPosition == POISelectionByRegionView.GEOREF_DEPARTURE) {
         ai = fd.getDepartureInfo();
      } else {
         ai = fd.getDestinationInfo();
      }

      int gid = ai.getGeoRefId();
      float longi = ai.getPosition().longitude();
      Log.d(TAG, "MainApp.onPOISelected(1) dept/dest %d,%f", gid, longi);
      return longi;
   }

   /**
    * The last entry is skipped as the add item, and ids below -2 are dropped, e.g. [12, -5, 7,
    * add] gives [12, 7]. The order follows the displayed list.
    */
   private List<Integer> getWorldClocksList() {
      Vector<POICityItem> citiesList = _citiesAdapter.getDataSet();
      List<Integer> georefIds = new ArrayList<>();
      for (int i = 0; i < citiesList.size() - 1; i++) {
         if (citiesList.get(i).getGeoRefId() >= -2) {
            georefIds.add(citiesList.get(i).getGeoRefId());
         }
      }
      return georefIds;
   }

   @Override
   public boolean isWorldClocksCitiesEditor() {
      return true;
   }

   public boolean isActive() {
      return (getVisibility() == VISIBLE);
   }

   /**
    * Runs for every touch event on the list and resets the inactivity timer first. It finds the
    * row under the finger and either handles a remove press on a swiped city row or an add press
    * on the last row.
    */
   private class ItemOnTouchListener implements OnTouchListener {
      @Override
      public boolean onTouch(View view, MotionEvent event) {
         MainApp.resetCitiesEditorTimer(MainApp.getWCCitiesEditor());
         View childView = _citiesView.findChildViewUnder(event.getX(), event.getY());
         if (childView != null) {
            RecyclerView.ViewHolder viewHolder = _citiesView.findContainingViewHolder(childView);
            if (viewHolder != null) {
               // Any move clears the swiped state of the row under the finger, so a move is never
               // taken as a remove press.
               if (event.getAction() == MotionEvent.ACTION_MOVE) {
                  ((CitiesEditorAdapter.ViewHolder)viewHolder).setSwipedLeft(false);
               }

               CitiesEditorAdapter.ViewHolder holder = (CitiesEditorAdapter.ViewHolder) viewHolder;
               boolean isSwiped = holder.isSwipedLeft();
               int adapterPosition = holder.getAdapterPosition();
               if (isSwiped && adapterPosition >=0 && adapterPosition < _citiesAdapter.getItemCount() - 1) {
                  // The row's own onTouch returning true is treated as a press on its remove box.
                  if (((CitiesEditorItem) viewHolder.itemView).onTouch(viewHolder.itemView, event)) {
                     Log.d(TAG, "Remove button on item %d has been clicked", adapterPosition);
                     POICityItem cityToRemove = _citiesAdapter.getDataSet().get(adapterPosition);
                     // The row is removed from the adapter first, then every open swipe is closed,
                     // then both lists are updated and stored, and StateEngine gets the new id
                     // list.
                     _citiesAdapter.removeAt(adapterPosition);
                     _citiesAdapter.notifyDataSetChanged();
                     holder.setSwipedLeft(false);

                     // Clear the swipedLeft state for everyone
                     clearAllExistingSwipedLeft();

                     // Update Cities List
                     updateCitesListSortByAdded(cityToRemove, REMOVE_ITEM);
                     updateCitesListSortByLocation(cityToRemove, REMOVE_ITEM);
                     MainApp.setCitiesEditorAddedList(citiesListSortByAdded);
                     MainApp.setCitiesEditorLocationList(citiesListSortByLocation);

                     printCitiesList();
                     StateEngine.setWorldClockCities(getWorldClocksList());

                  }
               } else if (adapterPosition == _citiesAdapter.getItemCount() - 1) {
                  if (((CitiesEditorItem) viewHolder.itemView).onTouch(viewHolder.itemView, event)) {
                     String tag = ((CitiesEditorItem) viewHolder.itemView).getItemTag();
                     if (tag.compareToIgnoreCase(CitiesEditorItem.ADD_CITY_TAG) == 0) {
                        // Only allow add a city if below max
                        if (_citiesAdapter.getItemCount() - 1 < maxCitiesAllowedToAdd) {
                           Log.d(TAG, "Showing the Add City dialog");
                           // The timer is stopped while the add dialog is shown, and a tap-context
                           // message with fixed override data is posted.
                           MainApp.stopCitiesEditorTimer();
                           Integer[] overrideData = { 0, 0, 10, -996 };
                           AirshowMessage msg = new AirshowMessage(AirshowMessage.MessageType.TapContextNotify, overrideData);
                           MainApp.postAirshowMessage(msg);
                        }
                     }
                  }
               }
            }
         }
         // Returning false leaves the event to RecyclerView and ItemTouchHelper, which need it to
         // detect swipes.
         return false;
      }
   }

   private View.OnTouchListener _itemOnTouchListener;

   /**
    * Turns a horizontal swipe into an open or closed remove box rather than dismissing the row;
    * rows are never moved.
    */
   private class SwipeHelperCallback extends ItemTouchHelper.SimpleCallback {
      /**
       * This value is used until the first swipe. After that it is half the remove box width as a
       * fraction of the row width, e.g. 120 on a 600 wide row gives 0.1.
       */
      private float swipeThreshold = 0.5f;
      float previousDx = 0;

      public SwipeHelperCallback(int dragDirs, int swipeDirs) {
         super(dragDirs, swipeDirs);
      }

      // Moving items is not supported
      @Override
      public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
         Log.v(TAG, "SwipeHelperCallback.onMove");
         CitiesEditorAdapter.ViewHolder holder = (CitiesEditorAdapter.ViewHolder) viewHolder;
         holder.setSwipedLeft(false);
         return false;
      }

      @Override
      public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
         // Show or hide swipe to left
         CitiesEditorAdapter.ViewHolder holder = (CitiesEditorAdapter.ViewHolder) viewHolder;
         // A left swipe opens the remove box and a right swipe closes it.
         holder.setSwipedLeft(direction == ItemTouchHelper.LEFT ? true : false);
         Log.v(TAG, "SwipeHelperCallback.onSwiped %d isSwiped = %b position = %d",
               direction, holder.isSwipedLeft(), viewHolder.getAdapterPosition());
         previousDx = 0;
         int rowWidth = viewHolder.itemView.getWidth();
         // A row width of 0 keeps the default of 0.5.
         swipeThreshold = rowWidth > 0 ? _swipeAmount * 0.5f / rowWidth : 0.5f;

         MainApp.resetCitiesEditorTimer(MainApp.getWCCitiesEditor());
      }

      /**
       * The add item and holders with no adapter position return before super, so they are drawn
       * with no translation.
       */
      @Override
      public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {

         // Don't allow swiping the add item
         int position = viewHolder.getAdapterPosition();
         View menu = viewHolder.itemView;
         if (position < 0) {
            return;
         } else if (position == _citiesAdapter.getItemCount() - 1) {
            Log.v(TAG, "Cannot swipe the Add Item");
            return;
         }

         float itemMoveX = 0;
         if ( actionState == ItemTouchHelper.ACTION_STATE_SWIPE ) {
            // Left swipes are scaled so a full-width drag moves the row only by the remove box
            // width plus 15; e.g. with _swipeAmount 120 and width 600, dX -600 gives -135 and dX
            // -300 gives -75.
            if (dX < 0) {
               // Make the item stop at the swipe amount
               itemMoveX = (float)_swipeAmount * dX / (float)menu.getWidth() - 15.0f;

               Log.v(TAG, "SwipeHelperCallback.onChildDraw dX < 0 dX = %f transX = %f",
                     dX, itemMoveX);
            } else {
               Log.v(TAG, "SwipeHelperCallback.onChildDraw dX >= 0 dX = %f transX = %f",
                     dX, itemMoveX);
            }
         } else {
            // Other action states keep the raw offset.
            itemMoveX = dX;
         }

         super.onChildDraw(c, recyclerView, viewHolder, itemMoveX, dY, actionState, isCurrentlyActive);
      }

      @Override
      public float getSwipeThreshold(RecyclerView.ViewHolder viewHolder) {
         return swipeThreshold;
      }
   }

   /**
    * Only positions with a laid-out view are visited, since findViewByPosition returns null for
    * the rest. A failed cast is printed and the loop moves on.
    */
   private void clearAllExistingSwipedLeft() {
      Vector<POICityItem> citiesList = _citiesAdapter.getDataSet();
      for (int i = 0; i < citiesList.size(); i++) {
         CitiesEditorAdapter.ViewHolder viewHolder;
         View currentView = _citiesLM.findViewByPosition(i);

         try {
            if (currentView != null) {
               viewHolder = (CitiesEditorAdapter.ViewHolder) _citiesView.findContainingViewHolder(currentView);
               if (viewHolder != null) {
                  if (viewHolder.isSwipedLeft()) {
                     viewHolder.setSwipedLeft(false);
                  }
               }
            }
         }
         catch (Exception e) {
            e.printStackTrace();
         }
      }
   }

   /**
    * The end index is exclusive. Each position is matched against the holders the adapter tracks
    * as invisible, and the method returns at once when that set is null or empty.
    */
   private void clearOffscreenSwipedLeft(int startIndex, int endIndex) {
      for (int i = startIndex; i < endIndex; i++) {
         if (invisibleItems == null || invisibleItems.size() == 0) return;
         for (CitiesEditorAdapter.ViewHolder invisibleItem : invisibleItems) {
            if (invisibleItem.getAdapterPosition() == i) {
               if (invisibleItem.isSwipedLeft()) {
                  invisibleItem.setSwipedLeft(false);
               }
            }
         }
      }
   }

   /**
    * Logs the displayed city names, including the add item's name, at verbose level.
    */
   private void printCitiesList() {
      StringBuilder ds = new StringBuilder();
      ds.append("Current DataSet = {");
      for (int i = 0; i < _citiesAdapter.getDataSet().size(); i++) {
         ds.append(_citiesAdapter.getDataSet().get(i).getCityName());
         if (i < _citiesAdapter.getDataSet().size() - 1) {
            ds.append(", ");
         }
      }

      Log.v(TAG, "!!!!!! %s", ds.toString());
   }

   @Override
   public boolean onInterceptTouchEvent(MotionEvent event) {
      MainApp.citiesEditorInteraction(this);
      return super.onInterceptTouchEvent(event);
   }
}
