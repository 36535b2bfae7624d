/*
 * Builds a scrolling diagnostic page of live flight-data readouts and refreshes it from a new
 * FlightData snapshot while the page is resumed. The constructor takes the shared CssParser and
 * language code, then createViews reads one font and four boxes from it and builds three blocks
 * inside one RelativeLayout wrapped in a ScrollView: a label column, a value column beside it, and
 * a table with nautical, English and metric columns. resume starts a Handler loop whose Runnable
 * calls updateData and reposts itself one second later; pause cancels that loop. updateData
 * formats every reading with the US locale, and any int equal to Integer.MAX_VALUE that goes
 * through validate is shown as "[invalid]". clearData blanks the value column at construction and
 * whenever a snapshot reports itself invalid.
 */
package com.galtebex.asxi.airshowlib.diag;

import android.content.Context;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galtebex.asxi.airshowlib.R;
import com.galtebex.asxi.airshowlib.fd.AirportInfo;
import com.galtebex.asxi.airshowlib.fd.FlightData;
import com.galtebex.asxi.airshowlib.fd.GeoPosition;
import com.galtebex.asxi.airshowlib.fd.UnitType;
import com.galtebex.asxi.airshowlib.ui.FontRecordInfo;
import com.galtebex.asxi.airshowlib.ui.Rectangle;
import com.galtebex.asxi.airshowlib.ui.Utilities;
import com.galtebex.asxi.airshowlib.util.CssParser;
import com.galtebex.asxi.airshowlib.util.LanguageUtilities;
import com.galtebex.asxi.airshowlib.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A RelativeLayout holding a scrollable grid of TextViews, one label and one or more value cells
 * per flight reading. The label and header text comes from string resources, while value text is
 * written only by updateData and clearData. All views are created once in the constructor and
 * reused for every refresh, so each refresh only changes text and never adds or removes views.
 */
public class 
FlightDataLayout
  extends
    RelativeLayout
{
  //---------------------------------------------------------------------------
  private static final String TAG = "Flight Data";


  //---------------------------------------------------------------------------
  private Context                 m_Context             ;
  /**
   * Inner RelativeLayout and the sole child of the scroll view; every label, value and table cell
   * is added here, so every RelativeLayout rule in createViews refers to a sibling inside this one
   * container, which is the only place those view IDs resolve.
   */
  private RelativeLayout          m_FlightDataPageLayout;
  /**
   * Fixed-size scrolling window, sized and placed from the "FlightDataScrollView" box, that lets
   * the page layout grow taller than the screen area given to it.
   */
  private ScrollView              m_FlightDataScrollView;
  /**
   * One font record shared by every TextView on the page; it must be loaded and scaled before the
   * first call to createFlightDatumTextView, which reads its size, color and typeface.
   */
  private FontRecordInfo          m_FlightDataFont      ;
  /**
   * Style source for fonts and boxes, taken from HiddenSettingsLayout in the constructor; every
   * lookup is keyed by the language code and a style name.
   */
  private CssParser               m_CssParser           ;
  /**
   * Two-letter language code captured once in the constructor and passed with each CSS lookup, so
   * the fonts and box sizes follow the language that was active when the page was built.
   */
  private String                  m_strLanguage         ;
  /**
   * Null while the refresh loop is stopped and non-null while it runs; resume uses the null check
   * to avoid starting a second loop, and pause resets it to null so a later resume can start
   * again.
   */
  private Handler                 fdUpdateHandler = null;


  //---------------------------------------------------------------------------
  private TextView  m_FlightNumberLabel          ;
  private TextView  m_LatitudeLabel              ;
  private TextView  m_LongitudeLabel             ;
  private TextView  m_HeadingLabel               ;
  private TextView  m_WindAngleLabel             ;
  private TextView  m_MachLabel                  ;
  private TextView  m_PitchLabel                 ;
  private TextView  m_RollLabel                  ;

  /**
   * Labels for the destination block, stacked in the label column directly below the roll label.
   */
  private TextView  m_DestGeoRefIdLabel          ;
  private TextView  m_DestIcaoLabel              ;
  private TextView  m_DestIataLabel              ;
  private TextView  m_DestLatitudeLabel          ;
  private TextView  m_DestLongitudeLabel         ;
  private TextView  m_DestDirectionLabel         ;

  /**
   * Labels for the departure block, stacked below the destination direction label.
   */
  private TextView  m_DeptGeoRefIdLabel          ;
  private TextView  m_DeptIcaoLabel              ;
  private TextView  m_DeptIataLabel              ;
  private TextView  m_DeptLatitudeLabel          ;
  private TextView  m_DeptLongitudeLabel         ;

  /**
   * Labels for phase and mode identifiers and the end-of-flight flag.
   */
  private TextView  m_FlightPhaseLabel           ;
  private TextView  m_MiqatPhaseLabel            ;
  private TextView  m_AcarsPhaseLabel            ;
  private TextView  m_ProfileModeLabel           ;
  private TextView  m_EofLabel                   ;

  /**
   * Labels for time readings and the trackline point count; the last of these anchors the unit
   * table below it.
   */
  private TextView  m_TSDLabel                   ;
  private TextView  m_TTDLabel                   ;
  private TextView  m_ETALabel                   ;
  private TextView  m_UTCLabel                   ;
  private TextView  m_LocalTimeAtPresentPositionLabel   ;
  private TextView  m_LocalTimeAtDeptLabel       ;
  private TextView  m_LocalTimeAtDestLabel       ;
  private TextView  m_TracklinePointCountLabel   ;

  /**
   * Column headers of the unit table; their left edges fix the x position of every N, E and M cell
   * underneath them.
   */
  private TextView  m_NauticalLabel              ;
  private TextView  m_EnglishLabel               ;
  private TextView  m_MetricLabel                ;

  /**
   * Row labels of the unit table, in the label column; each row's three unit cells take their
   * vertical position from the row label.
   */
  private TextView  m_GroundSpeedLabel           ;
  private TextView  m_AirspeedLabel              ;
  private TextView  m_WindSpeedLabel             ;
  private TextView  m_HeadWindLabel              ;
  private TextView  m_DistToDestLabel            ;
  private TextView  m_DistFromDeptLabel          ;
  private TextView  m_DistTraveledLabel          ;
  private TextView  m_FilteredAltitudeLabel      ;
  private TextView  m_RawAltitudeLabel           ;
  private TextView  m_VertSpeedLabel             ;
  private TextView  m_OutsideAirTempLabel        ;


  //---------------------------------------------------------------------------  
  private TextView  m_FlightNumberValue          ;
  private TextView  m_LatitudeValue              ;
  private TextView  m_LongitudeValue             ;
  private TextView  m_HeadingValue               ;
  private TextView  m_WindAngleValue             ;
  private TextView  m_MachValue                  ;
  private TextView  m_PitchValue                 ;
  private TextView  m_RollValue                  ;

  /**
   * Destination value cells; updateData fills all five of the airport fields or marks all five
   * "[invalid]" together, while the direction cell is filled on its own.
   */
  private TextView  m_DestGeoRefIdValue          ;
  private TextView  m_DestIcaoValue              ;
  private TextView  m_DestIataValue              ;
  private TextView  m_DestLatitudeValue          ;
  private TextView  m_DestLongitudeValue         ;
  private TextView  m_DestDirectionValue         ;

  /**
   * Departure value cells, filled or marked "[invalid]" together, the same way as the destination
   * cells.
   */
  private TextView  m_DeptGeoRefIdValue          ;
  private TextView  m_DeptIcaoValue              ;
  private TextView  m_DeptIataValue              ;
  private TextView  m_DeptLatitudeValue          ;
  private TextView  m_DeptLongitudeValue         ;

  /**
   * Phase and mode value cells; the flight and miqat phases are shown as names, the ACARS phase
   * and profile mode as raw numbers.
   */
  private TextView  m_FlightPhaseValue           ;
  private TextView  m_MiqatPhaseValue            ;
  private TextView  m_AcarsPhaseValue            ;
  private TextView  m_ProfileModeValue           ;
  private TextView  m_EofValue                   ;

  /**
   * Time value cells; the three local-time cells and the trackline count cell are only blanked by
   * clearData in this class.
   */
  private TextView  m_TSDValue                   ;
  private TextView  m_TTDValue                   ;
  private TextView  m_ETAValue                   ;
  private TextView  m_UTCValue                   ;
  private TextView  m_LocalTimeAtPresentPositionValue   ;
  private TextView  m_LocalTimeAtDeptValue       ;
  private TextView  m_LocalTimeAtDestValue       ;
  private TextView  m_TracklinePointCountValue   ;

  /**
   * Unit table cells, three per row, suffixed N, E and M for the nautical, English and metric
   * columns; clearData does not touch these, so they keep the last text written by updateData.
   */
  private TextView  m_GroundSpeedN               ;
  private TextView  m_GroundSpeedE               ;
  private TextView  m_GroundSpeedM               ;

  private TextView  m_AirspeedN                  ;
  private TextView  m_AirspeedE                  ;
  private TextView  m_AirspeedM                  ;

  private TextView  m_WindSpeedN                 ;
  private TextView  m_WindSpeedE                 ;
  private TextView  m_WindSpeedM                 ;

  private TextView  m_HeadWindN                  ;
  private TextView  m_HeadWindE                  ;
  private TextView  m_HeadWindM                  ;

  private TextView  m_DistToDestN                ;
  private TextView  m_DistToDestE                ;
  private TextView  m_DistToDestM                ;

  private TextView  m_DistFromDeptN              ;
  private TextView  m_DistFromDeptE              ;
  private TextView  m_DistFromDeptM              ;

  private TextView  m_DistTraveledN              ;
  private TextView  m_DistTraveledE              ;
  private TextView  m_DistTraveledM              ;

  private TextView  m_FilteredAltitudeN          ;
  private TextView  m_FilteredAltitudeE          ;
  private TextView  m_FilteredAltitudeM          ;

  private TextView  m_RawAltitudeN               ;
  private TextView  m_RawAltitudeE               ;
  private TextView  m_RawAltitudeM               ;

  private TextView  m_VertSpeedN                 ;
  private TextView  m_VertSpeedE                 ;
  private TextView  m_VertSpeedM                 ;

  private TextView  m_OutsideAirTempN            ;
  private TextView  m_OutsideAirTempE            ;
  private TextView  m_OutsideAirTempM            ;


  //---------------------------------------------------------------------------
  // Constructor 
  public
  FlightDataLayout(
    Context context
  )
  {
    // The view must be constructed before createViews, because createViews calls addView on this
    // layout.
    super(context);

    m_Context     = context;
    // Read before createViews so that every CSS lookup made while building the views uses the same
    // language code.
    m_strLanguage = LanguageUtilities.getLanguageTwoLett();
    // The parser is a static field of HiddenSettingsLayout, so it must already be set when this
    // page is constructed; if it is null, createViews throws a NullPointerException at its first
    // getFontInfo call.
    m_CssParser   = HiddenSettingsLayout.m_CssParser;
    
    // Builds the whole view tree and ends by blanking the value column, so the page is complete
    // and empty before resume starts any refresh.
    createViews();
  } // End public FlightDataLayout(Context context)


  //---------------------------------------------------------------------------
  // used for all text views in the Flight Data layout
  private TextView createFlightDatumTextView()
  {
    // Factory for every TextView on the page, labels, values and table cells alike, so that all of
    // them share one font size, color and typeface.
    TextView tv = null;

    tv = new TextView(m_Context);
    // A unique ID is required because the RelativeLayout rules in createViews anchor views to each
    // other by ID; without it getId returns View.NO_ID and the rules cannot resolve their anchors.
    tv.setId(View.generateViewId());
    // The size is applied in raw pixels with COMPLEX_UNIT_PX, so the platform does no density
    // scaling of its own; the only scaling is the HiddenSettingsLayout.scaleFont call made on the
    // font record in createViews.
    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, m_FlightDataFont.getFontSize());
    tv.setTextColor(m_FlightDataFont.getFontColor());
    // Starts blank; labels then get resource text from their callers, and value cells get text
    // only from updateData.
    tv.setText("");
    tv.setTypeface(Utilities.getTypeFace(m_FlightDataFont));

    return tv;
  } // End createFlightDatumTextView()


  //---------------------------------------------------------------------------
  // Create all Views to be used in this Layout
  private void
  createViews()
  {
    // Four boxes read from the CSS: the scroll window's size and position, the indent of the value
    // column, and the left offsets of the English and metric columns; only the width of the last
    // three is used.
    Rectangle flightDataScrollViewBox = null;
    Rectangle indentBox               = null;
    Rectangle englishMarginBox        = null;
    Rectangle metricMarginBox         = null;


  
    // Font information is the same for all views - just get it once.
    m_FlightDataFont = m_CssParser.getFontInfo(m_strLanguage, "FlightDataScrollView");
    // Scaling is applied to the shared record once here, before any TextView is created, so every
    // view picks up the scaled size from createFlightDatumTextView.
    HiddenSettingsLayout.scaleFont(m_FlightDataFont);
  
    // Both the font and this box are read under the same "FlightDataScrollView" style name, but
    // one call returns font data and the other box data.
    flightDataScrollViewBox  = m_CssParser.getBoxInfo(m_strLanguage, "FlightDataScrollView");
    HiddenSettingsLayout.scaleRectangle(flightDataScrollViewBox );

    // Only getWidth of this box is used, as the left margin that separates the value column from
    // the labels.
    indentBox  = m_CssParser.getBoxInfo(m_strLanguage, "FlightDataIndent");
    HiddenSettingsLayout.scaleRectangle(indentBox);

    // Its width is added as a left margin to the English header, placing the English column that
    // far right of the value column's left edge.
    englishMarginBox  = m_CssParser.getBoxInfo(m_strLanguage, "FlightDataEnglishMargin");
    HiddenSettingsLayout.scaleRectangle(englishMarginBox);

    // Its width offsets the metric header the same way; for example, with an English width of 120
    // and a metric width of 240 after scaling, the three table columns start 0, 120 and 240 pixels
    // right of the value column.
    metricMarginBox  = m_CssParser.getBoxInfo(m_strLanguage, "FlightDataMetricMargin");
    HiddenSettingsLayout.scaleRectangle(metricMarginBox);


    // Add to current Layout
    m_FlightDataScrollView = new ScrollView(m_Context);
    RelativeLayout.LayoutParams rlp = null;
    // The scroll window gets exactly the scaled box width and height, so any content taller than
    // that scrolls instead of stretching the window.
    rlp = new RelativeLayout.LayoutParams(
      flightDataScrollViewBox.getWidth(),
      flightDataScrollViewBox.getHeight()
    );
    // Position comes from left and top margins measured from this RelativeLayout's top-left
    // corner; with no alignment rules, the box's left and top act as plain x and y offsets.
    rlp.leftMargin = flightDataScrollViewBox.GetLeft();
    rlp.topMargin  = flightDataScrollViewBox.GetTop();
    m_FlightDataScrollView.setLayoutParams(rlp);
    // The ScrollView is the only direct child of this layout; everything else is added below it.
    addView(m_FlightDataScrollView);


    // Add to m_FlightDataScrollView
    m_FlightDataPageLayout = new RelativeLayout(m_Context);
    // These RelativeLayout params are accepted here because ScrollView.addView takes any
    // ViewGroup.LayoutParams, but the two alignment rules set below have no effect inside a
    // ScrollView.
    rlp = new RelativeLayout.LayoutParams(
      RelativeLayout.LayoutParams.MATCH_PARENT,
      RelativeLayout.LayoutParams.MATCH_PARENT
    );
    rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
    rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);

    // A ScrollView can hold only one direct child, so all rows are placed in this single inner
    // layout instead of being added to the ScrollView.
    m_FlightDataScrollView.addView(m_FlightDataPageLayout, rlp);


    // Add to m_FlightDataPageLayout
    ////////////////////////////////////////////////////////////////////////////
    m_FlightNumberLabel = createFlightDatumTextView(); 
    // Label text comes from string resources, so labels are localized by the Android resource
    // system, while values are formatted with the US locale in updateData.
    m_FlightNumberLabel.setText(R.string.fd_FlightNumber);
    rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                          RelativeLayout.LayoutParams.WRAP_CONTENT);
    // The flight number label is the one anchor of the label column: it is pinned to the top-left,
    // and every later label is aligned left to it and stacked below the label before it.
    rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
    rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
    m_FlightDataPageLayout.addView(m_FlightNumberLabel, rlp);


    m_LatitudeLabel = createFlightDatumTextView(); 
    m_LatitudeLabel.setText(R.string.fd_Latitude);
    rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                          RelativeLayout.LayoutParams.WRAP_CONTENT);
    // Aligning every label to this first label, and not to the one just above, keeps the column's
    // left edge fixed even if a label in the middle is moved.
    rlp.addRule(RelativeLayout.ALIGN_LEFT, m_FlightNumberLabel.getId());
    // Each label is placed BELOW the previous label, so the vertical order is set by this chain of
    // anchors and not by the order of the addView calls; inserting a row means pointing the next
    // label's BELOW rule at the new one.
    rlp.addRule(RelativeLayout.BELOW , m_FlightNumberLabel.getId());
    m_FlightDataPageLayout.addView(m_LatitudeLabel, rlp);


    m_LongitudeLabel = createFlightDatumTextView(); 
    m_LongitudeLabel.setText(R.string.fd_Longitude);
    rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                          RelativeLayout.LayoutParams.WRAP_CONTENT);
    rlp.addRule(RelativeLayout.ALIGN_LEFT, m_FlightNumberLabel.getId());
    rlp.addRule(RelativeLayout.BELOW , m_LatitudeLabel.getId());
    m_FlightDataPageLayout.addView(m_LongitudeLabel, rlp);


    m_HeadingLabel = createFlightDatumTextView(); 
    m_HeadingLabel.setText(R.string.fd_Heading);
    rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                          RelativeLayout.LayoutParams.WRAP_CONTENT);
    rlp.addRule(RelativeLayout.ALIGN_LEFT, m_FlightNumberLabel.getId());
    rlp.addRule(RelativeLayout.BELOW , m_LongitudeLabel.getId());
    m_FlightDataPageLayout.addView(m_HeadingLabel, rlp);

    m_WindAngleLabel = createFlightDatumTextView(); 
    m_WindAngleLabel.setText(R.string.fd_WindAngle);
    rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                          RelativeLayout.LayoutParams.WRAP_CONTENT);
    rlp.addRule(RelativeLayout.ALIGN_LEFT, m_FlightNumberLabel.getId());
    rlp.addRule(RelativeLayout.BELOW , m_HeadingLabel.getId());
    m_FlightDataPageLayout.addView(m_WindAngleLabel, rlp);


    m_MachLabel = createFlightDatumTextView(); 
    m_MachLabel.setText(R.string.fd_Mach);
    rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                          RelativeLayout.LayoutParams.WRAP_CONTENT);
    rlp.addRule(RelativeLayout.ALIGN_LEFT, m_FlightNumberLabel.getId());
    rlp.addRule(RelativeLayout.BELOW , m_WindAngleLabel.getId());
    m_FlightDataPageLayout.addView(m_MachLabel, rlp);


    m_PitchLabel = createFlightDatumTextView(); 
    m_PitchLabel.setText(R.string.fd_Pitch);
    rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                          RelativeLayout.LayoutParams.WRAP_CONTENT);
    rlp.addRule(RelativeLayout.ALIGN_LEFT, m_FlightNumberLabel.getId());
    rlp.addRule(RelativeLayout.BELOW , m_MachLabel.getId());
    m_FlightDataPageLayout.addView(m_PitchLabel, rlp);


    m_RollLabel = createFlightDatumTextView(); 
    m_RollLabel.setText(R.string.fd_Roll);
    rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                          RelativeLayout.LayoutParams.WRAP_CONTENT);
    rlp.addRule(RelativeLayout.ALIGN_LEFT, m_FlightNumberLabel.getId());
    rlp.addRule(RelativeLayout.BELOW , m_PitchLabel.getId());
    m_FlightDataPageLayout.addView(m_RollLabel, rlp);



    // The destination block continues the chain below the roll label.
    m_DestGeoRefIdLabel = createFlightDatumTextView(); 
    m_DestGeoRefIdLabel.setText(R.string.fd_destGeoRef);
    rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                          RelativeLayout.LayoutParams.WRAP_CONTENT);
    rlp.addRule(RelativeLayout.ALIGN_LEFT, m_FlightNumberLabel.getId());
    rlp.addRule(RelativeLayout.BELOW , m_RollLabel.getId());
    m_FlightDataPageLayout.addView(m_DestGeoRefIdLabel, rlp);


    m_DestIcaoLabel = createFlightDatumTextView(); 
    m_DestIcaoLabel.setText(R.string.fd_destICAO);
    rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                          RelativeLayout.LayoutParams.WRAP_CONTENT);
    rlp.addRule(RelativeLayout.ALIGN_LEFT, m_FlightNumberLabel.getId());
    rlp.addRule(RelativeLayout.BELOW ,     m_DestGeoRefIdLabel.getId());
    m_FlightDataPageLayout.addView(m_DestIcaoLabel, rlp);


    m_DestIataLabel = createFlightDatumTextView(); 
    m_DestIataLabel.setText(R.string.fd_destIATA);
    rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                          RelativeLayout.LayoutParams.WRAP_CONTENT);
    rlp.addRule(RelativeLayout.ALIGN_LEFT, m_FlightNumberLabel.getId());
    rlp.addRule(RelativeLayout.BELOW , m_DestIcaoLabel.getId());
    m_FlightDataPageLayout.addView(m_DestIataLabel, rlp);


    m_DestLatitudeLabel = createFlightDatumTextView(); 
    m_DestLatitudeLabel.setText(R.string.fd_destLatitude);
    rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                          RelativeLayout.LayoutParams.WRAP_CONTENT);
    rlp.addRule(RelativeLayout.ALIGN_LEFT, m_FlightNumberLabel.getId());
    rlp.addRule(RelativeLayout.BELOW ,     m_DestIataLabel.getId());
    m_FlightDataPageLayout.addView(m_DestLatitudeLabel, rlp);


    m_DestLongitudeLabel = createFlightDatumTextView(); 
    m_DestLongitudeLabel.setText(R.string.fd_destLongitude);
    rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                          RelativeLayout.LayoutParams.WRAP_CONTENT);
    rlp.addRule(RelativeLayout.ALIGN_LEFT, m_FlightNumberLabel.getId());
    rlp.addRule(RelativeLayout.BELOW ,     m_DestLatitudeLabel.getId());
    m_FlightDataPageLayout.addView(m_DestLongitudeLabel, rlp);


    m_DestDirectionLabel = createFlightDatumTextView(); 
    m_DestDirectionLabel.setText(R.string.fd_destDirection);
    rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                          RelativeLayout.LayoutParams.WRAP_CONTENT);
    rlp.addRule(RelativeLayout.ALIGN_LEFT, m_FlightNumberLabel.getId());
    rlp.addRule(RelativeLayout.BELOW , m_DestLongitudeLabel.getId());
    m_FlightDataPageLayout.addView(m_DestDirectionLabel, rlp);



    // The departure block is chained below the destination direction label, the last row of the
    // destination block.
    m_DeptGeoRefIdLabel = createFlightDatumTextView(); 
    m_DeptGeoRefIdLabel.setText(R.string.fd_depGeoRef);
    rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                          RelativeLayout.LayoutParams.WRAP_CONTENT);
    rlp.addRule(RelativeLayout.ALIGN_LEFT, m_FlightNumberLabel.getId());
    rlp.addRule(RelativeLayout.BELOW  , m_DestDirectionLabel.getId());
    m_FlightDataPageLayout.addView(m_DeptGeoRefIdLabel, rlp);


    m_DeptIcaoLabel = createFlightDatumTextView(); 
    m_DeptIcaoLabel.setText(R.string.fd_depICAO);
    rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                          RelativeLayout.LayoutParams.WRAP_CONTENT);
    rlp.addRule(RelativeLayout.ALIGN_LEFT, m_FlightNumberLabel.getId());
    rlp.addRule(RelativeLayout.BELOW , m_DeptGeoRefIdLabel.getId());
    m_FlightDataPageLayout.addView(m_DeptIcaoLabel, rlp);


    m_DeptIataLabel = createFlightDatumTextView(); 
    m_DeptIataLabel.setText(R.string.fd_depIATA);
    rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                          RelativeLayout.LayoutParams.WRAP_CONTENT);
    rlp.addRule(RelativeLayout.ALIGN_LEFT, m_FlightNumberLabel.getId());
    rlp.addRule(RelativeLayout.BELOW , m_DeptIcaoLabel.getId());
    m_FlightDataPageLayout.addView(m_DeptIataLabel, rlp);


    m_DeptLatitudeLabel = createFlightDatumTextView(); 
    m_DeptLatitudeLabel.setText(R.string.fd_depLatitude);
    rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                          RelativeLayout.LayoutParams.WRAP_CONTENT);
    rlp.addRule(RelativeLayout.ALIGN_LEFT, m_FlightNumberLabel.getId());
    rlp.addRule(RelativeLayout.BELOW ,     m_DeptIataLabel.getId());
    m_FlightDataPageLayout.addView(m_DeptLatitudeLabel, rlp);


    m_DeptLongitudeLabel = createFlightDatumTextView(); 
    m_DeptLongitudeLabel.setText(R.string.fd_depLongitude);
    rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                          RelativeLayout.LayoutParams.WRAP_CONTENT);
    rlp.addRule(RelativeLayout.ALIGN_LEFT, m_FlightNumberLabel.getId());
    rlp.addRule(RelativeLayout.BELOW ,     m_DeptLatitudeLabel.getId());
    m_FlightDataPageLayout.addView(m_DeptLongitudeLabel, rlp);

  

    // The phase block continues below the departure longitude label.
    m_FlightPhaseLabel = createFlightDatumTextView(); 
    m_FlightPhaseLabel.setText(R.string.fd_flightPhase);
    rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                          RelativeLayout.LayoutParams.WRAP_CONTENT);
    rlp.addRule(RelativeLayout.ALIGN_LEFT, m_FlightNumberLabel.getId());
    rlp.addRule(RelativeLayout.BELOW ,     m_DeptLongitudeLabel.getId());
    m_FlightDataPageLayout.addView(m_FlightPhaseLabel, rlp);


    m_MiqatPhaseLabel = createFlightDatumTextView(); 
    m_MiqatPhaseLabel.setText(R.string.fd_miqatPhase);
    rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                          RelativeLayout.LayoutParams.WRAP_CONTENT);
    rlp.addRule(RelativeLayout.ALIGN_LEFT, m_FlightNumberLabel.getId());
    rlp.addRule(RelativeLayout.BELOW  ,    m_FlightPhaseLabel.getId());
    m_FlightDataPageLayout.addView(m_MiqatPhaseLabel, rlp);


    m_AcarsPhaseLabel = createFlightDatumTextView(); 
    m_AcarsPhaseLabel.setText(R.string.fd_acarsPhaseID);
    rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                          RelativeLayout.LayoutParams.WRAP_CONTENT);
    rlp.addRule(RelativeLayout.ALIGN_LEFT, m_FlightNumberLabel.getId());
    rlp.addRule(RelativeLayout.BELOW , m_MiqatPhaseLabel.getId());
    m_FlightDataPageLayout.addView(m_AcarsPhaseLabel, rlp);


    m_ProfileModeLabel = createFlightDatumTextView(); 
    m_ProfileModeLabel.setText(R.string.fd_profileMode);
    rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                          RelativeLayout.LayoutParams.WRAP_CONTENT);
    rlp.addRule(RelativeLayout.ALIGN_LEFT, m_FlightNumberLabel.getId());
    rlp.addRule(RelativeLayout.BELOW ,     m_AcarsPhaseLabel.getId());
    m_FlightDataPageLayout.addView(m_ProfileModeLabel, rlp);


    m_EofLabel = createFlightDatumTextView(); 
    m_EofLabel.setText(R.string.fd_endOfFlight);
    rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                          RelativeLayout.LayoutParams.WRAP_CONTENT);
    rlp.addRule(RelativeLayout.ALIGN_LEFT, m_FlightNumberLabel.getId());
    rlp.addRule(RelativeLayout.BELOW ,     m_ProfileModeLabel.getId());
    m_FlightDataPageLayout.addView(m_EofLabel, rlp);


    
    // The time block starts below the end-of-flight label.
    m_TSDLabel = createFlightDatumTextView(); 
    m_TSDLabel.setText(R.string.fd_timeSinceDep);
    rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                          RelativeLayout.LayoutParams.WRAP_CONTENT);
    rlp.addRule(RelativeLayout.ALIGN_LEFT, m_FlightNumberLabel.getId());
    rlp.addRule(RelativeLayout.BELOW , m_EofLabel.getId());
    m_FlightDataPageLayout.addView(m_TSDLabel, rlp);


    m_TTDLabel = createFlightDatumTextView(); 
    m_TTDLabel.setText(R.string.fd_timeToDest);
    rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                          RelativeLayout.LayoutParams.WRAP_CONTENT);
    rlp.addRule(RelativeLayout.ALIGN_LEFT, m_FlightNumberLabel.getId());
    rlp.addRule(RelativeLayout.BELOW , m_TSDLabel.getId());
    m_FlightDataPageLayout.addView(m_TTDLabel, rlp);


    m_ETALabel = createFlightDatumTextView(); 
    m_ETALabel.setText(R.string.fd_estTimeOfArrival);
    rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                          RelativeLayout.LayoutParams.WRAP_CONTENT);
    rlp.addRule(RelativeLayout.ALIGN_LEFT, m_FlightNumberLabel.getId());
    rlp.addRule(RelativeLayout.BELOW , m_TTDLabel.getId());
    m_FlightDataPageLayout.addView(m_ETALabel, rlp);


    m_UTCLabel = createFlightDatumTextView(); 
    m_UTCLabel.setText(R.string.fd_currentUTCTimeDate);
    rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                          RelativeLayout.LayoutParams.WRAP_CONTENT);
    rlp.addRule(RelativeLayout.ALIGN_LEFT, m_FlightNumberLabel.getId());
    rlp.addRule(RelativeLayout.BELOW , m_ETALabel.getId());
    m_FlightDataPageLayout.addView(m_UTCLabel, rlp);


    m_LocalTimeAtPresentPositionLabel = createFlightDatumTextView(); 
    m_LocalTimeAtPresentPositionLabel.setText(R.string.fd_localTimeCurrentPos);
    rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                          RelativeLayout.LayoutParams.WRAP_CONTENT);
    rlp.addRule(RelativeLayout.ALIGN_LEFT, m_FlightNumberLabel.getId());
    rlp.addRule(RelativeLayout.BELOW , m_UTCLabel.getId());
    m_FlightDataPageLayout.addView(m_LocalTimeAtPresentPositionLabel , rlp);


    m_LocalTimeAtDeptLabel = createFlightDatumTextView(); 
    m_LocalTimeAtDeptLabel.setText(R.string.fd_localTimeDep);
    rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                          RelativeLayout.LayoutParams.WRAP_CONTENT);
    rlp.addRule(RelativeLayout.ALIGN_LEFT, m_FlightNumberLabel.getId());
    rlp.addRule(RelativeLayout.BELOW , m_LocalTimeAtPresentPositionLabel .getId());
    m_FlightDataPageLayout.addView(m_LocalTimeAtDeptLabel, rlp);


    m_LocalTimeAtDestLabel = createFlightDatumTextView(); 
    m_LocalTimeAtDestLabel.setText(R.string.fd_localTimeDest);
    rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                          RelativeLayout.LayoutParams.WRAP_CONTENT);
    rlp.addRule(RelativeLayout.ALIGN_LEFT, m_FlightNumberLabel.getId());
    rlp.addRule(RelativeLayout.BELOW , m_LocalTimeAtDeptLabel.getId());
    m_FlightDataPageLayout.addView(m_LocalTimeAtDestLabel, rlp);


    // Last label of the plain column; the nautical header is anchored BELOW it, so any row added
    // after this one must move that anchor as well.
    m_TracklinePointCountLabel = createFlightDatumTextView(); 
    m_TracklinePointCountLabel.setText(R.string.fd_trackLinePointCount);
    rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                          RelativeLayout.LayoutParams.WRAP_CONTENT);
    rlp.addRule(RelativeLayout.ALIGN_LEFT, m_FlightNumberLabel.getId());
    rlp.addRule(RelativeLayout.BELOW , m_LocalTimeAtDestLabel.getId());
    m_FlightDataPageLayout.addView(m_TracklinePointCountLabel, rlp);


      ////////////////////////////////////////////////////////////////////////////



      // VALUES
      m_FlightNumberValue = createFlightDatumTextView(); 
      // The first value cell sets the x position of the whole value column; every later value cell
      // and the table headers align left to it.
      rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                            RelativeLayout.LayoutParams.WRAP_CONTENT);
      // apply indent to the value column
      rlp.setMargins(indentBox.getWidth(), 0, 0, 0);
      // Pinned to the parent's left edge and pushed right by the indent width, so the value
      // column's x equals the indent regardless of how wide the labels are; a label wider than the
      // indent will overlap its value.
      rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
      // ALIGN_TOP puts each value on the same row as its label without a separate vertical chain
      // for values.
      rlp.addRule(RelativeLayout.ALIGN_TOP, m_FlightNumberLabel.getId());
      m_FlightDataPageLayout.addView(m_FlightNumberValue, rlp);


      m_LatitudeValue = createFlightDatumTextView(); 
      rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                            RelativeLayout.LayoutParams.WRAP_CONTENT);
      // Later value cells need no margin of their own: ALIGN_LEFT copies the left edge of the
      // first value, which already includes the indent.
      rlp.addRule(RelativeLayout.ALIGN_LEFT, m_FlightNumberValue.getId());
      // The row comes from the matching label, so the label chain alone sets the vertical layout
      // of both columns.
      rlp.addRule(RelativeLayout.ALIGN_TOP , m_LatitudeLabel.getId());
      m_FlightDataPageLayout.addView(m_LatitudeValue, rlp);


      m_LongitudeValue = createFlightDatumTextView(); 
      rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                            RelativeLayout.LayoutParams.WRAP_CONTENT);
      rlp.addRule(RelativeLayout.ALIGN_LEFT, m_FlightNumberValue.getId());
      rlp.addRule(RelativeLayout.ALIGN_TOP , m_LongitudeLabel.getId());
      m_FlightDataPageLayout.addView(m_LongitudeValue, rlp);


      m_HeadingValue = createFlightDatumTextView(); 
      rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                            RelativeLayout.LayoutParams.WRAP_CONTENT);
      rlp.addRule(RelativeLayout.ALIGN_LEFT, m_FlightNumberValue.getId());
      rlp.addRule(RelativeLayout.ALIGN_TOP , m_HeadingLabel.getId());
      m_FlightDataPageLayout.addView(m_HeadingValue, rlp);
  
      m_WindAngleValue = createFlightDatumTextView(); 
      rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                            RelativeLayout.LayoutParams.WRAP_CONTENT);
      rlp.addRule(RelativeLayout.ALIGN_LEFT, m_FlightNumberValue.getId());
      rlp.addRule(RelativeLayout.ALIGN_TOP , m_WindAngleLabel.getId());
      m_FlightDataPageLayout.addView(m_WindAngleValue, rlp);

  
      m_MachValue = createFlightDatumTextView(); 
      rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                            RelativeLayout.LayoutParams.WRAP_CONTENT);
      rlp.addRule(RelativeLayout.ALIGN_LEFT, m_FlightNumberValue.getId());
      rlp.addRule(RelativeLayout.ALIGN_TOP , m_MachLabel.getId());
      m_FlightDataPageLayout.addView(m_MachValue, rlp);


      m_PitchValue = createFlightDatumTextView(); 
      rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                            RelativeLayout.LayoutParams.WRAP_CONTENT);
      rlp.addRule(RelativeLayout.ALIGN_LEFT, m_FlightNumberValue.getId());
      rlp.addRule(RelativeLayout.ALIGN_TOP , m_PitchLabel.getId());
      m_FlightDataPageLayout.addView(m_PitchValue, rlp);


      m_RollValue = createFlightDatumTextView(); 
      rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                            RelativeLayout.LayoutParams.WRAP_CONTENT);
      rlp.addRule(RelativeLayout.ALIGN_LEFT, m_FlightNumberValue.getId());
      rlp.addRule(RelativeLayout.ALIGN_TOP , m_RollLabel.getId());
      m_FlightDataPageLayout.addView(m_RollValue, rlp);


      m_DestGeoRefIdValue = createFlightDatumTextView(); 
      rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                            RelativeLayout.LayoutParams.WRAP_CONTENT);
      rlp.addRule(RelativeLayout.ALIGN_LEFT, m_FlightNumberValue.getId());
      rlp.addRule(RelativeLayout.ALIGN_TOP , m_DestGeoRefIdLabel.getId());
      m_FlightDataPageLayout.addView(m_DestGeoRefIdValue, rlp);


      m_DestIcaoValue = createFlightDatumTextView(); 
      rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                            RelativeLayout.LayoutParams.WRAP_CONTENT);
      rlp.addRule(RelativeLayout.ALIGN_LEFT, m_FlightNumberValue.getId());
      rlp.addRule(RelativeLayout.ALIGN_TOP , m_DestIcaoLabel.getId());
      m_FlightDataPageLayout.addView(m_DestIcaoValue, rlp);


      m_DestIataValue = createFlightDatumTextView(); 
      rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                            RelativeLayout.LayoutParams.WRAP_CONTENT);
      rlp.addRule(RelativeLayout.ALIGN_LEFT, m_FlightNumberValue.getId());
      rlp.addRule(RelativeLayout.ALIGN_TOP , m_DestIataLabel.getId());
      m_FlightDataPageLayout.addView(m_DestIataValue, rlp);


      m_DestLatitudeValue = createFlightDatumTextView(); 
      rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                            RelativeLayout.LayoutParams.WRAP_CONTENT);
      rlp.addRule(RelativeLayout.ALIGN_LEFT, m_FlightNumberValue.getId());
      rlp.addRule(RelativeLayout.ALIGN_TOP , m_DestLatitudeLabel.getId());
      m_FlightDataPageLayout.addView(m_DestLatitudeValue, rlp);


      m_DestLongitudeValue = createFlightDatumTextView(); 
      rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                            RelativeLayout.LayoutParams.WRAP_CONTENT);
      rlp.addRule(RelativeLayout.ALIGN_LEFT, m_FlightNumberValue.getId());
      rlp.addRule(RelativeLayout.ALIGN_TOP , m_DestLongitudeLabel.getId());
      m_FlightDataPageLayout.addView(m_DestLongitudeValue, rlp);
  
  
      m_DestDirectionValue = createFlightDatumTextView(); 
      rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                            RelativeLayout.LayoutParams.WRAP_CONTENT);
      rlp.addRule(RelativeLayout.ALIGN_LEFT, m_FlightNumberValue.getId());
      rlp.addRule(RelativeLayout.ALIGN_TOP , m_DestDirectionLabel.getId());
      m_FlightDataPageLayout.addView(m_DestDirectionValue, rlp);
  
      m_DeptGeoRefIdValue = createFlightDatumTextView(); 
      rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                            RelativeLayout.LayoutParams.WRAP_CONTENT);
      rlp.addRule(RelativeLayout.ALIGN_LEFT, m_FlightNumberValue.getId());
      rlp.addRule(RelativeLayout.ALIGN_TOP , m_DeptGeoRefIdLabel.getId());
      m_FlightDataPageLayout.addView(m_DeptGeoRefIdValue, rlp);


      m_DeptIcaoValue = createFlightDatumTextView(); 
      rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                            RelativeLayout.LayoutParams.WRAP_CONTENT);
      rlp.addRule(RelativeLayout.ALIGN_LEFT, m_FlightNumberValue.getId());
      rlp.addRule(RelativeLayout.ALIGN_TOP , m_DeptIcaoLabel.getId());
      m_FlightDataPageLayout.addView(m_DeptIcaoValue, rlp);


      m_DeptIataValue = createFlightDatumTextView(); 
      rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                            RelativeLayout.LayoutParams.WRAP_CONTENT);
      rlp.addRule(RelativeLayout.ALIGN_LEFT, m_FlightNumberValue.getId());
      rlp.addRule(RelativeLayout.ALIGN_TOP , m_DeptIataLabel.getId());
      m_FlightDataPageLayout.addView(m_DeptIataValue, rlp);

  
      m_DeptLatitudeValue = createFlightDatumTextView(); 
      rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                            RelativeLayout.LayoutParams.WRAP_CONTENT);
      rlp.addRule(RelativeLayout.ALIGN_LEFT, m_FlightNumberValue.getId());
      rlp.addRule(RelativeLayout.ALIGN_TOP , m_DeptLatitudeLabel.getId());
      m_FlightDataPageLayout.addView(m_DeptLatitudeValue, rlp);
  
  
      m_DeptLongitudeValue = createFlightDatumTextView(); 
      rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                            RelativeLayout.LayoutParams.WRAP_CONTENT);
      rlp.addRule(RelativeLayout.ALIGN_LEFT, m_FlightNumberValue.getId());
      rlp.addRule(RelativeLayout.ALIGN_TOP , m_DeptLongitudeLabel.getId());
      m_FlightDataPageLayout.addView(m_DeptLongitudeValue, rlp);
  

      m_FlightPhaseValue = createFlightDatumTextView(); 
      rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                            RelativeLayout.LayoutParams.WRAP_CONTENT);
      rlp.addRule(RelativeLayout.ALIGN_LEFT, m_FlightNumberValue.getId());
      rlp.addRule(RelativeLayout.ALIGN_TOP , m_FlightPhaseLabel.getId());
      m_FlightDataPageLayout.addView(m_FlightPhaseValue, rlp);


      m_MiqatPhaseValue = createFlightDatumTextView(); 
      rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                            RelativeLayout.LayoutParams.WRAP_CONTENT);
      rlp.addRule(RelativeLayout.ALIGN_LEFT, m_FlightNumberValue.getId());
      rlp.addRule(RelativeLayout.ALIGN_TOP , m_MiqatPhaseLabel.getId());
      m_FlightDataPageLayout.addView(m_MiqatPhaseValue, rlp);

  
      m_AcarsPhaseValue = createFlightDatumTextView(); 
      rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                            RelativeLayout.LayoutParams.WRAP_CONTENT);
      rlp.addRule(RelativeLayout.ALIGN_LEFT, m_FlightNumberValue.getId());
      rlp.addRule(RelativeLayout.ALIGN_TOP , m_AcarsPhaseLabel.getId());
      m_FlightDataPageLayout.addView(m_AcarsPhaseValue, rlp);
  
  
      m_ProfileModeValue = createFlightDatumTextView(); 
      rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                            RelativeLayout.LayoutParams.WRAP_CONTENT);
      rlp.addRule(RelativeLayout.ALIGN_LEFT, m_FlightNumberValue.getId());
      rlp.addRule(RelativeLayout.ALIGN_TOP , m_ProfileModeLabel.getId());
      m_FlightDataPageLayout.addView(m_ProfileModeValue, rlp);


      m_EofValue = createFlightDatumTextView(); 
      rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                            RelativeLayout.LayoutParams.WRAP_CONTENT);
      rlp.addRule(RelativeLayout.ALIGN_LEFT, m_FlightNumberValue.getId());
      rlp.addRule(RelativeLayout.ALIGN_TOP , m_EofLabel.getId());
      m_FlightDataPageLayout.addView(m_EofValue, rlp);


      m_TSDValue = createFlightDatumTextView(); 
      rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                            RelativeLayout.LayoutParams.WRAP_CONTENT);
      rlp.addRule(RelativeLayout.ALIGN_LEFT, m_FlightNumberValue.getId());
      rlp.addRule(RelativeLayout.ALIGN_TOP , m_TSDLabel.getId());
      m_FlightDataPageLayout.addView(m_TSDValue, rlp);


      m_TTDValue = createFlightDatumTextView(); 
      rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                            RelativeLayout.LayoutParams.WRAP_CONTENT);
      rlp.addRule(RelativeLayout.ALIGN_LEFT, m_FlightNumberValue.getId());
      rlp.addRule(RelativeLayout.ALIGN_TOP , m_TTDLabel.getId());
      m_FlightDataPageLayout.addView(m_TTDValue, rlp);


      m_ETAValue = createFlightDatumTextView(); 
      rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                            RelativeLayout.LayoutParams.WRAP_CONTENT);
      rlp.addRule(RelativeLayout.ALIGN_LEFT, m_FlightNumberValue.getId());
      rlp.addRule(RelativeLayout.ALIGN_TOP , m_ETALabel.getId());
      m_FlightDataPageLayout.addView(m_ETAValue, rlp);


      m_UTCValue = createFlightDatumTextView(); 
      rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                            RelativeLayout.LayoutParams.WRAP_CONTENT);
      rlp.addRule(RelativeLayout.ALIGN_LEFT, m_FlightNumberValue.getId());
      rlp.addRule(RelativeLayout.ALIGN_TOP , m_UTCLabel.getId());
      m_FlightDataPageLayout.addView(m_UTCValue, rlp);


      m_LocalTimeAtPresentPositionValue = createFlightDatumTextView(); 
      rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                            RelativeLayout.LayoutParams.WRAP_CONTENT);
      rlp.addRule(RelativeLayout.ALIGN_LEFT, m_FlightNumberValue.getId());
      rlp.addRule(RelativeLayout.ALIGN_TOP , m_LocalTimeAtPresentPositionLabel.getId());
      m_FlightDataPageLayout.addView(m_LocalTimeAtPresentPositionValue, rlp);


      m_LocalTimeAtDeptValue = createFlightDatumTextView(); 
      rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                            RelativeLayout.LayoutParams.WRAP_CONTENT);
      rlp.addRule(RelativeLayout.ALIGN_LEFT, m_FlightNumberValue.getId());
      rlp.addRule(RelativeLayout.ALIGN_TOP , m_LocalTimeAtDeptLabel.getId());
      m_FlightDataPageLayout.addView(m_LocalTimeAtDeptValue, rlp);


      m_LocalTimeAtDestValue = createFlightDatumTextView(); 
      rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                            RelativeLayout.LayoutParams.WRAP_CONTENT);
      rlp.addRule(RelativeLayout.ALIGN_LEFT, m_FlightNumberValue.getId());
      rlp.addRule(RelativeLayout.ALIGN_TOP , m_LocalTimeAtDestLabel.getId());
      m_FlightDataPageLayout.addView(m_LocalTimeAtDestValue, rlp);


      // Last value cell; after it the layout switches from label and value pairs to the
      // three-column unit table.
      m_TracklinePointCountValue = createFlightDatumTextView(); 
      rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                            RelativeLayout.LayoutParams.WRAP_CONTENT);
      rlp.addRule(RelativeLayout.ALIGN_LEFT, m_FlightNumberValue.getId());
      rlp.addRule(RelativeLayout.ALIGN_TOP , m_TracklinePointCountLabel.getId());
      m_FlightDataPageLayout.addView(m_TracklinePointCountValue, rlp);


    //////////// Table
    m_NauticalLabel = createFlightDatumTextView(); 
    // The nautical header starts the table one row below the last label and at the value column's
    // x, so the nautical column lines up with the values above it.
    m_NauticalLabel.setText(R.string.fd_lblNautical);
    rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                          RelativeLayout.LayoutParams.WRAP_CONTENT);
    // Nautical, English and metric headers all align left to the first value cell; only their
    // margins separate them horizontally.
    rlp.addRule(RelativeLayout.ALIGN_LEFT, m_FlightNumberValue.getId());
    rlp.addRule(RelativeLayout.BELOW , m_TracklinePointCountLabel.getId());
    m_FlightDataPageLayout.addView(m_NauticalLabel, rlp);


    m_EnglishLabel = createFlightDatumTextView(); 
    m_EnglishLabel.setText(R.string.fd_lblEnglish);
    rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                          RelativeLayout.LayoutParams.WRAP_CONTENT);
    rlp.addRule(RelativeLayout.ALIGN_LEFT, m_FlightNumberValue.getId());
    rlp.addRule(RelativeLayout.ALIGN_TOP , m_NauticalLabel.getId());
    // With ALIGN_LEFT, RelativeLayout adds the view's left margin to the anchor's left edge, so
    // this header sits the English margin width to the right of the value column.
    rlp.setMargins(englishMarginBox.getWidth(), 0, 0, 0);
    m_FlightDataPageLayout.addView(m_EnglishLabel, rlp);


    m_MetricLabel = createFlightDatumTextView(); 
    m_MetricLabel.setText(R.string.fd_lblMetric);
    rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                          RelativeLayout.LayoutParams.WRAP_CONTENT);
    rlp.addRule(RelativeLayout.ALIGN_LEFT, m_FlightNumberValue.getId());
    rlp.addRule(RelativeLayout.ALIGN_TOP , m_NauticalLabel.getId());
    // The metric header uses the same anchor with its own margin, so the metric margin must be
    // larger than the English one for the metric column to sit to the right of the English column.
    rlp.setMargins(metricMarginBox.getWidth(), 0, 0, 0);
    m_FlightDataPageLayout.addView(m_MetricLabel, rlp);


    // Table rows go back to the label column and continue the same BELOW chain, starting under the
    // nautical header.
    m_GroundSpeedLabel = createFlightDatumTextView(); 
    m_GroundSpeedLabel.setText(R.string.fd_groundSpeed);
    rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                          RelativeLayout.LayoutParams.WRAP_CONTENT);
    rlp.addRule(RelativeLayout.ALIGN_LEFT, m_FlightNumberLabel.getId());
    // Anchoring the first row below the header row keeps the headers and the table rows from
    // overlapping.
    rlp.addRule(RelativeLayout.BELOW     , m_NauticalLabel.getId());
    m_FlightDataPageLayout.addView(m_GroundSpeedLabel, rlp);

    m_GroundSpeedN = createFlightDatumTextView(); 
    rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                          RelativeLayout.LayoutParams.WRAP_CONTENT);
    // Each N cell aligns left to the nautical header and top to its row label; the header thus
    // fixes the column and the label fixes the row.
    rlp.addRule(RelativeLayout.ALIGN_LEFT, m_NauticalLabel.getId());
    rlp.addRule(RelativeLayout.ALIGN_TOP , m_GroundSpeedLabel.getId());
    m_FlightDataPageLayout.addView(m_GroundSpeedN, rlp);

    m_GroundSpeedE = createFlightDatumTextView(); 
    rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                          RelativeLayout.LayoutParams.WRAP_CONTENT);
    // E cells align left to the English header and so inherit that header's margin offset without
    // margins of their own.
    rlp.addRule(RelativeLayout.ALIGN_LEFT, m_EnglishLabel.getId());
    rlp.addRule(RelativeLayout.ALIGN_TOP , m_GroundSpeedLabel.getId());
    m_FlightDataPageLayout.addView(m_GroundSpeedE, rlp);

    m_GroundSpeedM = createFlightDatumTextView(); 
    rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                          RelativeLayout.LayoutParams.WRAP_CONTENT);
    // M cells align left to the metric header, which places them at the metric margin offset.
    rlp.addRule(RelativeLayout.ALIGN_LEFT, m_MetricLabel.getId());
    rlp.addRule(RelativeLayout.ALIGN_TOP , m_GroundSpeedLabel.getId());
    m_FlightDataPageLayout.addView(m_GroundSpeedM, rlp);


    m_AirspeedLabel = createFlightDatumTextView(); 
    m_AirspeedLabel.setText(R.string.fd_trueAirSpeed);
    rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                          RelativeLayout.LayoutParams.WRAP_CONTENT);
    rlp.addRule(RelativeLayout.ALIGN_LEFT, m_FlightNumberLabel.getId());
    rlp.addRule(RelativeLayout.BELOW     , m_GroundSpeedLabel.getId());
    m_FlightDataPageLayout.addView(m_AirspeedLabel, rlp);

    m_AirspeedN = createFlightDatumTextView(); 
    rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                          RelativeLayout.LayoutParams.WRAP_CONTENT);
    rlp.addRule(RelativeLayout.ALIGN_LEFT, m_NauticalLabel.getId());
    rlp.addRule(RelativeLayout.ALIGN_TOP , m_AirspeedLabel.getId());
    m_FlightDataPageLayout.addView(m_AirspeedN, rlp);

    m_AirspeedE = createFlightDatumTextView(); 
    rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                          RelativeLayout.LayoutParams.WRAP_CONTENT);
    rlp.addRule(RelativeLayout.ALIGN_LEFT, m_EnglishLabel.getId());
    rlp.addRule(RelativeLayout.ALIGN_TOP , m_AirspeedLabel.getId());
    m_FlightDataPageLayout.addView(m_AirspeedE, rlp);

    m_AirspeedM = createFlightDatumTextView(); 
    rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                          RelativeLayout.LayoutParams.WRAP_CONTENT);
    rlp.addRule(RelativeLayout.ALIGN_LEFT, m_MetricLabel.getId());
    rlp.addRule(RelativeLayout.ALIGN_TOP , m_AirspeedLabel.getId());
    m_FlightDataPageLayout.addView(m_AirspeedM, rlp);



    m_WindSpeedLabel = createFlightDatumTextView(); 
    m_WindSpeedLabel.setText(R.string.fd_windSpeed);
    rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                          RelativeLayout.LayoutParams.WRAP_CONTENT);
    rlp.addRule(RelativeLayout.ALIGN_LEFT, m_FlightNumberLabel.getId());
    rlp.addRule(RelativeLayout.BELOW     , m_AirspeedLabel.getId());
    m_FlightDataPageLayout.addView(m_WindSpeedLabel, rlp);

    m_WindSpeedN = createFlightDatumTextView(); 
    rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                          RelativeLayout.LayoutParams.WRAP_CONTENT);
    rlp.addRule(RelativeLayout.ALIGN_LEFT, m_NauticalLabel.getId());
    rlp.addRule(RelativeLayout.ALIGN_TOP , m_WindSpeedLabel.getId());
    m_FlightDataPageLayout.addView(m_WindSpeedN, rlp);

    m_WindSpeedE = createFlightDatumTextView(); 
    rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                          RelativeLayout.LayoutParams.WRAP_CONTENT);
    rlp.addRule(RelativeLayout.ALIGN_LEFT, m_EnglishLabel.getId());
    rlp.addRule(RelativeLayout.ALIGN_TOP , m_WindSpeedLabel.getId());
    m_FlightDataPageLayout.addView(m_WindSpeedE, rlp);

    m_WindSpeedM = createFlightDatumTextView(); 
    rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                          RelativeLayout.LayoutParams.WRAP_CONTENT);
    rlp.addRule(RelativeLayout.ALIGN_LEFT, m_MetricLabel.getId());
    rlp.addRule(RelativeLayout.ALIGN_TOP , m_WindSpeedLabel.getId());
    m_FlightDataPageLayout.addView(m_WindSpeedM, rlp);


    m_HeadWindLabel = createFlightDatumTextView(); 
    m_HeadWindLabel.setText(R.string.fd_headWind);
    rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                          RelativeLayout.LayoutParams.WRAP_CONTENT);
    rlp.addRule(RelativeLayout.ALIGN_LEFT, m_FlightNumberLabel.getId());
    rlp.addRule(RelativeLayout.BELOW     , m_WindSpeedLabel.getId());
    m_FlightDataPageLayout.addView(m_HeadWindLabel, rlp);

    m_HeadWindN = createFlightDatumTextView(); 
    rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                          RelativeLayout.LayoutParams.WRAP_CONTENT);
    rlp.addRule(RelativeLayout.ALIGN_LEFT, m_NauticalLabel.getId());
    rlp.addRule(RelativeLayout.ALIGN_TOP , m_HeadWindLabel.getId());
    m_FlightDataPageLayout.addView(m_HeadWindN, rlp);

    m_HeadWindE = createFlightDatumTextView(); 
    rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                          RelativeLayout.LayoutParams.WRAP_CONTENT);
    rlp.addRule(RelativeLayout.ALIGN_LEFT, m_EnglishLabel.getId());
    rlp.addRule(RelativeLayout.ALIGN_TOP , m_HeadWindLabel.getId());
    m_FlightDataPageLayout.addView(m_HeadWindE, rlp);

    m_HeadWindM = createFlightDatumTextView(); 
    rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                          RelativeLayout.LayoutParams.WRAP_CONTENT);
    rlp.addRule(RelativeLayout.ALIGN_LEFT, m_MetricLabel.getId());
    rlp.addRule(RelativeLayout.ALIGN_TOP , m_HeadWindLabel.getId());
    m_FlightDataPageLayout.addView(m_HeadWindM, rlp);


    m_DistToDestLabel = createFlightDatumTextView(); 
    m_DistToDestLabel.setText(R.string.fd_distanceToDest);
    rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                          RelativeLayout.LayoutParams.WRAP_CONTENT);
    rlp.addRule(RelativeLayout.ALIGN_LEFT, m_FlightNumberLabel.getId());
    rlp.addRule(RelativeLayout.BELOW     , m_HeadWindLabel.getId());
    m_FlightDataPageLayout.addView(m_DistToDestLabel, rlp);


    m_DistToDestN = createFlightDatumTextView(); 
    rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                          RelativeLayout.LayoutParams.WRAP_CONTENT);
    rlp.addRule(RelativeLayout.ALIGN_LEFT, m_NauticalLabel.getId());
    rlp.addRule(RelativeLayout.ALIGN_TOP , m_DistToDestLabel.getId());
    m_FlightDataPageLayout.addView(m_DistToDestN, rlp);

    m_DistToDestE = createFlightDatumTextView(); 
    rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                          RelativeLayout.LayoutParams.WRAP_CONTENT);
    rlp.addRule(RelativeLayout.ALIGN_LEFT, m_EnglishLabel.getId());
    rlp.addRule(RelativeLayout.ALIGN_TOP , m_DistToDestLabel.getId());
    m_FlightDataPageLayout.addView(m_DistToDestE, rlp);

    m_DistToDestM = createFlightDatumTextView(); 
    rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                          RelativeLayout.LayoutParams.WRAP_CONTENT);
    rlp.addRule(RelativeLayout.ALIGN_LEFT, m_MetricLabel.getId());
    rlp.addRule(RelativeLayout.ALIGN_TOP , m_DistToDestLabel.getId());
    m_FlightDataPageLayout.addView(m_DistToDestM, rlp);


    m_DistFromDeptLabel = createFlightDatumTextView(); 
    m_DistFromDeptLabel.setText(R.string.fd_distanceFromDep);
    rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                          RelativeLayout.LayoutParams.WRAP_CONTENT);
    rlp.addRule(RelativeLayout.ALIGN_LEFT, m_FlightNumberLabel.getId());
    rlp.addRule(RelativeLayout.BELOW     , m_DistToDestLabel.getId());
    m_FlightDataPageLayout.addView(m_DistFromDeptLabel, rlp);


    m_DistFromDeptN = createFlightDatumTextView(); 
    rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                          RelativeLayout.LayoutParams.WRAP_CONTENT);
    rlp.addRule(RelativeLayout.ALIGN_LEFT, m_NauticalLabel.getId());
    rlp.addRule(RelativeLayout.ALIGN_TOP , m_DistFromDeptLabel.getId());
    m_FlightDataPageLayout.addView(m_DistFromDeptN, rlp);

    m_DistFromDeptE = createFlightDatumTextView(); 
    rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                          RelativeLayout.LayoutParams.WRAP_CONTENT);
    rlp.addRule(RelativeLayout.ALIGN_LEFT, m_EnglishLabel.getId());
    rlp.addRule(RelativeLayout.ALIGN_TOP , m_DistFromDeptLabel.getId());
    m_FlightDataPageLayout.addView(m_DistFromDeptE, rlp);

    m_DistFromDeptM = createFlightDatumTextView(); 
    rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                          RelativeLayout.LayoutParams.WRAP_CONTENT);
    rlp.addRule(RelativeLayout.ALIGN_LEFT, m_MetricLabel.getId());
    rlp.addRule(RelativeLayout.ALIGN_TOP , m_DistFromDeptLabel.getId());
    m_FlightDataPageLayout.addView(m_DistFromDeptM, rlp);


    m_DistTraveledLabel = createFlightDatumTextView(); 
    m_DistTraveledLabel.setText(R.string.fd_distanceTraveled);
    rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                          RelativeLayout.LayoutParams.WRAP_CONTENT);
    rlp.addRule(RelativeLayout.ALIGN_LEFT, m_FlightNumberLabel.getId());
    rlp.addRule(RelativeLayout.BELOW     , m_DistFromDeptLabel.getId());
    m_FlightDataPageLayout.addView(m_DistTraveledLabel, rlp);


    m_DistTraveledN = createFlightDatumTextView(); 
    rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                          RelativeLayout.LayoutParams.WRAP_CONTENT);
    rlp.addRule(RelativeLayout.ALIGN_LEFT, m_NauticalLabel.getId());
    rlp.addRule(RelativeLayout.ALIGN_TOP , m_DistTraveledLabel.getId());
    m_FlightDataPageLayout.addView(m_DistTraveledN, rlp);

    m_DistTraveledE = createFlightDatumTextView(); 
    rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                          RelativeLayout.LayoutParams.WRAP_CONTENT);
    rlp.addRule(RelativeLayout.ALIGN_LEFT, m_EnglishLabel.getId());
    rlp.addRule(RelativeLayout.ALIGN_TOP , m_DistTraveledLabel.getId());
    m_FlightDataPageLayout.addView(m_DistTraveledE, rlp);

    m_DistTraveledM = createFlightDatumTextView(); 
    rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                          RelativeLayout.LayoutParams.WRAP_CONTENT);
    rlp.addRule(RelativeLayout.ALIGN_LEFT, m_MetricLabel.getId());
    rlp.addRule(RelativeLayout.ALIGN_TOP , m_DistTraveledLabel.getId());
    m_FlightDataPageLayout.addView(m_DistTraveledM, rlp);


    m_FilteredAltitudeLabel = createFlightDatumTextView(); 
    m_FilteredAltitudeLabel.setText(R.string.fd_filteredAltitude);
    rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                          RelativeLayout.LayoutParams.WRAP_CONTENT);
    rlp.addRule(RelativeLayout.ALIGN_LEFT, m_FlightNumberLabel.getId());
    rlp.addRule(RelativeLayout.BELOW     , m_DistTraveledLabel.getId());
    m_FlightDataPageLayout.addView(m_FilteredAltitudeLabel, rlp);


    m_FilteredAltitudeN = createFlightDatumTextView(); 
    rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                          RelativeLayout.LayoutParams.WRAP_CONTENT);
    rlp.addRule(RelativeLayout.ALIGN_LEFT, m_NauticalLabel.getId());
    rlp.addRule(RelativeLayout.ALIGN_TOP , m_FilteredAltitudeLabel.getId());
    m_FlightDataPageLayout.addView(m_FilteredAltitudeN, rlp);

    m_FilteredAltitudeE = createFlightDatumTextView(); 
    rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                          RelativeLayout.LayoutParams.WRAP_CONTENT);
    rlp.addRule(RelativeLayout.ALIGN_LEFT, m_EnglishLabel.getId());
    rlp.addRule(RelativeLayout.ALIGN_TOP , m_FilteredAltitudeLabel.getId());
    m_FlightDataPageLayout.addView(m_FilteredAltitudeE, rlp);

    m_FilteredAltitudeM = createFlightDatumTextView(); 
    rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                          RelativeLayout.LayoutParams.WRAP_CONTENT);
    rlp.addRule(RelativeLayout.ALIGN_LEFT, m_MetricLabel.getId());
    rlp.addRule(RelativeLayout.ALIGN_TOP , m_FilteredAltitudeLabel.getId());
    m_FlightDataPageLayout.addView(m_FilteredAltitudeM, rlp);


    m_RawAltitudeLabel = createFlightDatumTextView(); 
    m_RawAltitudeLabel.setText(R.string.fd_rawAltitude);
    rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                          RelativeLayout.LayoutParams.WRAP_CONTENT);
    rlp.addRule(RelativeLayout.ALIGN_LEFT, m_FlightNumberLabel.getId());
    rlp.addRule(RelativeLayout.BELOW     , m_FilteredAltitudeLabel.getId());
    m_FlightDataPageLayout.addView(m_RawAltitudeLabel, rlp);


    m_RawAltitudeN = createFlightDatumTextView(); 
    rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                          RelativeLayout.LayoutParams.WRAP_CONTENT);
    rlp.addRule(RelativeLayout.ALIGN_LEFT, m_NauticalLabel.getId());
    rlp.addRule(RelativeLayout.ALIGN_TOP , m_RawAltitudeLabel.getId());
    m_FlightDataPageLayout.addView(m_RawAltitudeN, rlp);

    m_RawAltitudeE = createFlightDatumTextView(); 
    rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                          RelativeLayout.LayoutParams.WRAP_CONTENT);
    rlp.addRule(RelativeLayout.ALIGN_LEFT, m_EnglishLabel.getId());
    rlp.addRule(RelativeLayout.ALIGN_TOP , m_RawAltitudeLabel.getId());
    m_FlightDataPageLayout.addView(m_RawAltitudeE, rlp);

    m_RawAltitudeM = createFlightDatumTextView(); 
    rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                          RelativeLayout.LayoutParams.WRAP_CONTENT);
    rlp.addRule(RelativeLayout.ALIGN_LEFT, m_MetricLabel.getId());
    rlp.addRule(RelativeLayout.ALIGN_TOP , m_RawAltitudeLabel.getId());
    m_FlightDataPageLayout.addView(m_RawAltitudeM, rlp);


    m_VertSpeedLabel = createFlightDatumTextView(); 
    m_VertSpeedLabel.setText(R.string.fd_verticalSpeed);
    rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                          RelativeLayout.LayoutParams.WRAP_CONTENT);
    rlp.addRule(RelativeLayout.ALIGN_LEFT, m_FlightNumberLabel.getId());
    rlp.addRule(RelativeLayout.BELOW     , m_RawAltitudeLabel.getId());
    m_FlightDataPageLayout.addView(m_VertSpeedLabel, rlp);


    m_VertSpeedN = createFlightDatumTextView(); 
    rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                          RelativeLayout.LayoutParams.WRAP_CONTENT);
    rlp.addRule(RelativeLayout.ALIGN_LEFT, m_NauticalLabel.getId());
    rlp.addRule(RelativeLayout.ALIGN_TOP , m_VertSpeedLabel.getId());
    m_FlightDataPageLayout.addView(m_VertSpeedN, rlp);

    m_VertSpeedE = createFlightDatumTextView(); 
    rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                          RelativeLayout.LayoutParams.WRAP_CONTENT);
    rlp.addRule(RelativeLayout.ALIGN_LEFT, m_EnglishLabel.getId());
    rlp.addRule(RelativeLayout.ALIGN_TOP , m_VertSpeedLabel.getId());
    m_FlightDataPageLayout.addView(m_VertSpeedE, rlp);

    m_VertSpeedM = createFlightDatumTextView(); 
    rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                          RelativeLayout.LayoutParams.WRAP_CONTENT);
    rlp.addRule(RelativeLayout.ALIGN_LEFT, m_MetricLabel.getId());
    rlp.addRule(RelativeLayout.ALIGN_TOP , m_VertSpeedLabel.getId());
    m_FlightDataPageLayout.addView(m_VertSpeedM, rlp);


    m_OutsideAirTempLabel = createFlightDatumTextView(); 
    m_OutsideAirTempLabel.setText(R.string.fd_outsideTemp);
    rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                          RelativeLayout.LayoutParams.WRAP_CONTENT);
    rlp.addRule(RelativeLayout.ALIGN_LEFT, m_FlightNumberLabel.getId());
    rlp.addRule(RelativeLayout.BELOW     , m_VertSpeedLabel.getId());
    m_FlightDataPageLayout.addView(m_OutsideAirTempLabel, rlp);


    m_OutsideAirTempN = createFlightDatumTextView(); 
    rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                          RelativeLayout.LayoutParams.WRAP_CONTENT);
    rlp.addRule(RelativeLayout.ALIGN_LEFT, m_NauticalLabel.getId());
    rlp.addRule(RelativeLayout.ALIGN_TOP , m_OutsideAirTempLabel.getId());
    m_FlightDataPageLayout.addView(m_OutsideAirTempN, rlp);

    m_OutsideAirTempE = createFlightDatumTextView(); 
    rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                          RelativeLayout.LayoutParams.WRAP_CONTENT);
    rlp.addRule(RelativeLayout.ALIGN_LEFT, m_EnglishLabel.getId());
    rlp.addRule(RelativeLayout.ALIGN_TOP , m_OutsideAirTempLabel.getId());
    m_FlightDataPageLayout.addView(m_OutsideAirTempE, rlp);

    m_OutsideAirTempM = createFlightDatumTextView(); 
    rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                          RelativeLayout.LayoutParams.WRAP_CONTENT);
    rlp.addRule(RelativeLayout.ALIGN_LEFT, m_MetricLabel.getId());
    rlp.addRule(RelativeLayout.ALIGN_TOP , m_OutsideAirTempLabel.getId());
    m_FlightDataPageLayout.addView(m_OutsideAirTempM, rlp);


    // Set all values to zilch
    clearData();
  
  } // End createViews()


  //---------------------------------------------------------------------------
  public void 
  updateData()
  {
    // Rebuilds every value from one FlightData snapshot. Any exception thrown inside the try block
    // is caught and dropped, so the views already written in that pass keep their new text and the
    // rest keep the text from the previous pass.
    Log.v(TAG, "FlightDataLayout.updateData() TOP");

        // Reused scratch value for the three time readings, each handled in turn below.
        int       iValue = 0;
        FlightData fd    = null;


    try
    {
      // A new FlightData is created and updated on every call, so no flight state is kept between
      // refreshes except the text already shown in the views.
      fd = new FlightData();
      fd.update();
      // When the snapshot is not valid, the value column is blanked and the method returns early,
      // so none of the reads below run and the unit table keeps its last text.
      if(!fd.isValid())
      {
        clearData();
        return;
      } // End if(!fd.isValid())

      // compareTo returns 0 only for the empty string, which is shown as "[blank]"; any other
      // number, whitespace included, is wrapped in quotes, so a single space shows as a space
      // between two quote marks.
      if( 0 == fd.getFlightNumber().compareTo("") )
      {
        m_FlightNumberValue.setText("[blank]");
      }
      else
      {
        // The quotes make leading or trailing spaces in the flight number visible on the
        // diagnostic page.
        m_FlightNumberValue.setText("\"" + fd.getFlightNumber() + "\"");
      } // End if..else


      // Lat & Long are in decimal format; i.e. 23.1234567
      GeoPosition gpCrntPos = fd.getCurrentPosition();
      // "%3.8f" prints eight decimals; the width 3 is only a minimum, so for example 23.1234567
      // becomes "23.12345670" and -23.5 becomes "-23.50000000". Locale.US keeps the decimal point
      // a dot on every device locale.
      m_LatitudeValue .setText(
        String.format(Locale.US, "%3.8f", gpCrntPos.latitude()));
      m_LongitudeValue.setText(
        String.format(Locale.US, "%3.8f", gpCrntPos.longitude()));

      // Heading and wind angle are shown as whole numbers followed by a degree sign, for example
      // 270 as "270°", with no check against Integer.MAX_VALUE.
      m_HeadingValue.setText(
        String.format(Locale.US, "%d\u00B0", fd.getTrueHeading()));
      m_WindAngleValue.setText(
        String.format(Locale.US, "%d\u00B0", fd.getWindAngle()));


      // Mach is shown with three decimals, for example 0.82 as "0.820".
      m_MachValue.setText(
        String.format(Locale.US, "%1.3f", fd.getMach()));
      
      // validate() shows "[invalid]" when the value is Integer.MAX_VALUE,
      // i.e. broken sensor.
      validate(m_PitchValue, fd.getPitch(), "%d\u00B0");

      // Pitch and roll go through validate, so each shows "[invalid]" on its own when its reading
      // equals Integer.MAX_VALUE, and otherwise a whole number with a degree sign.
      validate(m_RollValue , fd.getRoll ()  , "%d\u00B0");




      // The five destination airport fields are handled as a group: all are formatted when the
      // AirportInfo is valid, or all show "[invalid]" when it is not.
      AirportInfo dest = fd.getDestinationInfo();
      if( dest.isValid() )
      {
        m_DestGeoRefIdValue.setText(
          String.format(Locale.US, "%d", dest.getGeoRefId()));
        m_DestIcaoValue.setText(dest.getICAO());
        m_DestIataValue.setText(dest.getIATA());

        // Lat & Long are in decimal format; i.e. 23.1234567
        gpCrntPos = dest.getPosition();
        m_DestLatitudeValue .setText(
          String.format(Locale.US, "%3.8f", gpCrntPos.latitude()));
        m_DestLongitudeValue.setText(
          String.format(Locale.US, "%3.8f", gpCrntPos.longitude()));
      } // End if( dest.isValid() )
      else
      {
        // Latitude and longitude are marked invalid too, since they come from the same AirportInfo
        // whose validity failed.
        m_DestGeoRefIdValue .setText("[invalid]");
        m_DestIcaoValue     .setText("[invalid]");
        m_DestIataValue     .setText("[invalid]");
        m_DestLatitudeValue .setText("[invalid]");
        m_DestLongitudeValue.setText("[invalid]");
      } // End if( dest.isValid() )else

      // Direction to the destination is outside the validity branch, so it is written even when
      // the destination airport info is invalid.
      m_DestDirectionValue.setText(
        String.format(Locale.US, "%d\u00B0",
                      fd.getDirectionToDestination()));



      // The departure block follows the same all-or-nothing rule as the destination block, using
      // the departure AirportInfo.
      AirportInfo dept = fd.getDepartureInfo();
      if( dept.isValid() )
      {
        m_DeptGeoRefIdValue.setText(
          String.format(Locale.US, "%d", dept.getGeoRefId()));

        m_DeptIcaoValue.setText(dept.getICAO());
        m_DeptIataValue.setText(dept.getIATA());

        gpCrntPos = dept.getPosition();
        m_DeptLatitudeValue .setText(
          String.format(Locale.US, "%3.8f", gpCrntPos.latitude()));
        m_DeptLongitudeValue.setText(
          String.format(Locale.US, "%3.8f", gpCrntPos.longitude()));
      } // End if( dept.isValid() )
      else
      {
        m_DeptGeoRefIdValue .setText("[invalid]");
        m_DeptIcaoValue     .setText("[invalid]");
        m_DeptIataValue     .setText("[invalid]");
        m_DeptLatitudeValue .setText("[invalid]");
        m_DeptLongitudeValue.setText("[invalid]");
      } // End if( dept.isValid() )else



      // Phase IDs are turned into names by the lookup methods at the end of the class; an unknown
      // ID shows "Undefined" and does not throw.
      m_FlightPhaseValue.setText(
        getFlightPhaseString(fd.getFlightPhaseId()));
      m_MiqatPhaseValue.setText(
        getMiqatPhaseString(fd.getMiqatPhaseId()));
      // ACARS phase and profile mode have no name lookup here and are shown as plain integers.
      m_AcarsPhaseValue.setText(
        String.format(Locale.US, "%d", fd.getAcarsPhaseId()));
      m_ProfileModeValue.setText(
        String.format(Locale.US, "%d", fd.getProfileModeId()));

      // use String.valueOf() instead of String.format()
      m_EofValue.setText(String.valueOf(fd.isEndOfFlight()));


      // Time Since Departure; 
      // Integer.MAX_VALUE represents INVALID
      iValue = fd.getTimeSinceDeparture();
      // Integer.MAX_VALUE marks an invalid time since departure, as in validate, but this reading
      // needs a special check because it is shown as two fields and not with a single format.
      if(iValue == Integer.MAX_VALUE)
      {
        m_TSDValue.setText("[invalid]");
      }
      else
      {
        // The value is split into iValue / 60 and iValue % 60, each padded to two digits; for
        // example 135 gives 2 and 15, shown as "02:15", and 6000 gives "100:00" because %02d is a
        // minimum width only.
        m_TSDValue.setText(
          String.format(
            Locale.US,
            "%02d:%02d", 
            iValue / 60, 
            iValue % 60
          ) // End String.format(...)
        ); // End m_TSDValue.setText(...)
      } // End if(iValue == Integer.MAX_VALUE)else


      // Time to Destination
      if(true)
      {
        // Time to destination uses the same split into /60 and %60 as time since departure, but
        // has no check for Integer.MAX_VALUE before formatting.
        iValue = fd.getTimeToDestination();
        m_TTDValue.setText(
          String.format(
            Locale.US,
            "%02d:%02d", 
            iValue / 60, 
            iValue % 60
          ) // End String.format(...)
        ); // End m_TTDValue.setText(...)
      } // End if(true)


      // Estimated Time of Arrival
      if(true)
      {
        // Estimated time of arrival is formatted with the same two-field split and also has no
        // invalid check.
        iValue = fd.getEstimatedTimeOfArrival();
        m_ETAValue.setText(
          String.format(
            Locale.US,
            "%02d:%02d", 
            iValue / 60, 
            iValue % 60
          ) // End String.format(...)
        ); // End .setText(...)
      } // if(true)

      // Current Date & Time; null when the date or the time is invalid
      Calendar cal = fd.getDateTime();
      // A null Calendar stands for an invalid date or time, so the check must come before any
      // cal.get call.
      if(cal == null)
      {
        m_UTCValue.setText("[invalid]");
      }
      else
      {
        // The text is day/month/year followed by the 24-hour time; Calendar.MONTH is zero-based,
        // so index 2 shows as "03". "%4d" pads the year to four characters with spaces, not zeros.
        m_UTCValue.setText(
          String.format(
            Locale.US,
            "%02d/%02d/%4d, %02d:%02d:%02d", 
            cal.get(Calendar.DAY_OF_MONTH),
            cal.get(Calendar.MONTH) + 1,
            cal.get(Calendar.YEAR),
            cal.get(Calendar.HOUR_OF_DAY),
            cal.get(Calendar.MINUTE),
            cal.get(Calendar.SECOND)
          ) // End String.format(...)
        ); // End .setText(...)
      } // End if(cal == null)else


      if(true)
      {
        // Each reading is requested once per unit type, and FlightData does the unit conversion;
        // ground speed, wind speed, air speed and head wind are printed as integers with no
        // invalid check.
        m_GroundSpeedN.setText(
          String.format(Locale.US, "%d", fd.getGroundSpeed(UnitType.NAUTICAL)));
        m_GroundSpeedE.setText(
          String.format(Locale.US, "%d", fd.getGroundSpeed(UnitType.ENGLISH)));
        m_GroundSpeedM.setText(
          String.format(Locale.US, "%d", fd.getGroundSpeed(UnitType.METRIC)));

        m_WindSpeedN.setText(
          String.format(Locale.US, "%d", fd.getWindSpeed(UnitType.NAUTICAL)));
        m_WindSpeedE.setText(
          String.format(Locale.US, "%d", fd.getWindSpeed(UnitType.ENGLISH)));
        m_WindSpeedM.setText(
          String.format(Locale.US, "%d", fd.getWindSpeed(UnitType.METRIC)));

        m_AirspeedN.setText(
          String.format(Locale.US, "%d", fd.getTrueAirSpeed(UnitType.NAUTICAL)));
        m_AirspeedE.setText(
          String.format(Locale.US, "%d", fd.getTrueAirSpeed(UnitType.ENGLISH)));
        m_AirspeedM.setText(
          String.format(Locale.US, "%d", fd.getTrueAirSpeed(UnitType.METRIC)));

        m_HeadWindN.setText(
          String.format(Locale.US, "%d", fd.getHeadWind(UnitType.NAUTICAL)));
        m_HeadWindE.setText(
          String.format(Locale.US, "%d", fd.getHeadWind(UnitType.ENGLISH)));
        m_HeadWindM.setText(
          String.format(Locale.US, "%d", fd.getHeadWind(UnitType.METRIC)));

        // Distances go through validate, so each unit is checked on its own and one column can
        // read "[invalid]" while the others show numbers.
        validate(m_DistToDestN, fd.getDistanceToDestination(UnitType.NAUTICAL), "%d");

        validate(m_DistToDestE, fd.getDistanceToDestination(UnitType.ENGLISH)    , "%d");
        validate(m_DistToDestM, fd.getDistanceToDestination(UnitType.METRIC)    , "%d");

        validate(m_DistFromDeptN, fd.getDistanceFromDeparture(UnitType.NAUTICAL), "%d");
        validate(m_DistFromDeptE, fd.getDistanceFromDeparture(UnitType.ENGLISH), "%d");
        validate(m_DistFromDeptM, fd.getDistanceFromDeparture(UnitType.METRIC), "%d");

        validate(m_DistTraveledN, fd.getDistanceTraveled(UnitType.NAUTICAL), "%d");
        validate(m_DistTraveledE, fd.getDistanceTraveled(UnitType.ENGLISH), "%d");
        validate(m_DistTraveledM, fd.getDistanceTraveled(UnitType.METRIC), "%d");

        // Filtered altitude is printed per unit as a plain integer, with no Integer.MAX_VALUE
        // check.
        m_FilteredAltitudeN.setText(
          String.format(Locale.US, "%d", fd.getAltitude(UnitType.NAUTICAL)));
        m_FilteredAltitudeE.setText(
          String.format(Locale.US, "%d", fd.getAltitude(UnitType.ENGLISH)));
        m_FilteredAltitudeM.setText(
          String.format(Locale.US, "%d", fd.getAltitude(UnitType.METRIC)));

        // Raw altitude uses the same three unit calls and formatting as the filtered altitude row
        // above it.
        m_RawAltitudeN.setText(
          String.format(Locale.US, "%d", fd.getRawAltitude(UnitType.NAUTICAL)));
        m_RawAltitudeE.setText(
          String.format(Locale.US, "%d", fd.getRawAltitude(UnitType.ENGLISH)));
        m_RawAltitudeM.setText(
          String.format(Locale.US, "%d", fd.getRawAltitude(UnitType.METRIC)));

        // Vertical speed is printed per unit as a plain integer.
        m_VertSpeedN.setText(
          String.format(Locale.US, "%d", fd.getVerticalSpeed(UnitType.NAUTICAL)));
        m_VertSpeedE.setText(
          String.format(Locale.US, "%d", fd.getVerticalSpeed(UnitType.ENGLISH)));
        m_VertSpeedM.setText(
          String.format(Locale.US, "%d", fd.getVerticalSpeed(UnitType.METRIC)));



        // Explicitly show one decimal place
        m_OutsideAirTempE.setText(
          String.format(
            Locale.US, 
            "%.1f\u00B0F", 
            fd.getOutsideAirTemperature(UnitType.ENGLISH)
          )
        );
        // Temperatures keep one decimal and a unit suffix, for example -56.5 in metric shows as
        // "-56.5°C"; the nautical cell of this row is not written here.
        m_OutsideAirTempM.setText(
          String.format(
            Locale.US, 
            "%.1f\u00B0C", 
            fd.getOutsideAirTemperature(UnitType.METRIC)
          )
        );
      } // End if(true)
    } // End try
    catch(Exception e)
    {
    } // End catch()
  } // End public void updateData()




  //---------------------------------------------------------------------------
  public void
  resume()
  {
    // Starts the refresh loop; calling it again while the loop is already running does nothing
    // because the handler field is then non-null.
    Log.i("FlightData", "resume() called");

    // The null check keeps each resume from posting a second copy of updateDataTask, which would
    // double the refresh rate.
    if(null == fdUpdateHandler)
    {
      // Handler() binds to the Looper of the calling thread, so resume must be called on a thread
      // that has a Looper, normally the UI thread; updateData writes to TextViews and must run on
      // that thread.
      fdUpdateHandler = new Handler();
      fdUpdateHandler.removeCallbacksAndMessages(null);
      // The first refresh is posted right away instead of waiting one second, so the page fills as
      // soon as it is resumed.
      fdUpdateHandler.post(updateDataTask);
    } // End if(null == fdUpdateHandler)
    return;
  } // End public void resume()




  //---------------------------------------------------------------------------
  // Refreshes the displayed data once per second while resumed
  private Runnable updateDataTask = new Runnable() 
  {
    // Each run refreshes the page once and then reschedules itself, so the loop keeps going until
    // pause removes the pending post.
    @Override
    public void 
    run()
    {
      // The timestamp is taken in device local time and only feeds the debug log line that traces
      // refresh timing.
      Date               now = new Date();
      SimpleDateFormat sdfLT = new SimpleDateFormat(
        "HH:mm:ss.SSS", Locale.US
      ); // End SimpleDateFormat(...)

      Log.d(
        "FlightData", 
        String.format(
          Locale.US,
          "updateData() called at %s",
          sdfLT.format(now)
        ) // End .format(...)
      ); // End Log.d(...)


      // The refresh runs before the repost, so the interval between refreshes is one second plus
      // however long updateData takes.
      updateData();


      // Reposting this same Runnable with a 1000 ms delay keeps exactly one pending task per loop;
      // the field is non-null here because pause removes pending tasks before clearing it, and
      // both run on the handler's thread.
      fdUpdateHandler.postDelayed(
        this,
        1000
      ); // End fdUpdateHandler.postDelayed(...)
    } // End public void run()
  }; // End updateDataTask()


  //---------------------------------------------------------------------------
  public void 
  pause()
  {
    // Stops the refresh loop; calling it when no loop is running does nothing.
    Log.i("FlightData", "pause() called");

    // Removes pending code which has yet to be executed in the updateDataTask
    if(fdUpdateHandler != null)
    {
      // Passing null removes every pending callback and message of this handler, which drops the
      // scheduled updateDataTask.
      fdUpdateHandler.removeCallbacksAndMessages(null);
      // Clearing the field is what lets a later resume create a new handler and start the loop
      // again.
      fdUpdateHandler = null;

    } // End if(fdUpdateHandler != null)
    
    return;
  } // End public void pause()


  //---------------------------------------------------------------------------
  private void
  clearData()
  {
    // Blanks every cell of the value column, from flight number through trackline count; the unit
    // table cells under the nautical, English and metric headers are not touched here.
    m_FlightNumberValue.setText("");
    m_LatitudeValue    .setText("");
    m_LongitudeValue   .setText("");
    m_HeadingValue     .setText("");
    m_WindAngleValue   .setText("");
    m_MachValue        .setText("");
    m_PitchValue       .setText("");
    m_RollValue        .setText("");

    // Destination and departure cells are blanked along with the rest, so no airport data from an
    // earlier valid snapshot stays on screen.
    m_DestGeoRefIdValue .setText("");
    m_DestIcaoValue     .setText("");
    m_DestIataValue     .setText("");
    m_DestLatitudeValue .setText("");
    m_DestLongitudeValue.setText("");
    m_DestDirectionValue.setText("");

    m_DeptGeoRefIdValue.setText("");
    m_DeptIcaoValue    .setText("");
    m_DeptIataValue    .setText("");
    m_DeptLatitudeValue.setText("");
    m_DeptLongitudeValue.setText("");

    m_FlightPhaseValue.setText("");
    m_MiqatPhaseValue .setText("");
    m_AcarsPhaseValue .setText("");
    m_ProfileModeValue.setText("");
    m_EofValue        .setText("");

    m_TSDValue        .setText("");
    m_TTDValue        .setText("");
    m_ETAValue        .setText("");
    m_UTCValue        .setText("");
    m_LocalTimeAtPresentPositionValue.setText("");
    m_LocalTimeAtDeptValue            .setText("");
    m_LocalTimeAtDestValue            .setText("");
    m_TracklinePointCountValue        .setText("");

  } // End private void clearData()


  //---------------------------------------------------------------------------
  private boolean
  validate(
    TextView     view        ,
    int          val         ,
    String       strFormat
  )
  {
    // Writes either the formatted value or "[invalid]" into the view and returns true only when a
    // number was written. Integer.MAX_VALUE is the one sentinel checked; any other int, negative
    // values included, is formatted with strFormat.
    boolean bRval = false;

    // An exact match is required, so a reading of Integer.MAX_VALUE - 1 is still printed as a
    // number.
    if( val == Integer.MAX_VALUE )
    {
      view.setText("[invalid]");
    }
    else
    {
      // strFormat must hold exactly one integer conversion such as "%d" or "%d°", since it
      // receives a single int argument.
      view.setText(String.format(Locale.US, strFormat, val));
      bRval = true;
    } // End if..else

    return bRval;
  } // End private boolean validate(...)


  //---------------------------------------------------------------------------
  private
  String
  getFlightPhaseString(int i)
  {
    // Maps flight phase IDs 1 to 9 to display names; 0, negative numbers and anything above 9 fall
    // to "Undefined".
    switch(i)
    {
      case 1:
        return "Pre-flight";
      case 2:
        return "TaxiOut"   ;
      case 3:
        return "ClimbOut"  ;
      case 4:
        return "Ascent"    ;
      case 5:
        return "Cruise"    ;
      case 6:
        return "Descent"   ;
      case 7:
        return "Approach"  ;
      case 8:
        return "TaxiIn"    ;
      case 9:
        return "Post-flight";

      // The default case covers every unlisted ID, so the method always returns a non-null string.
      default:
        return "Undefined";
    } // End switch(i)
  } // End getFlightPhaseString(int i)


  //---------------------------------------------------------------------------
  private String getMiqatPhaseString(int i)
  {
    // Maps miqat phase IDs 1 to 4 to display names; any other value, 0 included, becomes
    // "Undefined".
    switch(i)
    {
      case 1:
        return "Disabled" ;
      case 2:
        return "Working"  ;
      case 3:
        return "Countdown";
      case 4:
        return "Welcome"  ;

      // As in the flight phase lookup, the default keeps the result non-null for any ID outside 1
      // to 4.
      default:
        return "Undefined";
    } // End switch(i)
  } // End getMiqatPhaseString(int i)
} // End public class FlightDataLayout extends RelativeLayout
