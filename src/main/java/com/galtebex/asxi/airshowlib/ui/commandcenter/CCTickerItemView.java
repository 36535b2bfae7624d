package com.galtebex.asxi.airshowlib.ui.commandcenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtebex.asxi.airshowlib.ui.Rectangle;
import com.galtebex.asxi.airshowlib.ui.Utilities;
import com.galtebex.asxi.airshowlib.util.AirshowEnum;
import com.galtebex.asxi.airshowlib.util.CssParser;
import com.galtebex.asxi.airshowlib.util.LanguageUtilities;
import com.galtebex.asxi.airshowlib.util.StringUtilities;

/**
 * One command center ticker row: a label over a value and its unit, or all three on one line on
 * the portrait screen. Styles come from the TickerLabel, TickerValue and TickerUnit entries of the
 * given sheet; the boxes of TickerLabel and TickerValue place the label and the value inside the
 * row. Visibility is left to CCTickerLayout, which flips and fades the rows.
 */
@SuppressLint("ViewConstructor")
public class CCTickerItemView extends RelativeLayout
{
	private TextView label;
	private TextView value;
	private TextView unit;

	public CCTickerItemView(Context context, CssParser parser, boolean portrait)
	{
		super(context);
		setBackgroundColor(Color.TRANSPARENT);
		setPadding(0, 0, 0, 0);

		String lang = LanguageUtilities.getLanguageTwoLett();
		label = Utilities.createTextView(context, "", parser.getFontInfo(lang, "TickerLabel"));
		value = Utilities.createTextView(context, "", parser.getFontInfo(lang, "TickerValue"));
		unit = Utilities.createTextView(context, "", parser.getFontInfo(lang, "TickerUnit"));
		label.setId(View.generateViewId());
		value.setId(View.generateViewId());
		unit.setId(View.generateViewId());

		Rectangle labelBox = parser.getBoxInfo(lang, "TickerLabel");
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(ALIGN_PARENT_LEFT);
		params.addRule(ALIGN_PARENT_TOP);
		if (labelBox != null)
		{
			params.setMargins(labelBox.GetLeft(), labelBox.GetTop(), 0, 0);
		}
		addView(label, params);

		// Right-to-left puts the unit before the value; the first of the two carries the gap.
		boolean rtl = LanguageUtilities.isRightToLeft();
		TextView first = rtl ? unit : value;
		TextView second = rtl ? value : unit;
		first.setPadding(0, 0, 5, 0);

		params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		if (portrait)
		{
			params.addRule(RIGHT_OF, label.getId());
			params.addRule(ALIGN_BASELINE, label.getId());
			params.leftMargin = 5;
		}
		else
		{
			Rectangle valueBox = parser.getBoxInfo(lang, "TickerValue");
			params.addRule(ALIGN_PARENT_LEFT);
			if (valueBox != null)
			{
				params.addRule(ALIGN_PARENT_TOP);
				params.setMargins(valueBox.GetLeft(), valueBox.GetTop(), 0, 0);
			}
			else
			{
				params.addRule(BELOW, label.getId());
			}
		}
		addView(first, params);

		params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RIGHT_OF, first.getId());
		params.addRule(ALIGN_BASELINE, first.getId());
		addView(second, params);
	}

	/**
	 * Takes "label;value[;unit[;decimals]]", e.g. "Altitude;35000;ft;0". Null, fewer than two
	 * fields or an empty value leave the row blank. A non-numeric decimals field throws
	 * NumberFormatException, as in TickerItemView.
	 */
	public void setDelimitedText(String text)
	{
		String[] fields = (text != null) ? text.split(";") : new String[0];
		if ((fields.length < 2) || fields[1].isEmpty())
		{
			label.setText("");
			value.setText("");
			unit.setText("");
			return;
		}

		int decimalPlaces = AirshowEnum.InfoValueFormat.InfoValueFormat_None.getValue();
		if (fields.length > 3)
		{
			decimalPlaces = Integer.parseInt(fields[3]);
		}
		setChangedText(label, fields[0]);
		setChangedText(value, StringUtilities.reFormatNumber(fields[1], decimalPlaces));
		setChangedText(unit, (fields.length > 2) ? fields[2] : "");
	}

	/**
	 * Leaves an unchanged view alone, so a refresh does not lay the row out again.
	 */
	private static void setChangedText(TextView view, String text)
	{
		if (!view.getText().toString().equals(text))
		{
			view.setText(text);
		}
	}
}
