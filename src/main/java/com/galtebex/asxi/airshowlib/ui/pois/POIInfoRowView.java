/*
 * Lays out one information row as a label on the left, a value on the right and an optional unit
 * at the far right edge, each a single-line text view sized to its measured width. The constructor
 * measures the texts unconstrained, places the unit flush right, the value just left of it with a
 * gap, and uses the label baseline to place the row when the shared bTopIsBaseline flag is set.
 * setRightToLeft mirrors this layout and restores it from the saved LTR positions in nLabelX,
 * nValueX and nUnitX. setValues rebuilds all three views with new text, while setValue and setUnit
 * only change the text of the existing views.
 */
package com.galtebex.asxi.airshowlib.ui.pois;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtebex.asxi.airshowlib.ui.FontRecordInfo;
import com.galtebex.asxi.airshowlib.ui.Rectangle;
import com.galtebex.asxi.airshowlib.ui.Utilities;
import com.galtebex.asxi.airshowlib.util.LanguageUtilities;
import com.galtebex.asxi.airshowlib.util.Log;

@SuppressLint("ViewConstructor")
public class POIInfoRowView  extends RelativeLayout{
	// Constants
	static final String NO_VALUE = "-----";
	/**
	 * Indexes into both the text array and the font array passed to the constructor.
	 */
	public static final int IDX_LABEL = 0;
	public static final int IDX_VALUE = 1;
	public static final int IDX_UNIT = 2;
	// Static
	static final String TAG = "POIInfoRowView";
	/**
	 * Static, so one setTopIsBaseline call affects every row built afterwards: the given top is
	 * then taken as the label's baseline.
	 */
	static boolean bTopIsBaseline = true;
	// Data fields
	int nInfoValueUnitGap = -1, nLeftMargin = -1, nViewWidth = -1;
	FontRecordInfo[] fontInfo = null;
	boolean bIsRightToLeft = false;
	TextView tvLabel, tvValue, tvUnit;
	/**
	 * LTR x positions saved by the constructor and setValues so setRightToLeft can return to them.
	 */
	float nLabelX = -1, nValueX = -1, nUnitX = -1;

	public POIInfoRowView(Context context, Rectangle rectView, int nGap, String[] saTexts, FontRecordInfo[] fontInfo) {
		super(context);
		boolean bHide = false;
		try{
			nLeftMargin = rectView.GetLeft();
			nViewWidth = rectView.getWidth();
			this.fontInfo = fontInfo;
			nInfoValueUnitGap = nGap;
			int nLabelWidth = 0;
			int nHeight = 0;
			tvLabel = Utilities.createTextView(context, saTexts[IDX_LABEL], fontInfo[IDX_LABEL]);
			tvLabel.setSingleLine();
			tvLabel.setEllipsize(TruncateAt.END);
			tvLabel.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
			nLabelWidth = tvLabel.getMeasuredWidth();
			tvLabel.setWidth(nLabelWidth);
			tvLabel.setSingleLine();
			tvLabel.setEllipsize(TruncateAt.END);
			nLabelX = 0;
			tvLabel.setX(nLabelX);
			tvLabel.setY(0);

			// Do the unit next
			int nUnitWidth = 0;
			// A unit view exists only when there are exactly three fonts, a third font and at
			// least three texts; without it the value sits flush against the right edge.
			if(fontInfo.length == 3 && saTexts.length >= 3 && fontInfo[IDX_UNIT] != null){
				tvUnit = Utilities.createTextView(context, saTexts[IDX_UNIT], fontInfo[IDX_UNIT]);
				tvUnit.setSingleLine();
				tvUnit.setEllipsize(TruncateAt.END);
				tvUnit.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
				nUnitWidth = tvUnit.getMeasuredWidth();
				tvUnit.setWidth(nUnitWidth);
				nUnitX = nViewWidth - nUnitWidth;
				tvUnit.setX(nUnitX);
				tvUnit.setY(0);
			}

			// Handle the value next
			String sVal = (saTexts.length > IDX_VALUE ? saTexts[IDX_VALUE] : NO_VALUE);
			tvValue = Utilities.createTextView(context, sVal, fontInfo[IDX_VALUE]);
			tvValue.setSingleLine();
			tvValue.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
			int nValueWidth = tvValue.getMeasuredWidth();
			nHeight = tvValue.getMeasuredHeight();
			tvValue.setWidth(nValueWidth);
			if(tvUnit != null){
				int nGapAfterVal = (nUnitWidth != 0) ? nInfoValueUnitGap : 0;
				// Unit is placed first so the value can be offset from it, e.g. width 300, unit
				// 40, gap 5, value 60 gives unit at 260 and value at 195; a zero-width unit drops
				// the gap.
				nValueX = tvUnit.getX() - nValueWidth - nGapAfterVal;
				tvValue.setX(nValueX);
			}
			else{
				nValueX = nViewWidth - nValueWidth;
				tvValue.setX(nValueX);
			}
			tvValue.setY(0);

			// Compose the views into the superclass view
			RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(nViewWidth, nHeight);
			setX(nLeftMargin);
			int nTop = rectView.GetTop();
			if(bTopIsBaseline){
				nTop -= tvLabel.getBaseline(); 
			}
			setY(nTop);
			this.setLayoutParams(rl);

			setRightToLeft(LanguageUtilities.isRightToLeft());
			// Rows with no value text, or fewer than two texts, start hidden.
			if(saTexts.length < 2 || saTexts[IDX_VALUE].isEmpty()){
				//Hide the view if we don't have anything interesting to show...
				bHide = true;
				setVisibility(INVISIBLE);
			}
		} catch(Exception e){
			Log.e(TAG, "Exception thrown in ctor: %s", e.toString());
		}
		
		// Runs even if the try block failed, and it makes the row VISIBLE, so the hide flag is
		// applied again after it.
		addViews();
		if(bHide){
			setVisibility(INVISIBLE);
		}
	}

	public static void setTopIsBaseline(boolean b){
		bTopIsBaseline = b;
	}
	
    public void setRightToLeft(boolean b){
    	try{
			if(b && !bIsRightToLeft){
				// Swap labels and values
				tvLabel.setX(nViewWidth - 1 - tvLabel.getMeasuredWidth());
				tvLabel.setGravity(Gravity.RIGHT);
				tvValue.setGravity(Gravity.LEFT);
				
	        	if(tvUnit != null){
	        		// Handle value specially
	        		tvUnit.setX(0);
	        		tvUnit.setGravity(Gravity.LEFT);
	        		// The value is placed just right of the unit, separated by the same gap used
	        		// in LTR.
	        		tvValue.setX(tvUnit.getMeasuredWidth() + nInfoValueUnitGap);
	        	}
	        	else{
	        		tvValue.setX(0);
	        	}
				bIsRightToLeft = true;
				this.invalidate();
			} else if(!b && bIsRightToLeft){
				// The LTR positions are the ones saved by the constructor or setValues.
				tvLabel.setX(nLabelX);
				tvLabel.setGravity(Gravity.LEFT);

				tvValue.setX(nValueX);
				tvValue.setGravity(Gravity.RIGHT);

				if(tvUnit != null){
	        		tvUnit.setX(nUnitX);
					tvUnit.setGravity(Gravity.RIGHT);
				}
				bIsRightToLeft = false;
				this.invalidate();
			}
    	}
    	catch(Exception ex){
    		Log.e(TAG, "setRightToLeft(%b), Exception: %s", b, ex.toString());
    	}
    }
	
	public void setValues(String sLabel, String sValue, String sUnit){
		try{
			removeAllViews();
			// A null or empty value shows the NO_VALUE dashes.
			if(sValue == null || sValue.isEmpty()){
				sValue = NO_VALUE;
			}

			// Set up the Label View
			tvLabel = createTextView(sLabel, 0);
			
			// Set up the Value View
			tvValue = createTextView(sValue, 1);
			// Removes the end ellipsis that createTextView sets, so the value is not cut with an
			// ellipsis.
			tvValue.setEllipsize(null);

			// Set up the Unit View
			tvUnit = createTextView(sUnit, 2);

			// Compute the position of the value and Label views
			int nValWidth1 = tvValue.getMeasuredWidth();
			int nUnitWidth1 = tvUnit.getMeasuredWidth();
			nUnitX = nViewWidth - nUnitWidth1;
			tvUnit.setX(nUnitX);
			// Unlike the constructor, the gap is kept even when the unit text measures zero.
			nValueX = nViewWidth - nInfoValueUnitGap - nUnitWidth1 - nValWidth1;
			tvValue.setX(nValueX);
			nLabelX = 0;
			tvLabel.setX(nLabelX);
			tvLabel.setWidth(tvLabel.getMeasuredWidth());

			// Activate the label and value views
			addView(tvLabel);
			addView(tvValue);
			addView(tvUnit);
			// Reset so setRightToLeft actually moves the new views, which were just placed at
			// their LTR positions.
			bIsRightToLeft = false;
			setRightToLeft(LanguageUtilities.isRightToLeft());
			this.invalidate();
			setVisibility(VISIBLE);
		}
		catch(Exception ex){
			Log.e(TAG, "setValues(%s, %s, %s), Exception: %s", sLabel, sValue, sUnit, ex.toString());
		}
	}
	
	/**
	 * Changes only the text; the view is neither re-measured nor moved, so it keeps the width and
	 * position from the last layout.
	 */
	public void setValue(String sVal){
		if(sVal == null || sVal.isEmpty()){
			sVal = NO_VALUE;
		}
		tvValue.setText(sVal);
		tvValue.invalidate();
		this.setVisibility(VISIBLE);
	}
	
	public String getValue(){
		return tvValue != null ? (String) tvValue.getText() : "";
	}
	
	/**
	 * Null or empty leaves the previous unit text; this needs a unit view from the constructor or
	 * from setValues.
	 */
	public void setUnit(String sUnit){
		if(sUnit != null && !sUnit.isEmpty()){
			tvUnit.setText(sUnit);
			tvUnit.invalidate();
		}
	}
	
	/**
	 * Measuring with UNSPECIFIED gives the text's natural size, which setValues reads to position
	 * the views.
	 */
	TextView createTextView(String sWhat, int nNdx){
		TextView tv = Utilities.createTextView(getContext(), sWhat, fontInfo[nNdx]);
		tv.setSingleLine();
		tv.setEllipsize(TruncateAt.END);
		tv.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		return tv;
	}
	
	/**
	 * Clears the children first so repeated calls do not add a view twice; the unit is added only
	 * if it exists.
	 */
	private void addViews(){
	    try{
			this.removeAllViews();
			this.addView(tvLabel);
			this.addView(tvValue);
			if(tvUnit != null){
				this.addView(tvUnit);
			}
			setVisibility(VISIBLE);
		}
		catch(Exception ex){
			Log.e(TAG, "Exception thrown in addViews: %s", ex.toString());
		}
	}
}
