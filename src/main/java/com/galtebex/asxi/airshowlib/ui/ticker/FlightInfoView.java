/*
 * Builds the flight information strip: a black, clickable layout with a centred white text line,
 * an aircraft icon beside it, and a progress bar with an indicator overlay placed below the icon.
 * The constructor has to add the text view first, because the icon is positioned against its id.
 * The icon has to come before the progress images, because they are placed below the icon's id.
 * Callers then set text through setDisplayString or setDisplayStringAsHtml and call updateProgress
 * with flight data to stretch the indicator. Tapping the strip switches StateEngine to the
 * interactive info page.
 */
package com.galtebex.asxi.airshowlib.ui.ticker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtebex.asxi.airshowlib.MainApp;
import com.galtebex.asxi.airshowlib.MainInitializer;
import com.galtebex.asxi.airshowlib.NativeInterface;
import com.galtebex.asxi.airshowlib.fd.FlightData;
import com.galtebex.asxi.airshowlib.ui.Rectangle;
import com.galtebex.asxi.airshowlib.ui.Utilities;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener;
import com.galtebex.asxi.airshowlib.ui.states.StateEngine;
import com.galtebex.asxi.airshowlib.util.CssParser;
import com.galtebex.asxi.airshowlib.util.LanguageUtilities;
import com.galtebex.asxi.airshowlib.util.Log;

public class FlightInfoView extends RelativeLayout 
{
    private final String TAG = "FlightInfoView";

    private TextView textview            = null;
    private final ImageView imgview;

    private ImageView iv_progressBar;
    private ImageView iv_progressIndicator;
    private Rectangle rectProgress;

    /**
     * Static, so each constructor call overwrites it, and every instance reads fonts and boxes
     * from the parser passed to the most recently built view.
     */
    private static CssParser m_CssParser;

    /**
     * Read during field initialization, which runs before the constructor body, so addImageView
     * already sees it when choosing which side of the text the icon goes on.
     */
    public  boolean isRightToLeft       = LanguageUtilities.isRightToLeft();
    
    private int nLastAircraftX          = -1;

    public FlightInfoView(Context context, CssParser cssParser)
    {
        super(context);

        m_CssParser = cssParser;

        this.setBackgroundColor(Color.BLACK); // Set background color to black rather than default.

        // Makes this layout fill its parent; the same variable is then reused for the text view's
        // own wrap-content parameters.
        LayoutParams textviewlayoutparams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        setLayoutParams(textviewlayoutparams);

        // Add textview (centered).
        this.textview = Utilities.createTextView(context, "", m_CssParser.getFontInfo(LanguageUtilities.getLanguageTwoLett(), "label"));
        textviewlayoutparams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textviewlayoutparams.addRule(CENTER_HORIZONTAL);
        textviewlayoutparams.addRule(CENTER_VERTICAL);
        this.textview.setLayoutParams(textviewlayoutparams);
        this.textview.setTextColor(Color.WHITE);
        this.textview.setId(View.generateViewId());
        this.addView(this.textview);

        // Add ImageView.
        imgview = new ImageView(getContext());
        // Order matters: addImageView gives the icon its generated id, and addProgressBar reads
        // that id for its BELOW rules.
        this.addImageView();
        this.addProgressBar();

        this.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view)
            {
                    // Any tap on the strip switches to the info page scene in interactive mode.
                    StateEngine.setPerspective(StateChangeListener.Scenes.InfoPage, StateChangeListener.ViewModes.Interactive);
            }
        });
    }

    private void addProgressBar()
    {
        // The box's x, y, width and height are used as the left, top, right and bottom margins of
        // both progress images.
        Rectangle rectMargins = m_CssParser.getBoxInfo(LanguageUtilities.getLanguageTwoLett(), "progress_bar_margin");
        
        RelativeLayout.LayoutParams rllp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        rllp.addRule(ALIGN_PARENT_START);
        rllp.addRule(BELOW, imgview.getId());

        if(rectMargins != null)
            rllp.setMargins(rectMargins.getX(), rectMargins.getY(), rectMargins.getWidth(), rectMargins.getHeight());
        else
            Log.d(TAG, "progress_bar_margin CSS element is missing");

        String pbresource = NativeInterface.getResource("/asxic/images/flight_info/" + "flight_progress_bar.png", true);

        rectProgress = m_CssParser.getBoxInfo(LanguageUtilities.getLanguageTwoLett(), "progress_bar");
        // Without the progress_bar box the method returns before either progress image is created,
        // so rectProgress and both progress image fields stay null.
        if(rectProgress == null)
        {
            Log.d(TAG, "progress_bar CSS element is missing");
            return;
        }

        iv_progressBar = Utilities.createImageView(getContext(), pbresource, rectProgress);
        iv_progressBar.setLayoutParams(rllp);

        // When either global scale factor differs from 1, the image matrix stretches the bitmap by
        // those factors (for example 1.5 wide and 1.25 high); otherwise the bitmap is drawn
        // unscaled and centred.
        if(MainInitializer.getWidthScale() != 1.0f || MainInitializer.getHeightScale() != 1.0f)
        {
            Matrix m = iv_progressBar.getImageMatrix();
            m.setScale(MainInitializer.getWidthScale(), MainInitializer.getHeightScale());
            iv_progressBar.setImageMatrix(m);
            iv_progressBar.setScaleType(ImageView.ScaleType.MATRIX);
        }
        else
        {
            iv_progressBar.setScaleType(ImageView.ScaleType.CENTER);
        }

        addView(iv_progressBar);

        // Fresh parameters with the same rules and margins, so the indicator sits at the same spot
        // as the bar; being added after it, the indicator is drawn on top.
        rllp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        rllp.addRule(RelativeLayout.BELOW, imgview.getId());
        rllp.addRule(ALIGN_PARENT_START);

        if(rectMargins != null)
            rllp.setMargins(rectMargins.getX(), rectMargins.getY(), rectMargins.getWidth(), rectMargins.getHeight());

        // set progress indicator.
        pbresource = NativeInterface.getResource("/asxic/images/flight_info/" + "flight_progress_indicator.png", true);

        // The indicator starts at zero width; updateProgress later sets its width as a share of
        // the bar's width.
        Rectangle rectTmp = new Rectangle(rectProgress.getX(), rectProgress.getY(), 0, rectProgress.getHeight());
        iv_progressIndicator = Utilities.createImageView(getContext(), pbresource, rectTmp);
        iv_progressIndicator.setLayoutParams(rllp);

        if(MainInitializer.getWidthScale() != 1.0f || MainInitializer.getHeightScale() != 1.0f)
        {
            Matrix m = iv_progressIndicator.getImageMatrix();
            m.setScale(MainInitializer.getWidthScale(), MainInitializer.getHeightScale());
            iv_progressIndicator.setImageMatrix(m);
            iv_progressIndicator.setScaleType(ImageView.ScaleType.MATRIX);
        }
        else
        {
            iv_progressIndicator.setScaleType(ImageView.ScaleType.CENTER);
        }

        addView(iv_progressIndicator);
    }

    private void addImageView()
    {
        LayoutParams imgviewlayoutparams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        imgviewlayoutparams.addRule(CENTER_HORIZONTAL);
        imgviewlayoutparams.addRule(CENTER_VERTICAL);
        // In right-to-left languages the icon goes after the text, otherwise before it, both
        // relative to the text view's id set in the constructor.
        imgviewlayoutparams.addRule(isRightToLeft ? END_OF : START_OF, this.textview.getId());
        this.imgview.setLayoutParams(imgviewlayoutparams);
        this.imgview.setId(View.generateViewId());
        // When the flight_info_icon box is missing, the icon keeps wrap-content sizing.
        Rectangle imgvieworect = m_CssParser.getBoxInfo(LanguageUtilities.getLanguageTwoLett(), "flight_info_icon");
        if(imgvieworect != null)
        {
            this.imgview.getLayoutParams().width = imgvieworect.getWidth();
            this.imgview.getLayoutParams().height = imgvieworect.getHeight();
        }
        else
        {
            Log.d(TAG, "flight_info_icon css element is missing.");
        }

        addView(this.imgview);

        // Set picture
        String fileName = String.format("/asxic/%s/images/airplane_arrival_icon.png", MainApp.getResolutionString());
        String fileUriStr = NativeInterface.getResource(fileName, true);
        this.imgview.setImageURI(Uri.parse(fileUriStr));
        this.imgview.setScaleType(ImageView.ScaleType.FIT_XY);
    }
    
    public void setDisplayStringAsHtml(String def)
    {
        // Html.fromHtml turns tags such as B into styled spans before the text is shown.
        textview.setText(Html.fromHtml(def));
    }

    public void updateProgress(FlightData flightInfo)
    {
        int timeDepartOrigin = flightInfo.getTimeSinceDeparture();
        int timeUntilArrival = flightInfo.getTimeToDestination();
        int totalFlightTime = timeDepartOrigin + timeUntilArrival;

        // Fraction of the trip already flown, for example 30 minutes since departure and 90 to go
        // gives 30 / 120 = 0.25. At or below 0.01 it is raised to 0.01, so the indicator never
        // collapses to nothing.
        float itemWidth = (float) timeDepartOrigin / totalFlightTime;
        if(itemWidth <= .01)
            itemWidth = .01f;

        // Scales the fraction to pixels; with a progress box 400 wide, 0.25 becomes 100 and the
        // 0.01 floor becomes 4.
        itemWidth *= rectProgress.getWidth();
        int indicatorWidth = (int) itemWidth;

        // Requests a layout pass only when the indicator's end position differs from the stored
        // one.
        if(rectProgress.getX() + indicatorWidth != nLastAircraftX)
        {
            iv_progressIndicator.getLayoutParams().width = indicatorWidth;
            iv_progressIndicator.requestLayout();
        }
    }

    public void setDisplayString(String format, String time)
    {
        // Every "(TIME)" marker is replaced by the bold time, so "Arrives in (TIME)" with "2:15"
        // becomes "Arrives in <B>2:15</B>".
        String s = format.replace("(TIME)","<B>" + time + "</B>");
        setDisplayStringAsHtml(s);
    }
}
