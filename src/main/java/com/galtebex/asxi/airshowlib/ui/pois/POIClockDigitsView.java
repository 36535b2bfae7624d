/*
 * Builds and updates a clock face of separate text views for two hour digits, a colon, two minute
 * digits and an AM/PM marker, all sized and placed from CSS boxes looked up for the current
 * two-letter language. The constructor reads the boxes once, shifts the clock up so the configured
 * Y becomes the digit baseline, and adds the views. updateTime splits a "HH:MM" string into four
 * digits and rewrites only the views whose digit, the 12/24-hour mode or the AM/PM text changed.
 * setRightToLeft repacks the views behind the AM/PM marker and can put them back at their CSS
 * offsets; the first onLayout applies the language's direction once.
 */
package com.galtebex.asxi.airshowlib.ui.pois;

import android.content.Context;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtebex.asxi.airshowlib.ui.FontRecordInfo;
import com.galtebex.asxi.airshowlib.ui.Rectangle;
import com.galtebex.asxi.airshowlib.ui.Utilities;
import com.galtebex.asxi.airshowlib.ui.states.StateEngine;
import com.galtebex.asxi.airshowlib.util.CssParser;
import com.galtebex.asxi.airshowlib.util.LanguageUtilities;
import com.galtebex.asxi.airshowlib.util.Log;

public class POIClockDigitsView extends RelativeLayout{

	private final static String TAG = "POIClockDigitsView";
	/**
	 * Last digits drawn, starting at -1 so the first updateTime always writes all four (a parsed
	 * digit is never -1 from a "HH:MM" string).
	 */
	private int nHrDigit1 = -1;
	private int nHrDigit2 = -1;
	private int nMinDigit1 = -1;
	private int nMinDigit2 = -1;
	private String sLastAMPM = "";
	
	boolean bIsRightToLeft = false;
	boolean bIs24Hr = false;
	boolean bNoLayoutYet = true;
	boolean bFirstTime = true;
	boolean bUpdating = false;
	
	private Rectangle rectClock = null;
	private Rectangle rectDigit = null;
	private Rectangle rectColon = null;
	private Rectangle rectAMPM = null;
    private static int XOFF_HR_1 = 0;
    private static int XOFF_HR_2 = 1;
    private static int XOFF_MIN_1 = 2;
    private static int XOFF_MIN_2 = 3;
    private static int XOFF_COUNT = 4;
    /**
     * Left offsets of the four digit views from their CSS boxes, indexed by the XOFF_ constants;
     * setRightToLeft uses them to restore the LTR layout.
     */
    private int[] nXOffsets = null;
	private FontRecordInfo fInfoDigits = null;
	private FontRecordInfo fInfoAMPM = null;

	private TextView tvHourDigit1;
	private TextView tvHourDigit2;
	private TextView tvColon;
	private TextView tvMinuteDigit1;
	private TextView tvMinuteDigit2;
	private TextView tvAMPM;

	public POIClockDigitsView(Context context, CssParser parser) {
        super(context);
    	// Counts which block was reached so the catch can log where construction failed.
    	int blk = 1;
        try {
        	// Get the clock settings
    		boolean bFirstInit = false;
    		if (rectClock == null) {
                nXOffsets = new int[XOFF_COUNT];
    			String sLang = LanguageUtilities.getLanguageTwoLett();				
    			rectClock = new Rectangle(parser.getBoxInfo(sLang, "POIClockView"));
    			fInfoDigits = parser.getFontInfo(sLang, "POIClockView");
    			fInfoAMPM = parser.getFontInfo(sLang, "POIClockAMPM");
    			rectColon = new Rectangle(parser.getBoxInfo(sLang, "POIClockColon"));
    			rectAMPM = new Rectangle(parser.getBoxInfo(sLang, "POIClockAMPM"));
    			// One rectangle is shared by all four digits: each setX below must come before the
    			// createTextView it is meant for.
    			rectDigit = new Rectangle(parser.getBoxInfo(sLang, "POIClockHourTensDigit"));
                nXOffsets[XOFF_HR_1] = rectDigit.GetLeft();
                nXOffsets[XOFF_HR_2] = parser.getBoxInfo(sLang, "POIClockHourOnesDigit").GetLeft();
                nXOffsets[XOFF_MIN_1] = parser.getBoxInfo(sLang, "POIClockMinuteTensDigit").GetLeft();
                nXOffsets[XOFF_MIN_2] = parser.getBoxInfo(sLang, "POIClockMinuteOnesDigit").GetLeft();

                bFirstInit = true;
    		}

            blk++;
            rectDigit.setX(nXOffsets[XOFF_HR_1]);
            tvHourDigit1 = Utilities.createTextView(context, "", fInfoDigits, rectDigit);
    		tvHourDigit1.setSingleLine();
    		tvHourDigit1.setPadding(0, 0, 0, 0);
    		if (bFirstInit) {
    			tvHourDigit1.measure(MeasureSpec.EXACTLY, MeasureSpec.EXACTLY);
    			int nBase1 = tvHourDigit1.getBaseline(); // Can count on this to be same through all digits
    			// The configured Y is treated as the digit baseline, so the view's top is moved up
    			// by the baseline height, e.g. Y 100 with baseline 30 gives a top of 70.
    			int nNewTop = rectClock.getY() - nBase1;
    			rectClock.setY(nNewTop);
    		}
    		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(rectClock.getWidth(), rectClock.getHeight());
    		this.setLayoutParams(rl);
    		this.setX(rectClock.getX());
    		this.setY(rectClock.getY());

            blk++;
    		tvHourDigit1.setGravity(Gravity.CENTER_HORIZONTAL);
    		this.addView(tvHourDigit1);

            blk++;
            rectDigit.setX(nXOffsets[XOFF_HR_2]);
    		tvHourDigit2 = Utilities.createTextView(context, "", fInfoDigits, rectDigit);
    		tvHourDigit2.setSingleLine();
    		tvHourDigit2.setPadding(0, 0, 0, 0);
    		tvHourDigit2.setGravity(Gravity.CENTER_HORIZONTAL);
    		this.addView(tvHourDigit2);
    		
            blk++;
    		tvColon = Utilities.createTextView(context, ":", fInfoDigits, rectColon);
    		tvColon.setSingleLine();
    		tvColon.setPadding(0, 0, 0, 0);
    		tvColon.setGravity(Gravity.CENTER_HORIZONTAL);
    		this.addView(tvColon);

            blk++;
            rectDigit.setX(nXOffsets[XOFF_MIN_1]);
    		tvMinuteDigit1 = Utilities.createTextView(context, "", fInfoDigits, rectDigit);
    		tvMinuteDigit1.setSingleLine();
    		tvMinuteDigit1.setPadding(0, 0, 0, 0);
    		tvMinuteDigit1.setGravity(Gravity.CENTER_HORIZONTAL);
    		this.addView(tvMinuteDigit1);

            blk++;
            rectDigit.setX(nXOffsets[XOFF_MIN_2]);
    		tvMinuteDigit2 = Utilities.createTextView(context, "", fInfoDigits, rectDigit);
    		tvMinuteDigit2.setSingleLine();
    		tvMinuteDigit2.setPadding(0, 0, 0, 0);
    		tvMinuteDigit2.setGravity(Gravity.CENTER_HORIZONTAL);
    		this.addView(tvMinuteDigit2);

            blk++;
    		tvAMPM = Utilities.createTextView(context, "", fInfoAMPM, rectAMPM);
    		tvAMPM.setSingleLine();
    		tvAMPM.setPadding(0, 0, 0, 0);
    		// Bottom gravity keeps the smaller AM/PM text on the lower edge of its box.
    		tvAMPM.setGravity(Gravity.BOTTOM);
    		this.addView(tvAMPM);
        }
        catch (Exception ex) {
        	Log.e(TAG,"ctor,  code bloc %d, Exception: %s", blk, ex.toString());        	
        }		
    }
        
	@Override
    protected void onLayout (boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Direction is applied on the first layout, once the child views exist; the flag clears
        // only if that call does not throw, so a failure is retried on the next layout.
        if(bNoLayoutYet){
        	try{
        		this.setRightToLeft(LanguageUtilities.isRightToLeft());
        		bNoLayoutYet = false;
        	}
        	catch(Exception ex){}
        }
   	}
   	
	/**
	 * Ignores the call while another update is running or while the clock is not VISIBLE, so a
	 * hidden clock keeps its old digits until the next call after it is shown.
	 */
	public void updateTime(String sClockTime, String sAMPM){
    	if(bUpdating || this.getVisibility() != VISIBLE){
    		return; // already updating.
    	}
    	bUpdating = true;
    	// Keeps the mode from the previous update so a 12/24-hour switch forces both hour digits
    	// to be rewritten even if their values did not change.
    	boolean bRefreshed24 = bIs24Hr;
    	
    	try{
        	int[] nTimeDigits = parseTime(sClockTime);// Array {0,1,2,3} = {HrHi,HrLo,MinHi,MinLo}
        	if(nTimeDigits == null){
        		Log.d(TAG, "updateTime, not digits returned...exiting...");
        		return;
        	}
        	
        	int hourTens = nTimeDigits[0];
        	int hourOnes = nTimeDigits[1];
        	int minTens = nTimeDigits[2];
        	int minOnes = nTimeDigits[3];

    		bIs24Hr = StateEngine.getClockUnitsSetting() == 0;
        	
        	// Redraw the hour digits when they change or the clock mode switched
        	boolean bUpdate = (bIs24Hr != bRefreshed24 || hourTens != nHrDigit1);
        	if(bUpdate){
        		// In 12-hour mode a leading zero is blanked, e.g. "09:30" shows only 9 in the ones
        		// place; 24-hour mode shows "0".
        		String s = ((hourTens == 0) && !bIs24Hr) ? "" : ("" + hourTens);
        		tvHourDigit1.setText(s);
        		tvHourDigit1.invalidate();
        		nHrDigit1 = hourTens;
        	}

        	bUpdate = (bIs24Hr != bRefreshed24 || hourOnes != nHrDigit2);
        	if(bUpdate){
        		tvHourDigit2.setText("" + hourOnes);
        		tvHourDigit2.invalidate();
        		nHrDigit2 = hourOnes;
        	}
        	
        	if(minTens != nMinDigit1){
        		tvMinuteDigit1.setText("" + minTens);
        		tvMinuteDigit1.invalidate();
        		nMinDigit1 = minTens;
        	}
        	
        	if(minOnes != nMinDigit2){
        		tvMinuteDigit2.setText("" + minOnes);
        		tvMinuteDigit2.invalidate();
        		nMinDigit2 = minOnes;
        	}

        	// Compared ignoring case, so "am" after "AM" does not redraw; a null sAMPM throws here
        	// after the digits were already updated, and the catch logs it.
        	if(!sAMPM.equalsIgnoreCase(sLastAMPM)){
        		tvAMPM.setText(sAMPM);
        		tvAMPM.invalidate();
        		sLastAMPM = sAMPM;
        	}
        	
        	bFirstTime = false; // sanity
    	}
    	catch(Exception e){
			Log.e(TAG,"updateTime, Exception: %s", e.toString());
    	}
    	finally{
    		bUpdating = false;
    	}
    }

	/**
	 * "12:05" gives {1,2,0,5}; any token count other than two reads the first token as minutes and
	 * leaves the hours at zero, e.g. "45" gives {0,0,4,5}. A null or non-numeric string is logged
	 * and null is returned, which makes updateTime return.
	 */
	private int[] parseTime(String sClockTime){
		int[] nTimeDigits = null;
		try{
			String[] sTokens = sClockTime.split(":");
			int minutesIndex = sTokens.length == 2 ? 1 : 0;
			int tokenValue = Integer.parseInt(sTokens[minutesIndex]);
			int minTens = tokenValue / 10;
			int minOnes = tokenValue % 10;
			int hourTens = 0;
			int hourOnes = 0;
			if(sTokens.length == 2){
				tokenValue = Integer.parseInt(sTokens[0]);
				hourTens = tokenValue / 10;
				hourOnes = tokenValue % 10;
			}
			nTimeDigits = new int[4];
			nTimeDigits[0] = hourTens;
			nTimeDigits[1] = hourOnes;
			nTimeDigits[2] = minTens;
			nTimeDigits[3] = minOnes;
		}
		catch(Exception ex){
			Log.e(TAG, "parseTime, Exception: %s", ex.toString());
		}
		return nTimeDigits;
	}
	
	public void setRightToLeft(boolean bNewRightToLeft){
    	try{
			// Acts only when the direction actually changes, so repeated calls with the same value
			// do nothing.
			if(bNewRightToLeft && !bIsRightToLeft){
				// Set ampm view flush left
				tvAMPM.setX(0);
				tvAMPM.setGravity(Gravity.RIGHT);

				// Lay the digits out left to right after the ampm view
				int nextX = rectAMPM.getWidth();
				int digitWidth = rectDigit.getWidth();
				tvHourDigit1.setX(nextX);
				nextX += digitWidth;
				tvHourDigit2.setX(nextX);
				nextX += digitWidth;
				tvColon.setX(nextX);
				nextX += rectColon.getWidth();
				tvMinuteDigit1.setX(nextX);
				nextX += digitWidth;
				tvMinuteDigit2.setX(nextX);
				
				bIsRightToLeft = true;
				this.invalidate();
			}
			else if(!bNewRightToLeft && bIsRightToLeft){
				//Return all digits to LTR
				tvHourDigit1.setX(nXOffsets[XOFF_HR_1]);
				tvHourDigit2.setX(nXOffsets[XOFF_HR_2]);
				tvColon.setX(rectColon.getX());
				tvMinuteDigit1.setX(nXOffsets[XOFF_MIN_1]);
				tvMinuteDigit2.setX(nXOffsets[XOFF_MIN_2]);
				tvAMPM.setX(rectAMPM.getX());
				tvAMPM.setGravity(Gravity.LEFT);
				bIsRightToLeft = false;
				this.invalidate();
			}
    	}
    	catch(Exception ex){
    		Log.e(TAG, "setRightToLeft(%b), Exception: %s", bNewRightToLeft, ex.toString());
    	}
	}
}
