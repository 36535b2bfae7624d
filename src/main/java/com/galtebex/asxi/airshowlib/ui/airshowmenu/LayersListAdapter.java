/*
 * Turns a Vector of LayersItem into list rows whose title style and highlight show each layer's
 * checked state. Clicking a row toggles its item, which turns that layer on or off in StateEngine.
 * Each new row is sized and styled once from the CSS rules Layers_List and Layers_List_Text for
 * the current language, and its views are cached in an ItemHolder kept in the row's tag, so
 * recycled rows skip that work. Right-to-left languages on mobile get a mirrored layout, a right
 * margin for the text and the _rtl highlight image.
 */
package com.galtebex.asxi.airshowlib.ui.airshowmenu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtebex.asxi.airshowlib.MainInitializer;
import com.galtebex.asxi.airshowlib.R;
import com.galtebex.asxi.airshowlib.ui.FontRecordInfo;
import com.galtebex.asxi.airshowlib.ui.Rectangle;
import com.galtebex.asxi.airshowlib.ui.Utilities;
import com.galtebex.asxi.airshowlib.ui.states.StateEngine;
import com.galtebex.asxi.airshowlib.util.CssParser;
import com.galtebex.asxi.airshowlib.util.LanguageUtilities;

import java.util.Vector;

public class LayersListAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * The list is stored by reference, so changes to it show after notifyDataSetChanged.
	 */
	private Vector<LayersItem> mList;
	private int BACKGROUND_ALPHA_VALUE = 32;

	// CSS parser used to look up the layout values of the list items
	private CssParser mCSS;
	/**
	 * Language code read once at construction and used for the CSS lookups.
	 */
	private String	  mLang;

	public LayersListAdapter(Context context, Vector<LayersItem> items, CssParser parser) {
		mContext = context;
		mList = items;
		mCSS = parser;
		mLang = LanguageUtilities.getLanguageTwoLett();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		try {
			// Vector.get throws ArrayIndexOutOfBoundsException for a bad position, so this returns
			// null instead.
			return mList.get(position);
		} catch (ArrayIndexOutOfBoundsException e) {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {  
		ItemHolder holder = null;
		if (convertView == null) {
			// The RTL layout is used only on mobile with a right-to-left language.
			int resource = MainInitializer.IsMobile() && LanguageUtilities.isRightToLeft() ? R.layout.am_list_item_layers_rtl : R.layout.am_list_item_layers;
			convertView = LayoutInflater.from(mContext).inflate(resource, null);
			holder = new ItemHolder();
			// Styling is done only when a row is inflated; a recycled view already carries its
			// holder.
			customizeItem(convertView, holder);
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}

		final LayersItem item = (LayersItem) getItem(position);
		holder.getTitleView().setText(item.getTitle());
		holder.setChecked(item.isChecked(), holder);

		// A grayed row gets gray text on top of the checked styling just applied.
		if (item.isGrayed()) {
			holder.getTitleView().setTextColor(Color.GRAY);
		}

		final ItemHolder finalHolder = holder;
		// The listener is replaced on every bind, so it always refers to the item shown in this
		// row now.
		holder.getContainer().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				StateEngine.onTouch(true);
				// A grayed row still reports the touch but keeps its state.
				if (item.isGrayed()) {
					// The item is disabled, don't change the state
					return;
				}

				// Toggling calls LayersItem.action, so the layer changes in StateEngine before the
				// row is restyled.
				item.setChecked(!item.isChecked());

				// Redraws the list; the lines below also restyle this row at once, the same way
				// ItemHolder.setChecked does.
				notifyDataSetChanged();

				TextView titleView = finalHolder.getTitleView();
				LinearLayout container = finalHolder.getContainer();

				if (item.isChecked()) {

					titleView.setTextColor(finalHolder.getClickedColor());
					titleView.setTypeface(null, Typeface.BOLD);
					String rtl = MainInitializer.IsMobile() && LanguageUtilities.isRightToLeft() ? "_rtl" : "";
					BitmapDrawable bgDrawable = Util.getBitmapDrawableFile(mContext, 
							AirshowMenu.buildResourcePath("hilight_views" + rtl + ".png"));
					container.setBackground(bgDrawable);
				}
				else {
					titleView.setTextColor(Color.WHITE);
					titleView.setTypeface(null, Typeface.NORMAL);

					container.setBackground(null);
				}
			}
		});

		return convertView;
	}

	private void customizeItem(View view, ItemHolder holder) {
		holder.setClickedColor(mContext.getResources().getColor(R.color.clickedColor));
		// Both box rules and the font rule must exist, since their results are used below without
		// a null check.
		Rectangle boxInfo = mCSS.getBoxInfo(mLang, "Layers_List");
		Rectangle textBoxInfo = mCSS.getBoxInfo(mLang, "Layers_List_Text");
		FontRecordInfo fontInfo = mCSS.getFontInfo(mLang, "Layers_List_Text");
		TextView descView = (TextView) view.findViewById(R.id.textview_desc);
		ViewGroup.MarginLayoutParams lP = (ViewGroup.MarginLayoutParams) descView.getLayoutParams();
		lP.width = textBoxInfo.getWidth();
		if (MainInitializer.IsMobile() && LanguageUtilities.isRightToLeft()) {
			// In RTL the CSS x offset becomes the right margin, so the text keeps the same gap
			// from its starting edge.
			lP.setMargins(0, 0, textBoxInfo.getX(), 0);
		}
		else {
			lP.setMargins(textBoxInfo.getX(), 0, 0, 0);
		}
		descView.setLayoutParams(lP);
		// CSS font sizes are used as raw pixels here, unlike the scaled unit used by
		// AirshowMenuControl.setFontInfo.
		descView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontInfo.getFontSize());
		descView.setGravity(Gravity.CENTER_VERTICAL);
		descView.setTypeface(Utilities.getTypeFace(fontInfo));
		if (fontInfo.getFontColor() != 0) {
			descView.setTextColor(fontInfo.getFontColor());
		}
		holder.setTitleView(descView);

		LinearLayout container = (LinearLayout) view.findViewById(R.id.linearlayout_container);
		ViewGroup.LayoutParams lp = container.getLayoutParams();
		// Row height comes from the Layers_List box; the width stays as the layout sets it.
		lp.height = boxInfo.getHeight();
		container.setLayoutParams(lp);
		holder.setContainer(container);
	}

	/**
	 * Caches a row's title view, container and clicked colour, so each bind skips findViewById and
	 * resource lookups.
	 */
	private static class ItemHolder {
		private TextView mTitleView;
		private LinearLayout mContainer;
		private int mClickedColor;

		private void setTitleView(TextView titleView) {
			mTitleView = titleView;
		}

		private TextView getTitleView() {
			return mTitleView;
		}

		public LinearLayout getContainer() {
			return mContainer;
		}

		private void setClickedColor(int clickedColor) {
			mClickedColor = clickedColor;
		}

		private int getClickedColor() {
			return mClickedColor;
		}

		public void setContainer(LinearLayout container) {
			mContainer = container;
		}

		public void setChecked(boolean isChecked, ItemHolder holder) {
			TextView titleView = holder.getTitleView();
			LinearLayout container = holder.getContainer();

			// A checked row gets the clicked colour, bold text and the highlight image; an
			// unchecked row goes back to white, normal text and no background.
			if (isChecked) {

				titleView.setTextColor(holder.getClickedColor());
				titleView.setTypeface(null, Typeface.BOLD);
				String rtl = MainInitializer.IsMobile() && LanguageUtilities.isRightToLeft() ? "_rtl" : "";
				BitmapDrawable bgDrawable = Util.getBitmapDrawableFile(getContainer().getContext(), 
						AirshowMenu.buildResourcePath("hilight_views" + rtl + ".png"));
				container.setBackground(bgDrawable);
			}
			else {
				titleView.setTextColor(Color.WHITE);
				titleView.setTypeface(null, Typeface.NORMAL);

				container.setBackground(null);
			}
		}
	}
}
