package com.galtebex.asxi.airshowlib.util;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtebex.asxi.airshowlib.NativeInterface;
import com.galtebex.asxi.airshowlib.ui.FontRecordInfo;
import com.galtebex.asxi.airshowlib.ui.Rectangle;
import com.galtebex.asxi.airshowlib.ui.Utilities;

import java.util.Locale;

/**
 * Builds Android views from CSS elements. language, resolution and addTo are read on every call,
 * so set them before building. While addTo is null, built views are neither attached nor given
 * layout params.
 */
public class CssBuilder
{
	public Context context = null;
	public CssParser css = null;
	public String language = null;
	public String resolution= null;
	public ViewGroup addTo = null;
	/***
	 * Constructor
	 * @param css - Parsed contents of a Cascading Style Sheet
	 * @param context - Application Context
	 */
	public CssBuilder(CssParser css,Context context)
	{
		this.css=css;
		this.context=context;
	}
	

	
	/***
	 * Get an ImageView and add it automatically to the screen
	 * @param elementId - Id of a CSS section
	 * @return - A newly created ImageView
	 */
	public ImageView GetImageView(String elementId)
	{
		
		// Returns null when the element is absent for the current language and resolution, so
		// callers must check.
		if(!css.HasElement(language, elementId, resolution))
			return null;
		ImageView view = new ImageView(context);
		// FIT_XY stretches the bitmap to the view's bounds, ignoring its aspect ratio.
		view.setScaleType(  ImageView.ScaleType.FIT_XY );
		ApplyLayoutParams(view,elementId);

		String imageName = css.getBackgroundImage(language, elementId);
		if(imageName!=null)
		{
			
			// If the resource cannot be resolved, the view is still returned and attached, just
			// without a bitmap.
			String fullFileName = NativeInterface.getResource(imageName, true);
			if(fullFileName!=null)
				view.setImageBitmap(Utilities.getBitmapFile(context, fullFileName));
		}
		if(addTo!=null)
			addTo.addView(view);
		return view;

	}
	
	/***
	 * Get an ImageView and add it automatically to the screen
	 * @param elementId - Id of a CSS section
	 * @param imageName - Name of the image resource to display
	 * @return - A newly created ImageView
	 */
	public ImageView GetImageView(String elementId, String imageName)
	{
		
		// The view is already attached to addTo here. The named image replaces any CSS background
		// image set by the single-argument overload.
		ImageView view = GetImageView(elementId);
		if(view==null)
			return null;
		
		String fullFileName = NativeInterface.getResource(imageName, true);
		view.setImageBitmap(Utilities.getBitmapFile(context, fullFileName));
		
		return view;

	}
	
	
	/***
	 * Add a view to the parent automatically
	 * @param view
	 */
	public void AddToParent(View view)
	{
		if(addTo==null)
			return;
		addTo.addView(view);
		
	}
	
	/***
	 * Get  an TextView and add it automatically to the screen
	 * @param elementId - Id of a CSS section
	 * @return - A newly created TextView
	 */
	public TextView GetTextView(String elementId)
	{
		 
		if(!css.HasElement(language, elementId, resolution))
			return null;
		TextView view = new TextView(context);
		ApplyLayoutParams(view,elementId);
		FontRecordInfo fontInfo = css.getFontInfo(language, elementId);
		ApplyFontInfo(view,fontInfo);
		
		if(addTo!=null)
			addTo.addView(view);
		return view;

	}
	
	/***
	 * Get an TextView and add it automatically to the screen
	 * @param elementId - Id of a CSS section
	 * @return - A newly created TextView
	 */
	public TextView GetTextView(String elementId,String txt)
	{
		TextView view = GetTextView(elementId);
		if(view==null)
			return null;
		
		view.setText(txt);
		return view;
	}
	
	/***
	 * Get an LinearLayout and add it automatically to the screen
	 * @param elementId - Id of a CSS section
	 * @return - A newly created LinearLayout
	 */
	public LinearLayout GetLinearLayout(String elementId)
	{
		// Unlike the other builders, this one has no HasElement check, so a layout is always
		// created and attached. It gets layout params only when a box exists.
		LinearLayout layout = new LinearLayout(context);
		ApplyLayoutParams(layout,elementId);
		FontRecordInfo fontInfo = css.getFontInfo(language, elementId);
		ApplyFontInfo(layout,fontInfo);
		AddToParent(layout);
		return layout;
	}
	
	/***
	 * Apply layout parameters (ie: left,top,right,bottom, etc)
	 * @param view - View that the style will be applied to
	 * @param elementId - Id of a CSS section
	 */
	public void ApplyLayoutParams(View view,String elementId)
	{
		
		if(addTo==null||view==null)
			return;
		Rectangle box = css.getBoxInfo(language, elementId,resolution);
		if(box==null)
			return;
		
		boolean isMargins = css.isMargins(language, elementId);
		// The parent's type decides the LayoutParams class, because a parent expects params of its
		// own class. Under a RelativeLayout the margins flag is ignored, and under any other
		// parent type no params are set.
		if(addTo instanceof RelativeLayout)
		{
			
			
				ApplyRelativeLayout(view, box);
			
		}
		else if(addTo instanceof LinearLayout)
		{
			if(isMargins)
				ApplyLinearLayoutMargins(view,box);
			else
				ApplyLinearLayout(view,box);
		}
		
	}
	
	/***
	 * Apply linear layout parameters (ie: left,top, width, height, etc)
	 * @param view - View that the style will be applied to
	 * @param box - Rectangle information that the view will take on
	 */
	public void ApplyLinearLayout(View view,Rectangle box)
	{
		LinearLayout.LayoutParams rl = new LinearLayout.LayoutParams(box.getWidth(), box.getHeight());
		rl.leftMargin = box.GetLeft();
		rl.topMargin = box.GetTop();
		view.setLayoutParams(rl);
	}
	
	/***
	 * Apply linear layout parameters (ie: left,top, right, bottom, etc)
	 * @param view - View that the style will be applied to
	 * @param rect - Rectangle information that the view will take on
	 */
	public void ApplyLinearLayoutMargins(View view,Rectangle rect)
	{
		LinearLayout.LayoutParams rl = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		rl.leftMargin = rect.GetLeft();
		rl.topMargin = rect.GetTop();
		// The box's height and width are used as the bottom and right margins, and the view wraps
		// its content instead of taking the box size.
		rl.bottomMargin = rect.getHeight();
		rl.rightMargin = rect.getWidth();
		view.setLayoutParams(rl);
	}
	
	/***
	 * Apply relative layout parameters (ie: left,top, right, bottom, etc)
	 * @param view - View that the style will be applied to
	 * @param elementId - Id of a CSS section
	 */
	public void ApplyRelativeLayout(View view,String elementId)
	{
		// Sets RelativeLayout params without checking addTo, so use this only for views whose
		// parent is a RelativeLayout.
		Rectangle box = css.getBoxInfo(language, elementId,resolution);
		if(box==null)
			return;
		
		ApplyRelativeLayout(view, box);
	}
	
	/***
	 * Apply relative layout parameters (ie: left,top, right, bottom, etc)
	 * @param view - View that the style will be applied to
	 * @param box - Rectangle information that the view will take on
	 */
	public void ApplyRelativeLayout(View view,Rectangle box)
	{
		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(box.getWidth(), box.getHeight());
		rl.leftMargin = box.GetLeft();
		rl.topMargin = box.GetTop();

		view.setLayoutParams(rl);
	}
	
	/***
	 * Apply the font information to the LinearLayout
	 * @param layout - This is the LinearLayout to apply the styles to
	 * @param fontInfo - This is the structure that holds all the information about the font
	 */
	public void ApplyFontInfo(LinearLayout layout,FontRecordInfo fontInfo)
	{
		if(layout==null||fontInfo==null)
			return;
		
		// Only horizontal alignment is taken from the style, checked in the order Near, Center,
		// Far. So 0x28 (AlignCenter | AlignNear) gives START. With no alignment bit set, gravity
		// is left unchanged.
		int  style = fontInfo.getFontStyle();
		
		//Horizontal Alignment
		if ((style & AirshowEnum.PlacenameFontStyle.PlacenameFontStyle_AlignNear.getValue())!= 0) 
			layout.setHorizontalGravity(android.view.Gravity.START);
		else if ((style & AirshowEnum.PlacenameFontStyle.PlacenameFontStyle_AlignCenter.getValue())!= 0) 
			layout.setHorizontalGravity(android.view.Gravity.CENTER);
		else if ((style  & AirshowEnum.PlacenameFontStyle.PlacenameFontStyle_AlignFar.getValue())!= 0) 
			layout.setHorizontalGravity(android.view.Gravity.END);
		
	}
	
	/***
	 * Apply the font information to the TextView
	 * @param view - This is the TextView to apply the styles to
	 * @param fontInfo - This is the structure that holds all the information about the font
	 */
	public void ApplyFontInfo(TextView view,FontRecordInfo fontInfo)
	{
		if(fontInfo==null)
			return;
		
		
		int fontSize = fontInfo.getFontSize();
		//a positive font size is measured in pixels, otherwise the default unit is used
		if(fontSize>0)
			view.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontInfo.getFontSize());
		else
			view.setTextSize( fontInfo.getFontSize());
		
		// The colour int is printed as at least six hex digits. 0x00FF00 becomes "#00FF00", which
		// parseColor reads as opaque green. A value with the high byte set, such as 0x80FF0000,
		// prints eight digits and is read as ARGB, keeping its alpha.
		view.setTextColor(Color.parseColor(String.format(Locale.US, (fontInfo.getFontColor() & 0xFF000000) == 0 ? "#%06X" : "#%08X", Integer.valueOf(fontInfo.getFontColor()))));
		view.setTypeface(Utilities.getTypeFace(fontInfo),Utilities.getFontStyle(fontInfo.getFontStyle()));
		view.setGravity(Utilities.getGravity(fontInfo.getFontStyle()));

		if(fontInfo.isUpperCase())
			view.setAllCaps(true);
		
		
	}
	
	
	
	/***
	 * Apply a limit to the number of lines that can be displayed. The excess is
	 * truncated with an ellipsis
	 * @param view - This will be modified
	 * @param elementId - The element id or name
	 */
	public void ApplyLineLimit(TextView view, String elementId)
	{
		
		Rectangle box = css.getBoxInfo(language, elementId);
		if(box==null)
			return;
		
		view.setEllipsize(TextUtils.TruncateAt.END);
		// The box's x value is used as the line count. With x = 2, at most two lines show and the
		// rest is cut off by a trailing ellipsis. This box lookup ignores resolution.
		view.setMaxLines(box.getX());

	}

}
