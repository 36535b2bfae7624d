/*
 * Shows one data-screen row: a label pinned to the left and a value-with-unit view pinned to the
 * right, both styled from a per-resolution datascreen.css parsed for the current two-letter
 * language. The row is filled from one semicolon-delimited string and hides itself when that
 * string lacks a label or a value, so a caller that reuses rows must make them visible again
 * before refilling them.
 */
package com.galtebex.asxi.airshowlib.ui.datascreen;

import android.content.Context;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtebex.asxi.airshowlib.MainApp;
import com.galtebex.asxi.airshowlib.NativeInterface;
import com.galtebex.asxi.airshowlib.ui.FontRecordInfo;
import com.galtebex.asxi.airshowlib.ui.Utilities;
import com.galtebex.asxi.airshowlib.ui.ValueUnitItemView;
import com.galtebex.asxi.airshowlib.util.AirshowEnum;
import com.galtebex.asxi.airshowlib.util.CssParser;
import com.galtebex.asxi.airshowlib.util.LanguageUtilities;
import com.galtebex.asxi.airshowlib.util.StringUtilities;

import java.util.Locale;

public class DataScreenItem extends RelativeLayout {
	
	private TextView label;
	private ValueUnitItemView valueUnit;

	public DataScreenItem(Context parent) {
		super(parent);
		
		setGravity(Gravity.CENTER);
		
		String lang = LanguageUtilities.getLanguageTwoLett();
		String res = MainApp.getResolutionString();
		
		String cssFile = NativeInterface.getResource(String.format(Locale.US, "/asxic/%s/style/datascreen.css", res), true);
		CssParser parser = Utilities.parseCSSFile(parent, cssFile, lang, true);
		// When the CSS cannot be parsed, createViews is skipped and neither child view is created.
		if(parser != null)
		{
			createViews(parent, parser, lang);
		}	
	}
	
	/**
	 * Expects label;value[;unit[;format]]. For example "Speed;480;km/h;1" sets the label Speed,
	 * reformats 480 with format code 1 and shows the unit km/h, while "Speed;480" uses
	 * InfoValueFormat_None and an empty unit.
	 */
	public void setDelimitedText(String txt)
	{
		String[] items = txt.split(";");
		
		// Fewer than two fields, such as a string with no semicolon, hides the row; this method
		// only ever hides it and never makes it visible again.
		if(items.length < 2) { setVisibility(GONE); return; }
		
		label.setText(items[0]);
		
		// If the value passed in was empty, hide this item
		if(items[1].isEmpty()) {setVisibility(GONE); return; }
		
		int fmt = AirshowEnum.InfoValueFormat.InfoValueFormat_None.getValue();
		if(items.length > 3)
			fmt = Integer.parseInt(items[3]);
		
		String val = StringUtilities.reFormatNumber(items[1], fmt);

		String un = "";
		if(items.length > 2)
			un = items[2];

		valueUnit.setText(val, un);
	}
	
	public void clear() {
		label.setText("");
		valueUnit.setText("", "");
	}
	
	private void createViews(Context parent, CssParser parser, String lang) {
		label = Utilities.createTextView(parent, "", parser.getFontInfo(lang, "label"));
		
		FontRecordInfo valFont = parser.getFontInfo(lang, "value");
		FontRecordInfo unitFont = parser.getFontInfo(lang, "unit");
		valueUnit = new ValueUnitItemView(parent, "", valFont, "", unitFont, LanguageUtilities.isRightToLeft());
			
		RelativeLayout.LayoutParams params;
		
		params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(ALIGN_PARENT_LEFT);
		addView(label, params);
		
		params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(ALIGN_PARENT_RIGHT);
		addView(valueUnit, params);
	}
	
}
