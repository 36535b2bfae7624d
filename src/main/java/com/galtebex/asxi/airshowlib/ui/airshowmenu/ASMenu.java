/*
 * Builds the right-side airshow menu panel: it inflates the menu layout, sizes it from stylesheet
 * box widths, fills a views list and a layers list, styles the two headers and, for some
 * cabin-remote types, makes a button that launches a separate remote app. The constructor runs
 * createMainUIElements and then closes the panel, so it starts hidden. Inside that build, the
 * panel layout step must run first: it resolves the image folders and adds the inflated layout to
 * this view, which the later findViewById calls and icon lookups depend on. The stylesheet parser
 * and language id are shared with the base class and read throughout.
 */
package com.galtebex.asxi.airshowlib.ui.airshowmenu;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.constraint.ConstraintLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtebex.asxi.airshowlib.MainApp;
import com.galtebex.asxi.airshowlib.MainInitializer;
import com.galtebex.asxi.airshowlib.NativeInterface;
import com.galtebex.asxi.airshowlib.R;
import com.galtebex.asxi.airshowlib.ui.FontRecordInfo;
import com.galtebex.asxi.airshowlib.ui.Rectangle;
import com.galtebex.asxi.airshowlib.ui.Utilities;
import com.galtebex.asxi.airshowlib.ui.airshowmenu.ConstantsManager.AM_LAYERS;
import com.galtebex.asxi.airshowlib.ui.airshowmenu.ConstantsManager.AM_VIEWS;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener;
import com.galtebex.asxi.airshowlib.ui.states.StateEngine;
import com.galtebex.asxi.airshowlib.util.AirshowEnum;
import com.galtebex.asxi.airshowlib.util.AirshowEnum.InfoID;
import com.galtebex.asxi.airshowlib.util.CssParser;
import com.galtebex.asxi.airshowlib.util.Log;
import com.galtebex.asxi.airshowlib.util.SystemUtilities;

import java.io.File;
import java.util.List;
import java.util.Vector;

import static com.galtebex.asxi.airshowlib.util.sax.CustomMenuCategory.CategoryType.Perspectives;

public class ASMenu extends AirshowMenuControl {
	private static final String TAG = "AirshowMenu";
	/**
	 * Replaced as a whole by refreshViewsList; slideIn and refreshViews call it without a null
	 * check, so they rely on the views list having been found at build time.
	 */
	private ViewsListAdapter m_viewsAdapter;
	/**
	 * Resolved menu image folder; it is the fallback folder for view icons and the folder passed
	 * to each view row.
	 */
	private String m_resourcePath = null;
	/**
	 * Resolved folder for the current aircraft type, searched before the menu folder for view
	 * icons.
	 */
	private String m_acResoucePath = null;
	private ListView m_views = null;
	private ListView m_layers = null;
	private ConstraintLayout menuLayout;
	/**
	 * Read once in the constructor; None means no remote button is created and launches pick the
	 * default package.
	 */
	private AirshowEnum.CabinRemoteType mCabinRemoteType = AirshowEnum.CabinRemoteType.CabinRemoteType_None;
	private ImageView mCabinRemoteButton = null;
	private ImageView mCabinRemoteButtonTabNavHighlight = null;
  private ImageView viewsLayersMenuBackground;

    public ASMenu(ViewGroup parent, Context cntx, AirshowMenu airshowMenu) {
		super(parent, cntx, airshowMenu);
		mCabinRemoteType = AirshowMenu.getCabinRemoteType();
        // Builds every child view before the panel is closed, so close acts on a fully built
        // panel.
        createMainUIElements();
		setGravity(Gravity.RIGHT);
        super.close();
	}

	protected void createMainUIElements() {
        menuLayout = (ConstraintLayout) LayoutInflater.from(getContext()).inflate(R.layout.as_menu,m_parent,false);
        String airShowImageFolder = String.format("/asxic/images/");
		String airShowMenuImageFolder = airShowImageFolder + "airshow_menu/";

        // Must run before the panel lookups below: it adds menuLayout to this view, which makes
        // the list ids findable, and it sets the image paths that the icon lookups use.
        oldCreatePanelLayout(airShowImageFolder, airShowMenuImageFolder);

		createHeaderTextViews();

		createViewsLayersPanels();

		createCabinRemoteButton();

		createCloseButton(airShowMenuImageFolder);

	}

  private void createViewsLayersPanels() {
    m_views = findViewById(R.id.lv_views);
    // When the layout has no views list, neither list gets an adapter and m_viewsAdapter stays
    // null.
    if(m_views != null)
    {
        Vector<ViewIconsItem> viewsItems = createViewsListItems();

        m_viewsAdapter = new ViewsListAdapter(getContext(), viewsItems);

        m_views.setAdapter(m_viewsAdapter);

        // Marks the current view as selected straight away, so the first slide-in already shows
        // it.
        m_viewsAdapter.refreshSelected();

        m_layers = findViewById(R.id.lv_layers);
        Vector<LayersItem> layersItems = createLayersListItems();
        // getParser loads the stylesheet parser only if it is still null, so the layers adapter
        // always gets the shared instance.
        LayersListAdapter layersAdapter = new LayersListAdapter(getContext(), layersItems, getParser());
        m_layers.setAdapter(layersAdapter);
    }
  }

  private void createHeaderTextViews() {
    // Both header fonts come from the stylesheet for the current two-letter language, so the
    // headers follow the active language.
    FontRecordInfo viewsHeaderFont = m_cssParser.getFontInfo(twoLetLangId, "Main_Menu_Views");
    setTextResource(menuLayout, R.id.text_views_header, viewsHeaderFont, InfoID.ASMT_Views);
    FontRecordInfo layersHeaderFont = m_cssParser.getFontInfo(twoLetLangId, "Main_Menu_Layers");
    setTextResource(menuLayout, R.id.text_layers_header, layersHeaderFont, InfoID.ASMT_Layers);
  }

  /*
   * Sizes the menu from the views and layers panel widths, attaches it to the
   * parent and sets the views/layers background image.
   */
  private void oldCreatePanelLayout(String airShowImageFolder, String airShowMenuImageFolder) {
    m_resourcePath = NativeInterface.getResource(airShowMenuImageFolder, true);
    if(m_resourcePath == null)
    	Log.d(TAG,"ASMenu cannot initialize airshow_menu path");
    m_acResoucePath = NativeInterface.getResource(airShowImageFolder + "ac_images-" +
            SystemUtilities.GetACType() + "/", true);

    int viewsAndLayersWidth = 0;
  	// Default width is two thirds of the parent, with integer division done first: a 1000 px
  	// parent gives 333 * 2 = 666, and a 1920 px parent gives 1280.
  	int width = m_parent.getWidth() / 3 * 2;
	int viewsWidth = 0;
	int layersWidth = 0;
	if (m_cssParser != null) {
		Rectangle rect = m_cssParser.getBoxInfo(twoLetLangId, "Main_Views_Panel");
		if (rect != null && rect.getWidth() != 0) {
			viewsWidth = rect.getWidth();
		} else
  		{
  			viewsWidth = 0;
		}

      rect = m_cssParser.getBoxInfo(twoLetLangId, "Main_Layers_Panel");
  		if (rect != null && rect.getWidth() != 0) {
  			layersWidth = rect.getWidth();
		} else
  		{
  			layersWidth = 0;
		}

  		// Both panel widths must be present, or the default width is used. For example, 400 and
  		// 500 give 900, but 400 and 0 fall back to the two-thirds width.
  		if (viewsWidth == 0 || layersWidth == 0) {
  			viewsAndLayersWidth = width;
		} else
		{
			viewsAndLayersWidth = viewsWidth + layersWidth;
		}
	}
  	else
	{
        viewsAndLayersWidth = width;
	}

    // The menu takes the full parent height; only its width depends on the stylesheet.
    RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(viewsAndLayersWidth , m_parent.getHeight());

    String image =
      NativeInterface.getResource(airShowMenuImageFolder + "views_layers_background.png", true);
    BitmapDrawable drawable = new BitmapDrawable(getContext().getResources(), image);

    setLayoutParams(param);
    addView(menuLayout);
    // Attaches this panel to the parent here, during construction, so the caller does not add it
    // again.
    m_parent.addView(this);
    viewsLayersMenuBackground = findViewById(R.id.views_layers_menu_background);
    viewsLayersMenuBackground.setBackground(drawable);
  }

  private void setTextResource(View page, int id, FontRecordInfo fri, InfoID tag) {
    TextView text = (TextView) page.findViewById(id);

    if (text != null) {
      if (fri != null) {
        // Unit 0 is pixels in TypedValue, so the stylesheet font size is used unscaled.
        text.setTextSize(0, fri.getFontSize());
        text.setTypeface(Utilities.getTypeFace(fri));
        // A color of 0 is treated as unset, and the text keeps the color from its layout.
        if (fri.getFontColor() != 0) {
          text.setTextColor(fri.getFontColor());
        }
      } else {
        Log.d(TAG, "AirshowMenu - no font for header from css");
      }
      String title = NativeInterface.getInfoSpelling(tag.getId());
      // Falls back to the enum's own name when no localized spelling exists; either way the header
      // is shown in upper case.
      if ((title == null) || (title.length() == 0)) {
        title = tag.getName();
      }

      text.setText(title.toUpperCase());
    } else
    	Log.e(TAG,"AirshowMenu:setTextResource - header is null id=%d", id);
  }

  private Vector createViewsListItems() {
    Vector Items = new Vector();
    ViewIconsItem list = null;

    // The custom menu config sets both the order and the choice of views; each listed key makes
    // one row, so a key listed twice gives two rows.
    List<String> viewsArray = MainInitializer.getCustomConfig()
        .getCustomMenu()
        .getOrderedItemList(Perspectives);
    if (viewsArray != null) {

      for (String viewString : viewsArray) {

        // Unknown keys map to none and are skipped rather than failing.
        AM_VIEWS enumItem = AM_VIEWS.fromKey(viewString);

        if (enumItem == AM_VIEWS.none) {
          continue;
        }
        int i = enumItem.getValue();
        // The enabled table is indexed by the enum's value; Disabled rows are left out, while
        // Grayed rows are kept but flagged.
        if (ConstantsManager.VIEWS_ENABLED[i] == ConstantsManager.ItemState.Disabled) {
          continue;
        }

        list = new ViewIconsItem(this.getContext(), m_resourcePath);
        list.setTitle(ConstantsManager.VIEWS_MENU[i]);
        list.setBitmap(getViewIconDrawable(i));
        list.setViewType(AM_VIEWS.fromInteger(i));
        if (ConstantsManager.VIEWS_ENABLED[i] == ConstantsManager.ItemState.Grayed) {
          list.setGrayed(true);
        }
        Items.add(list);
      }
    } else {

      for (int i = 0; i < ConstantsManager.VIEWS_MENU.length; i++) {
        if (ConstantsManager.VIEWS_ENABLED[i] == ConstantsManager.ItemState.Disabled) {
          continue;
        }

        list = new ViewIconsItem(this.getContext(), m_resourcePath);
        list.setTitle(ConstantsManager.VIEWS_MENU[i]);
        list.setBitmap(getViewIconDrawable(i));
        list.setViewType(AM_VIEWS.fromInteger(i));
        if (ConstantsManager.VIEWS_ENABLED[i] == ConstantsManager.ItemState.Grayed) {
          list.setGrayed(true);
        }
        Items.add(list);
      }
    }
    return Items;
  }

    private BitmapDrawable getDelineatorDrawable() {
    	String resource = m_resourcePath + "mainmenu_delineator.png";
        return Util.getBitmapDrawableFile(getContext(), resource);
    }

    /**
     * Returns null when no file name is known for the index or no folder resolved, so callers must
     * accept a row without an icon.
     */
    private BitmapDrawable getViewIconDrawable(int index) {
		String fileName = ConstantsManager.VIEWS_MENU_ICONS[index];
    	BitmapDrawable drawable = null;


    	// In 2D mode the flight preview uses its 2D icon.
    	if(MainApp.is2D() && index == AM_VIEWS.flight_preview.getValue())
    	{
            // Only checks that the resolution-specific 2D file exists. The file actually loaded is
            // still found by the folder search below, using the 2D file name.
            String border2dFlightPreviewFilePath = "/asxic/" + MainApp.getResolutionString() +
                    "/images/airshow_menu/" + "btn_views_flight_preview_2d.png";
            String flightPreview2dFile = NativeInterface.getResource(border2dFlightPreviewFilePath, true);
            if(flightPreview2dFile != null)
            {
                fileName = "btn_views_flight_preview_2d.png";
            }
            else if(m_acResoucePath != null && new File(m_acResoucePath + "btn_views_flight_preview_2d.png").exists())
			{
                fileName = "btn_views_flight_preview_2d.png";
			}
    	}


    	if (fileName != null){
			String filePath = null;
			// The aircraft-type folder wins when it holds the file; otherwise the generic menu
			// folder is used, even if the file is not there.
			if (m_acResoucePath != null) {
				filePath = m_acResoucePath + fileName;
				if (!new File(filePath).exists()) {
					filePath = null;
				}
			}

			if (filePath == null && m_resourcePath != null) {
				filePath = m_resourcePath + fileName;
			}

			if (filePath != null) {
				drawable = Util.getBitmapDrawableFile(getContext(), filePath);
			}
		}

    	return drawable;
    }

  @Override
  public void slideIn() {
    // Refreshes the selection before the slide animation starts, so the right view is highlighted
    // while the panel moves in.
    m_viewsAdapter.refreshSelected();
      super.slideIn();
  }

    @Override
    protected void onSlideOutAnimationEnd() {
      if (m_views != null) {
        // Scrolls both lists back to the top once the panel is hidden, so the next open starts
        // from the first row.
        m_views.setSelectionAfterHeaderView();
      }
      if (m_layers != null) {
        m_layers.setSelectionAfterHeaderView();
      }
      // The quick select menu is shown again only after the slide-out ends.
      MainApp.getQuickSelectMenu().setVisible(true);
    }

  /**
   * Layers always follow the constant table order; there is no custom ordering as there is for
   * views.
   */
  private Vector createLayersListItems() {
    LayersItem list = null;

    Vector Items = new Vector();

    for (int i = 0; i < ConstantsManager.LAYERS_MENU.length; i++) {
      if (ConstantsManager.LAYERS_ENABLED[i] == ConstantsManager.ItemState.Disabled) {
        continue;
      }

      list = new LayersItem();
      list.setTitle(ConstantsManager.LAYERS_MENU[i]);
      list.setLayerType(AM_LAYERS.fromInteger(i));
      if (ConstantsManager.LAYERS_ENABLED[i] == ConstantsManager.ItemState.Grayed) {
        list.setGrayed(true);
      }
      Items.add(list);
    }
    return Items;
  }

  /**
   * Loads the parser lazily. On failure it logs and returns null, and it tries again on the next
   * call because the field stays null.
   */
  public CssParser getParser() {
    if (m_cssParser == null) {
      try {
          m_cssParser = Utilities.getMultiLanguageParser(MainApp.getAppContext(),
                  "airshow_menu");
        if (m_cssParser == null) {
          Log.e(TAG, "Failed to load parser for airshow_menu");
        }
      } catch (Exception e) {
          Log.e(TAG,"getParser failed with exception: %s",e.getMessage());
          m_cssParser = null;
      }
    }
    return m_cssParser;
  }

  @Override
  public void cleanup() {
    // Only drops the references to the remote button views; it does not remove them from any
    // parent.
    if (mCabinRemoteButton != null) {
    	mCabinRemoteButton = null;
    }
    if (mCabinRemoteButtonTabNavHighlight != null) {
    	mCabinRemoteButtonTabNavHighlight = null;
    }
  }

  @Override
  public void BringToFront() {
	  // Raises the remote button and its highlight first and the panel last, so the panel ends up
	  // on top of them.
	  if (mCabinRemoteButton != null) {
		  mCabinRemoteButton.bringToFront();
	  }

	  if (mCabinRemoteButtonTabNavHighlight != null) {
		  mCabinRemoteButtonTabNavHighlight.bringToFront();
	  }

	  bringToFront();
  }

    private void createCabinRemoteButton() {
		if (mCabinRemoteType == AirshowEnum.CabinRemoteType.CabinRemoteType_None) {
			return;
		}

		// The same stylesheet box sets the size and position of both the button and its highlight,
		// so the two overlap exactly.
		Rectangle boxRect = m_cssParser.getBoxInfo(twoLetLangId, "RemoteButton");
        String filename = "btn_cabin_remote_default.png";
        String highlightFile = "btn_cabin_remote_selected.png";
        if (mCabinRemoteType == AirshowEnum.CabinRemoteType.CabinRemoteType_Bombardier) {
            filename = "btn_ba_remote_default.png";
            highlightFile = "btn_ba_remote_selected.png";
        }

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(boxRect.getWidth(), boxRect.getHeight());
		params.topMargin = boxRect.getY();
		params.leftMargin = boxRect.getX();

		// Both images must resolve, or neither view is created and both fields stay null, which
		// every other remote method checks for.
		String defaultImage = NativeInterface.getResource("/asxic/images/airshow_menu/" + filename, false);
		String selectedImage = NativeInterface.getResource("/asxic/images/airshow_menu/" + highlightFile, false);
		if (defaultImage != null && selectedImage != null) {
            mCabinRemoteButton = new ImageView(getContext());
            mCabinRemoteButton.setLayoutParams(params);
            mCabinRemoteButton.setScaleType(ImageView.ScaleType.FIT_XY);
            mCabinRemoteButton.setImageBitmap(Util.getBitmapFile(getContext(), defaultImage));
            mCabinRemoteButton.setVisibility(View.VISIBLE);

            mCabinRemoteButtonTabNavHighlight = new ImageView(getContext());
            mCabinRemoteButtonTabNavHighlight.setLayoutParams(params);
            mCabinRemoteButtonTabNavHighlight.setScaleType(ImageView.ScaleType.FIT_XY);
            mCabinRemoteButtonTabNavHighlight.setImageBitmap(Util.getBitmapFile(getContext(), selectedImage));
            // The highlight starts hidden and the plain button visible; other code gets both
            // through the getters and switches between them.
            mCabinRemoteButtonTabNavHighlight.setVisibility(View.GONE);
            addActions();
        } else {
		    Log.e(TAG, "Could not find cabin remote icon or highlight");
        }
    }

	public void adjustCabinRemoteButtonLayoutParam(int relY, StateChangeListener.TickerPosition tickerPos){
		if(mCabinRemoteButton != null) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mCabinRemoteButton.getLayoutParams();
			Rectangle boxRect = m_cssParser.getBoxInfo(twoLetLangId, "RemoteButton");
			// With the ticker at the top, the button moves down by relY from its stylesheet top,
			// so a top of 40 and relY of 60 give a margin of 100. Any other ticker position resets
			// it to the stylesheet top, and the left margin is never touched.
			if (tickerPos == StateChangeListener.TickerPosition.Top){
				int startPos = boxRect.GetTop();
				params.topMargin = startPos + relY;
			}
			else {
				params.topMargin = boxRect.GetTop();
			}

			mCabinRemoteButton.setLayoutParams(params);
		}

    }
	@Override
	public ImageView getCabinRemoteButton() {
		return mCabinRemoteButton;
	}

	@Override
	public ImageView getCabinRemoteButtonTabNavHighlight() {
		return mCabinRemoteButtonTabNavHighlight;
	}

	public void setCabinRemoteEnabled(boolean enabled) {
		if (mCabinRemoteButton != null) {
			mCabinRemoteButton.setEnabled(enabled);
		}

		if (mCabinRemoteButtonTabNavHighlight != null) {
			mCabinRemoteButtonTabNavHighlight.setEnabled(enabled);
		}
	}

	public void setCabinRemoteVisibility(int visibility) {
        // Changes only the main button; the highlight keeps its own visibility.
        if (mCabinRemoteButton != null) {
            mCabinRemoteButton.setVisibility(visibility);
        }
    }

	private void addActions() {
		if (mCabinRemoteButton != null) {
			mCabinRemoteButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// Clicks during the video scene do nothing: the state engine is not told and
					// no app is launched.
					if (StateEngine.getCurrentScene() == StateChangeListener.Scenes.Video) {
						// Cabin remote is not launched while in the video scene
						return;
					} else {
						// Trigger state engine
						StateEngine.onTouch(true);
						Log.e(TAG,"ASMenu - EXIT APP REQUESTED");

						startCabinRemote();
					}
				}
			});
		}
	}

	private void startCabinRemote() {
		try {
			String venuePackageName = "com.galtebex.venue.cabinremote";
			// The Bombardier remote type launches its own package; every other type uses the
			// default package.
			if (mCabinRemoteType == AirshowEnum.CabinRemoteType.CabinRemoteType_Bombardier) {
				venuePackageName = "com.galtebex.venue.cabinremote.bombardier";
			}

			Context context = MainApp.getAppContext();
			PackageManager manager = context.getPackageManager();
			Intent i = manager.getLaunchIntentForPackage(venuePackageName);
			if (i != null) {
				// NEW_TASK is required because the activity is started from the application
				// context, not from an activity.
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
			} else {
				// When the remote app is not installed, a view intent opens its store page
				// instead. If nothing can handle that intent, the exception is caught and logged.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setData(Uri.parse("market://details?id=" + venuePackageName));
				context.startActivity(intent);
			}
		} catch (Exception ex) {
			Log.e(TAG, "startCabinRemote failed with exception: %s", ex.getMessage());
		}
	}

	@Override
	public void refreshViews() {
		 m_viewsAdapter.refreshSelected();
	}

	@Override
	public void refreshViewsList() {
		// Rebuilds the rows from the current config and swaps in a new adapter, so changes to
		// order or enabled state show up; needs the views list found at build time.
		Vector Items = createViewsListItems();
		m_viewsAdapter = new ViewsListAdapter(this.getContext(), Items);
		m_views.setAdapter(m_viewsAdapter);
		m_viewsAdapter.refreshSelected();
	}

	private void createCloseButton(String airShowMenuImageFolder) {
        // m_closeButton and its listener come from the base class; this method only wires them up
        // and styles the button.
        m_closeButton = findViewById(R.id.as_menu_close);
        if (m_closeButton != null) {
            m_closeButton.setOnClickListener(m_closeButtonListener);

            Rectangle rc = m_cssParser.getBoxInfo(twoLetLangId,
                    "ExitButton");
            // Without an ExitButton box, the button keeps its layout size but still gets the
            // image.
            if(rc != null) {
                m_closeButton.getLayoutParams().width = rc.getWidth();
                m_closeButton.getLayoutParams().height = rc.getHeight();
            } else {
                Log.e(TAG,"Failed to fetch exit button settings from css");
            }

			String image = NativeInterface.getResource(airShowMenuImageFolder + "btn_close_default.png", true);
			BitmapDrawable drawable = new BitmapDrawable(getContext().getResources(),image);

			// FIT_XY stretches the image to fill the stylesheet box, whatever its aspect ratio.
			m_closeButton.setScaleType(ImageView.ScaleType.FIT_XY);
            m_closeButton.setImageDrawable(drawable);
        }
    }

}
