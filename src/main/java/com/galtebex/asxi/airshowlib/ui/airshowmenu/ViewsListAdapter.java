/*
 * Supplies the rows of the Airshow Menu view list, each backed by a ViewIconsItem from the vector
 * passed in. getView inflates a row layout, mirrored for mobile right-to-left, and sizes its icon,
 * text and container from CSS box and font records. It caches those child views in an ItemHolder
 * tag, then binds title, icon, grayed look and highlight on every call. Tapping an enabled row
 * runs the item's action, highlights its view type through setActiveItem and closes the menu;
 * refreshSelected derives the highlight from StateEngine instead.
 */
package com.galtebex.asxi.airshowlib.ui.airshowmenu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtebex.asxi.airshowlib.MainApp;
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

/**
 * The adapter class for the Airshow Menu view list.
 */
public class ViewsListAdapter extends BaseAdapter {
	
	/**
	 * Holds the caller's vector by reference, so changes to it appear after the next
	 * notifyDataSetChanged.
	 */
	private Vector<ViewIconsItem> mList;
	private Context mContext;
	private CssParser mCSS;
	private String mLang;
	
	/**
	 * Create a new adapter object and set default variable
	 * values.
	 * 
	 * @param ctxt
	 * @param list
	 */
	public ViewsListAdapter(Context ctxt, Vector<ViewIconsItem> list) {
		super();
		mContext = ctxt;
		mList = list;
		// Parser and language are read once here, so every row is styled for the language current
		// at construction.
		mCSS = AirshowMenu.getParser();
		mLang = LanguageUtilities.getLanguageTwoLett();		
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		Object obj;
		try 
		{
			// Vector.get throws ArrayIndexOutOfBoundsException for a position below zero or at
			// size or above, so such a position yields null.
			obj = mList.get(position);
		}
		catch (ArrayIndexOutOfBoundsException e)
		{
			obj = null;
		}
		return obj;
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids are not stable if the list is reordered.
		return position;
	}

	/**
	 * Caches the row's child views as the view's tag so recycled rows skip the lookup and styling;
	 * mTextColors keeps the CSS-styled text colors so a row can return from gray.
	 */
	private static class ItemHolder {
		private ImageView mIconView;
		private TextView mTitleView;
		private LinearLayout mContainer;
		private ColorStateList mTextColors;
		/**
		 * @param iconView the iconView to set
		 */
		public void setIconView(ImageView iconView) {
			mIconView = iconView;
		}
		/**
		 * @return the iconView
		 */
		public ImageView getIconView() {
			return mIconView;
		}
		/**
		 * @param titleView the titleView to set
		 */
		public void setTitleView(TextView titleView) {
			mTitleView = titleView;
		}
		/**
		 * @return the titleView
		 */
		public TextView getTitleView() {
			return mTitleView;
		}
		
		/**
		 * Set the item container
		 * 
		 * @param container
		 */
		public void setContainer(LinearLayout container) {
			mContainer = container;
		}
		
		/**
		 * Get the container for the item.
		 * 
		 * @return container
		 */
		public LinearLayout getContainer() {
			return mContainer;
		}
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View viewToUse = null;
		ItemHolder holder;
		// A null convertView means a fresh row; otherwise a recycled row that still carries its
		// holder.
		if ( convertView == null ) {
			if( MainInitializer.IsMobile() && LanguageUtilities.isRightToLeft() )
				convertView = LayoutInflater.from(mContext).inflate( R.layout.am_list_item_views_rtl, null );
			else
				convertView = LayoutInflater.from(mContext).inflate( R.layout.am_list_item_views, null );

			// set up the holder to use for this list item
			holder = new ItemHolder();
			// Sizing and fonts are applied only at inflation; recycled rows keep them.
			customizeItem( convertView, holder );

			convertView.setTag(holder);
		} else {
			holder = (ItemHolder)convertView.getTag();
		}
		viewToUse = convertView;
		
		final ViewIconsItem item = (ViewIconsItem)getItem(position);
		
		// Everything below is rebound on every call because a recycled row may have shown another
		// item, and both grayed branches reset color and alpha so nothing carries over.
		holder.getTitleView().setText( item.getTitle() );
		holder.getIconView().setImageDrawable( item.getDrawable() );
        if ( item.isGrayed() ) {
            // disabled items are shown with gray text and a faded icon
        	holder.getTitleView().setTextColor(Color.GRAY);         	
        	holder.getIconView().setAlpha(0.4F);		
        } else {
        	holder.getTitleView().setTextColor(holder.mTextColors);
        	holder.getIconView().setAlpha(1.0F);
        }
        // Unselected items have a null background, which clears any highlight left on a recycled
        // row.
        holder.getContainer().setBackground( item.getBackground() );

		// A new listener replaces the old one, so the click always refers to the item bound now.
		holder.getContainer().setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The touch is reported even for grayed items; only enabled items act.
				StateEngine.onTouch(true);
				if ( !item.isGrayed() ) { 
					item.action();
					notifyDataSetChanged();
					setActiveItem(item.getViewType());
					// close the menu
					MainApp.closeMenu();
				}
			}
		});
		
		return viewToUse;
	}
	
	private void customizeItem( View view, ItemHolder holder  ) {
					
		// get the TextView and ImageView and customize both and their parent
        Rectangle rParent = mCSS.getBoxInfo(mLang, "Views_List" );
        Rectangle rIcon = mCSS.getBoxInfo(mLang, "Views_List_Icon" );
        Rectangle rText = mCSS.getBoxInfo(mLang, "Views_List_Text" );
		FontRecordInfo fText = mCSS.getFontInfo(mLang, "Views_List_Text" );

		// customize the icon
		ImageView iv = (ImageView)view.findViewById( R.id.imageview_icon );
		if ( iv == null )
			Log.e( "AirshowMenu", "ViewsListAdapter.customizeItem() iv is null !!!" );
		else {
			ViewGroup.LayoutParams lp = iv.getLayoutParams();
			if ( lp == null )
				Log.e( "AirshowMenu", "ViewsListAdapter.customizeItem() lp is null !!!" );
			else {
				// Without an icon box the layout's own size is kept.
				if ( rIcon == null )
					Log.e( "AirshowMenu", "ViewsListAdapter.customizeItem() rIcon is null!!!" );
				else {
					lp.height = rIcon.getHeight();
					lp.width = rIcon.getWidth();
				}
				iv.setLayoutParams(lp);
			}
			holder.setIconView( iv );
		}
		
		// customize the text
		TextView tv = (TextView)view.findViewById( R.id.textview_desc );
		ViewGroup.MarginLayoutParams vgml = (ViewGroup.MarginLayoutParams)tv.getLayoutParams();
		vgml.width = rText.getWidth();
		vgml.setMargins( rText.getX(), 0, 0, 0 );
		tv.setLayoutParams( vgml );
		tv.setTextSize( TypedValue.COMPLEX_UNIT_PX, fText.getFontSize() );
		tv.setTypeface( Utilities.getTypeFace(fText) );
		// A font color of 0 counts as unset and leaves the layout's color, so fully transparent
		// black cannot be chosen this way.
		if ( fText.getFontColor() != 0 )
			tv.setTextColor(fText.getFontColor() );
		// Captured after the CSS color so restoring from gray gives the styled color.
		holder.mTextColors = tv.getTextColors();
		holder.setTitleView( tv );
				
		// customize the enclosure
		LinearLayout ll = (LinearLayout)view.findViewById( R.id.views_item_container );
		ViewGroup.LayoutParams lp = ll.getLayoutParams();
		// Only the height comes from the Views_List box; the width stays as the layout sets it.
		lp.height = rParent.getHeight();
		ll.setLayoutParams(lp);
		holder.setContainer( ll );
	}
	
	/**
	 * Set the item we want active for highlighting.
	 * 
	 * @param viewType
	 */
	public void setActiveItem(ConstantsManager.AM_VIEWS viewType) {
		// Selects exactly the items whose view type matches; with items auto_play, overhead,
		// compass and overhead passed in, only the second loads its highlight and the others drop
		// theirs.
		for ( int i=0; i<mList.size(); i++ ) 
		{
			ViewIconsItem item = (ViewIconsItem)getItem(i);
			item.setSelected(item.getViewType() == viewType);
		}
		super.notifyDataSetChanged();
	}
	
	/**
	 * Refresh what item is showing as selected.  This should reflect
	 * what content is showing one way or another.
	 */
	public void refreshSelected() {
		// Modes are checked before the scene because command_center and flight_preview both use
		// the FlightPreview scene and differ only by view mode.
		if ( StateEngine.isAutoPlay() ) {
			setActiveItem(ConstantsManager.AM_VIEWS.auto_play);
		} else if ( StateEngine.isCommandCenter() ) {
			setActiveItem(ConstantsManager.AM_VIEWS.command_center);
		} else {
			setActiveItem(ConstantsManager.AM_VIEWS.fromScene(StateEngine.getCurrentScene()));
		}		
	}

}
