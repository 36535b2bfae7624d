/*
 * Adapts a Vector of SettingIconsItem rows to a list view using the view holder pattern. Style
 * shared by all rows (text box, font, color) is read once from the menu parser in the constructor.
 * customizeItem sizes each newly inflated row. getView binds an item's title, icon, gray state and
 * highlight, and wires taps to the item's action followed by a list refresh.
 */
package com.galtebex.asxi.airshowlib.ui.airshowmenu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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
import com.galtebex.asxi.airshowlib.util.Log;

import java.util.Vector;

public class SettingsListAdapter extends BaseAdapter{
	
	private Context mContext;
	private Vector<SettingIconsItem> mList;
	private CssParser mCSS;
	private String mLang;
	Rectangle rText =null;
	FontRecordInfo font=null;
	/**
	 * Default text color, replaced by the CSS font color unless that color is transparent.
	 */
	int fontcolor = Color.WHITE;
	
	
	public SettingsListAdapter(Context context, Vector<SettingIconsItem> list)
	{
		super();
		this.mContext   = context;
		this.mList      = list;
		this.mCSS = AirshowMenu.getParser();
		mLang = LanguageUtilities.getLanguageTwoLett();
		if(mCSS!=null)
		{
			   rText = mCSS.getBoxInfo(mLang, "Layers_List_Text");
			   font = mCSS.getFontInfo(mLang, "Layers_List_Text");
			   fontcolor = Color.WHITE;
			   if(font.getFontColor() != Color.TRANSPARENT)
				   fontcolor = font.getFontColor();			   
		}
		
	}

	@Override
	public int getCount() {
		// The adapter keeps the caller's Vector reference, so changes to it show after
		// notifyDataSetChanged.
		return mList.size();
	}

	@Override
	public Object getItem(int index) {
		try{
		// An index outside the list yields null instead of throwing.
		return mList.get(index);
		} catch (ArrayIndexOutOfBoundsException e) {
			return null;
		}
	}

	@Override
	public long getItemId(int arg0) {
		// The position doubles as the item id, so ids shift if the list order changes.
		return arg0;
	}

	@SuppressLint("InflateParams")
    @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ItemHolder holder;
		
		// The right-to-left layout is chosen only when inflating; a recycled view keeps the layout
		// and holder it was built with.
		if (v == null)
		{
			if((MainInitializer.IsMobile() && LanguageUtilities.isRightToLeft()))
				v = LayoutInflater.from(mContext).inflate(R.layout.am_list_item_views_rtl, null);
			else
				v = LayoutInflater.from(mContext).inflate(R.layout.am_list_item_views, null);
			
			holder = new ItemHolder();
			customizeItem(v, holder);
			v.setTag(holder);
		}else{
			holder = (ItemHolder) v.getTag();
		}
		
		final SettingIconsItem item = (SettingIconsItem) getItem(position);
		holder.getTitleView().setText(item.getTitle());
		holder.getIconView().setImageDrawable(item.getDrawable());
		
		// Grayed rows get gray text and a lowered icon alpha; other rows use the CSS color.
		final int color = item.isGrayed()? Color.GRAY : fontcolor;
		final float alpha = item.isGrayed()?0.4f:255f;
		
		holder.getTitleView().setTextColor(color);
		holder.getIconView().setAlpha(alpha);
	
		// A null background from an unselected item clears any highlight left on a recycled row.
		holder.getContainer().setBackground(item.getBackground());
		
		holder.getContainer().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every tap is reported to the state engine, even on grayed rows, which otherwise
				// do nothing.
				StateEngine.onTouch(true);
				if(!item.isGrayed())
				{
					 item.action();
					 // Redraws the rows so that state changed by the action, such as selection or
					 // gray flags, becomes visible.
					 notifyDataSetChanged();
				}
	
			}
		});
		
		return v;
	}
	
	private void customizeItem(View view, ItemHolder holder){
		 Rectangle r = mCSS != null ? mCSS.getBoxInfo(mLang, "Settings_List_Icon") : null;

			ImageView iv = (ImageView)view.findViewById(R.id.imageview_icon);
		        if (iv == null)
		        {
		        	Log.e("AirshowMenu", "SettingsListAdapter.customizeItem() iv is null !!!");
		        }
		        else
		        {
			        ViewGroup.LayoutParams ivLP = iv.getLayoutParams(); 
					if(r != null)
					{
						// The icon is made square from the box height alone: a 120 by 48 box gives
						// a 48 by 48 icon.
						ivLP.height = r.getHeight(); 
						ivLP.width  = r.getHeight(); 
					}
					else
					{
						Log.e("AirshowMenu", "SettingsListAdapter.customizeItem() rIcon is null!!!");
					}
		            iv.setLayoutParams(ivLP);
			    
		            holder.setIconView(iv);
		        }
		        
		        
		    TextView view_label_title = (TextView) view.findViewById(R.id.textview_desc);
		    ViewGroup.MarginLayoutParams vglp = (ViewGroup.MarginLayoutParams) view_label_title.getLayoutParams();
		    if(rText!=null)
		    {
		    	// Only the left margin comes from the text box's x; top, right and bottom margins
		    	// are set to zero.
		    	vglp.setMargins(rText.getX(), 0, 0, 0);
		    }
		    view_label_title.setLayoutParams(vglp);
		    if(font != null)
			{
		    	// Font size is applied in raw pixels, not scaled units.
		    	view_label_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, font.getFontSize());
				view_label_title.setTypeface(Utilities.getTypeFace(font));
			}
		    holder.setTitleView(view_label_title);



			LinearLayout container = (LinearLayout) view.findViewById(R.id.views_item_container);
			ViewGroup.LayoutParams lpt = container.getLayoutParams();
			
			container.setLayoutParams(lpt);
			holder.setContainer(container);
	}
	
	/**
	 * Caches a row's child views so getView avoids findViewById lookups on recycled rows.
	 */
	private static class ItemHolder{
		private LinearLayout mContainer;
		private ImageView mIconView;
		private TextView mTitleView;
		
		public void setIconView(ImageView view){
			this.mIconView = view;
		}
		
		public ImageView getIconView(){
			return this.mIconView;
		}
		
		public void setTitleView(TextView view){
			this.mTitleView = view;
		}
		
		public TextView getTitleView(){
			return this.mTitleView;
		}
		
		public LinearLayout getContainer() {
			return mContainer;
		}

		public void setContainer(LinearLayout mContainner) {
			this.mContainer = mContainner;
		}

		
	}

}
