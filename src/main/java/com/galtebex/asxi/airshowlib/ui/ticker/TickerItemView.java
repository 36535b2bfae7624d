/*
 * Builds one ticker entry that shows a label, a formatted value and a unit, styled from the
 * "ticker" multi-language CSS parser. The constructor creates the three text views only when that
 * parser exists; otherwise they stay null, and both setDelimitedText and onSizeChanged return
 * early. setDelimitedText splits a semicolon-separated string into the three views. Value and unit
 * sit in bottomContainer in an order that follows the right-to-left flag, and setRightToLeft
 * rebuilds that order. onSizeChanged reapplies font sizes from a freshly fetched parser.
 */
package com.galtebex.asxi.airshowlib.ui.ticker;

import android.content.Context;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtebex.asxi.airshowlib.MainApp;
import com.galtebex.asxi.airshowlib.ui.FontRecordInfo;
import com.galtebex.asxi.airshowlib.ui.Rectangle;
import com.galtebex.asxi.airshowlib.ui.Utilities;
import com.galtebex.asxi.airshowlib.util.AirshowEnum;
import com.galtebex.asxi.airshowlib.util.CssParser;
import com.galtebex.asxi.airshowlib.util.HardwareCapabilities;
import com.galtebex.asxi.airshowlib.util.LanguageUtilities;
import com.galtebex.asxi.airshowlib.util.Log;
import com.galtebex.asxi.airshowlib.util.StringUtilities;

public class TickerItemView extends RelativeLayout {
	private static final String TAG = "TickerItemView";
	private TextView label;
	private TextView value;
	private TextView unit;
	private Rectangle labelRect = null;
	private Rectangle valueRect = null;
	private boolean isPhone = false;
	private LinearLayout bottomContainer;
	private boolean isRightToLeft;
	private String langStr;

	public TickerItemView(Context context) {
		super(context);

		isPhone = HardwareCapabilities.isPhone(context);
		setGravity(isPhone ? Gravity.LEFT : Gravity.CENTER);

		// Get a copy for this view
		langStr = LanguageUtilities.getLanguageTwoLett();
		// When no ticker parser is found, no child views are created.
		CssParser theTickerParser = Utilities.getMultiLanguageParser(context, "ticker");
		if (theTickerParser != null) {
			createViews(context, theTickerParser);
		}
	}

	// sets the styles to the layout
	private void createViews(Context context, CssParser parser) {
		bottomContainer = new LinearLayout(context);

		FontRecordInfo theLabelInfo = parser.getFontInfo(langStr, "label");
		labelRect = parser.getBoxInfo(langStr, "label");
		label = Utilities.createTextView(context, "", theLabelInfo);

		FontRecordInfo theValueInfo = parser.getFontInfo(langStr, "value");
		valueRect = parser.getBoxInfo(langStr, "value");
		value = Utilities.createTextView(context, "", theValueInfo);

		FontRecordInfo theUnitInfo = parser.getFontInfo(langStr, "unit");
		unit = Utilities.createTextView(context, "", theUnitInfo);

		// Used for Phones.
		if (isPhone) {
			// Records whether the CSS gave a label box, so a derived box only replaces a missing
			// one.
			boolean wasLabelNull = false;
			if (labelRect == null) {
				wasLabelNull = true;
			}

			// For phones with no style information, derive the rectangles from the background and font
			Rectangle backgroundRec = parser.getBoxInfo(langStr, "background");

			int theGrav = label.getGravity();
			// Only an exact CENTER_HORIZONTAL gravity becomes LEFT; combined gravities are left as
			// they are.
			if (theGrav == Gravity.CENTER_HORIZONTAL) {
				label.setGravity(Gravity.LEFT);
			}

			theGrav = value.getGravity();
			if (theGrav == Gravity.CENTER_HORIZONTAL) {
				value.setGravity(Gravity.LEFT);
			}

			// Check to put it in the correct spot.
			if (backgroundRec != null) {
				if (wasLabelNull) {
					// Example: a 500x100 background with a 20px unit font gives x=20,
					// y=(100-20)/2.7=29, width=500/1.8=277 and height=30.
					labelRect = new Rectangle(backgroundRec.getWidth() / 25,
							(int) ((backgroundRec.getHeight() - theUnitInfo.getFontSize()) / 2.7f),
							(int) (backgroundRec.getWidth() / 1.8f),
							(int) (theUnitInfo.getFontSize() * 1.5));
				}
			}

			// Without a value style, place the value to the right of the label
			if ((backgroundRec != null) & (valueRect == null)) {
				Rectangle valRect = new Rectangle(/* x = */labelRect.GetRight() + labelRect.GetLeft(),
						/* y = */labelRect.GetTop(),
						/* width = */backgroundRec.getWidth() - labelRect.GetRight() - (labelRect.GetLeft() * 2),
						/* height = */labelRect.getHeight());
				valueRect = valRect;
			}
		}

		// The label needs an ID so the tablet layout can place bottomContainer BELOW it.
		label.setId(View.generateViewId());
		value.setId(View.generateViewId());
		unit.setId(View.generateViewId());

		// Cached so setRightToLeft and setDelimitedText can tell when the direction has changed.
		isRightToLeft = LanguageUtilities.isRightToLeft();

		bottomContainer.setGravity(Gravity.CENTER);

		// On phones the label goes inside bottomContainer, on the same line as value and unit, and
		// the container height comes from valueRect. Otherwise the label spans the width and the
		// container is centered under it.
		if (isPhone) {
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			layoutParams.gravity = Gravity.CENTER;
			layoutParams.setMargins(0, 0, 5, 0);
			bottomContainer.addView(label, layoutParams);

			RelativeLayout.LayoutParams containerParams = new LayoutParams(LayoutParams.MATCH_PARENT,
					(valueRect != null) ? valueRect.getHeight() : LayoutParams.WRAP_CONTENT);
			containerParams.addRule(RelativeLayout.CENTER_VERTICAL);
			containerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			addView(bottomContainer, containerParams);
		} else {
			RelativeLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			addView(label, layoutParams);

			layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.BELOW, label.getId());
			layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			addView(bottomContainer, layoutParams);
		}

		// Runs after the phone label is added, so the label stays first in the row.
		addViewsToBottomContainer();

		clear();
	}

	public void setRightToLeft(boolean isRTL) {
		if (isRightToLeft == isRTL) {
			return;
		}

		isRightToLeft = isRTL;

		// Only unit and value are removed, so on phones the label keeps its place ahead of them.
		bottomContainer.removeView(unit);
		bottomContainer.removeView(value);

		addViewsToBottomContainer();

		forceLayout();
	}

	private void addViewsToBottomContainer() {
		// RTL puts the unit before the value, and the 5px gap moves to whichever view comes first.
		if (isRightToLeft) {
			value.setPadding(0, 0, 0, 0);
			unit.setPadding(0, 0, 5, 0);
			bottomContainer.addView(unit);
			bottomContainer.addView(value);
		} else {
			value.setPadding(0, 0, 5, 0);
			unit.setPadding(0, 0, 0, 0);
			bottomContainer.addView(value);
			bottomContainer.addView(unit);
		}
	}

	// fills out the layout with the appropriate information.
	public void setDelimitedText(String theText) {
		if ((label == null) || (value == null) || (unit == null)) {
			return;
		}

		// Brings the value/unit order back in line with the current app language before the text
		// is updated.
		if (LanguageUtilities.isRightToLeft() != isRightToLeft) {
			setRightToLeft(LanguageUtilities.isRightToLeft());
		}

		// Fields are label;value;unit;decimals, where the unit and decimals are optional, e.g.
		// "Altitude;35000;ft;0".
		String[] theStrings = theText.split(";");

		// If we have fewer than 2 items then force invisible
		if (theStrings.length < 2) {
			// Force ourselves invisible
			setVisibility(View.GONE);
			return;
		}

		// Set it if needed
		if (!label.getText().equals(theStrings[0])) {
			// The label is parsed as HTML with a trailing non-breaking space, which separates it
			// from the value.
			String labelHtml = theStrings[0];
			labelHtml += "&nbsp;";
			label.setText(Html.fromHtml(labelHtml));
		}

		// If our value is empty, also force it invisible
		if (theStrings[1].isEmpty())
			setVisibility(View.GONE);

		else {
			// With no fourth field the enum's None format is used. A non-numeric fourth field
			// makes parseInt throw NumberFormatException.
			int decimalPlaces = AirshowEnum.InfoValueFormat.InfoValueFormat_None.getValue();
			if (theStrings.length > 3) {
				decimalPlaces = Integer.parseInt(theStrings[3]);
			}

			String val = StringUtilities.reFormatNumber(theStrings[1], decimalPlaces);
			if (!value.getText().equals(val)) {
				String valueHtml = val;
				valueHtml += "&nbsp;";
				value.setText(Html.fromHtml(valueHtml));
			}

			// Unlike label and value, the unit is set as plain text, and a missing field blanks
			// it.
			if (theStrings.length > 2) {
				if (!unit.getText().equals(theStrings[2])) {
					unit.setText(theStrings[2]);
				}
			} else {
				unit.setText("");
			}
		}
	}

	/**
	 * Assumes createViews has run, since the views are used without a null check.
	 */
	public void clear() {
		label.setText("");
		value.setText("");
		unit.setText("");
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		if ((label == null) || (value == null) || (unit == null)) {
			return;
		}

		// A fresh parser is fetched on each resize. It is read with the langStr captured at
		// construction, so the sizes follow that language.
		CssParser theCurrentCss = Utilities.getMultiLanguageParser(
				MainApp.getAppContext(), "ticker");

		if (theCurrentCss != null) {
			FontRecordInfo theNewLabelInfo = theCurrentCss.getFontInfo(langStr, "label");
			if (theNewLabelInfo != null) {
				// Font sizes are applied in raw pixels.
				label.setTextSize(TypedValue.COMPLEX_UNIT_PX, theNewLabelInfo.getFontSize());

				FontRecordInfo theNewValueInfo = theCurrentCss.getFontInfo(langStr,"value");
				// Only the label's font info is null-checked; the value and unit lookups are used
				// directly.
				value.setTextSize(TypedValue.COMPLEX_UNIT_PX, theNewValueInfo.getFontSize());

				FontRecordInfo theNewUnitInfo = theCurrentCss.getFontInfo(langStr, "unit");
				unit.setTextSize(TypedValue.COMPLEX_UNIT_PX, theNewUnitInfo.getFontSize());

				forceLayout();
			} else {
				Log.d(TAG, "onSizeChanged null Font for ticker css - lang[%s]", langStr);
			}
		}
	}
}
