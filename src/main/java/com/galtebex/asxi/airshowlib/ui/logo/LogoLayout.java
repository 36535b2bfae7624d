/*
 * Displays one full-screen image on a black background as the Image scene of the perspective
 * sequence. setImageName looks up a resource name through NativeInterface, decodes the file with
 * Utilities, recycles any earlier bitmap and fits the new one into a single top-left-aligned
 * TopLeftCropImageView with an image matrix. A skipped or failed load reports the scene as done to
 * StateEngine, so the sequence moves on. The view owns its bitmap: setImageName, setBitmap and
 * unload each recycle the previous one before dropping it.
 */
package com.galtebex.asxi.airshowlib.ui.logo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galtebex.asxi.airshowlib.MainInitializer;
import com.galtebex.asxi.airshowlib.NativeInterface;
import com.galtebex.asxi.airshowlib.ui.PerspectiveItem;
import com.galtebex.asxi.airshowlib.ui.Utilities;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener;
import com.galtebex.asxi.airshowlib.ui.states.StateEngine;
import com.galtebex.asxi.airshowlib.util.Log;
import com.galtebex.asxi.airshowlib.util.StringUtilities;
import com.galtebex.asxi.airshowlib.util.TopLeftCropImageView;

public class LogoLayout extends RelativeLayout implements PerspectiveItem
{
	private TopLeftCropImageView _logo; 
	
	/**
	 * Name of the image now shown. It is compared case-insensitively so the same image is not
	 * reloaded, and unload clears it so that name can load again.
	 */
	private String sImageName = null;
	/**
	 * Bitmap owned by this view; it is recycled before being replaced and on unload.
	 */
	private Bitmap bmImage = null;
	
	public LogoLayout(Context context) 
	{
		super(context);
		commonCtor();
	}
	
	public LogoLayout (Context context, String sImageName)
	{
		super(context);
		commonCtor();
		setImageName(sImageName);
	}
	
	/**
	 * Returns true only when a new image was found and decoded. It returns false, and reports the
	 * Image scene done to StateEngine, when the name is null, equals the current name ignoring
	 * case, has no resource file, or decodes to null.
	 */
	public boolean setImageName(String sImageName)
	{
		Log.e("Airshow", "LogoLayout.setImageName(" + sImageName + ") TOP");
		
		boolean bReturnVal = false;
		String sImageFilename;
		
		if ( sImageName != null && ( this.sImageName == null || !sImageName.equalsIgnoreCase(this.sImageName) ) ) {
			sImageFilename = NativeInterface.getResource( sImageName, false );
			if ( sImageFilename != null ) 
			{
				bReturnVal = true;
				// The old bitmap is recycled before the new decode, so both are not held in memory
				// at once.
				if ( bmImage != null && !bmImage.isRecycled() ) {
					Log.e("Airshow", "LogoLayout.setImageName(" + sImageName + ") calling bmImage.recycle on " + this.sImageName + "!!!!!!!");
					bmImage.recycle();
				}
				// The name is stored before decoding, so after a failed decode the same name is
				// treated as a duplicate until unload clears it.
				this.sImageName = sImageName;
				bmImage = Utilities.getBitmapFile( getContext(), sImageFilename, false, 1 );
				if ( bmImage != null ) {
					_logo.setImageBitmap(bmImage);
					if ( MainInitializer.getWidthScale() != 1 ) 
					{
						// Scale by the display width scale and center vertically.
						Matrix iMatrix = _logo.getImageMatrix();
						iMatrix.setScale(MainInitializer.getWidthScale(), MainInitializer.getWidthScale());
						// Example: a width scale of 0.5, a display height of 800 and a
						// 1200-pixel-high bitmap give a scaled height of 600 and an offset of 200,
						// so the image moves 100 pixels down; a negative offset moves it up.
						int iOffset = MainInitializer.getDisplayMetrics().heightPixels- Math.round(bmImage.getHeight() * MainInitializer.getWidthScale());
						if (iOffset != 0) 
						{
							iMatrix.postTranslate(0, Math.round(iOffset / 2.0f) );
						}
						_logo.setImageMatrix(iMatrix);
						_logo.setScaleType(ImageView.ScaleType.MATRIX);
					} else {
						
						Matrix iMatrix = _logo.getImageMatrix();
						// Scale image up to fill as much of the screen as possible without changing the aspect ratio:
						// Scale the view width/height by the actual image width/height.
						float nVwidth = bmImage.getWidth()  - _logo.getPaddingLeft() - _logo.getPaddingRight();
						float nVheight = bmImage.getHeight() - _logo.getPaddingTop() - _logo.getPaddingBottom();
						// Each ratio compares the bitmap's pixel size, less padding, with the
						// drawable's intrinsic size. With 100 pixels of horizontal padding, a
						// 1000x600 bitmap and a 500x300 drawable give 1.8 and 2, and the larger
						// value, 2, is used.
						float nWscale = nVwidth/_logo.getDrawable().getIntrinsicWidth();
						float nHscale = nVheight/_logo.getDrawable().getIntrinsicHeight();
						float nScale = nWscale;
						
						if (nHscale > nWscale)
							nScale = nHscale;
						
						iMatrix.setScale(nScale, nScale);
						_logo.setImageMatrix(iMatrix);
						_logo.setScaleType(ImageView.ScaleType.MATRIX);
						
				    }
				} else {
					// Clears the view so it no longer draws the previous bitmap, which has already
					// been recycled.
					_logo.setImageBitmap(null);
					bReturnVal = false;
				}
			}
		}
		
		if ( !bReturnVal ) {
			Log.e("Airshow", "LogoLayout.setImageName ERROR skip item");
			StateEngine.setAPDone(getSceneType());
		}
		return bReturnVal;
	}

	/**
	 * Shows a caller-supplied bitmap, which this view then owns and recycles on the next
	 * replacement or on unload; sImageName is left unchanged.
	 */
	public void setBitmap(Bitmap bmFileBitmap)
	{
		if ( bmImage != null && !bmImage.isRecycled() ) {
			Log.d("Airshow", "LogoLayout.setBitmap(" + sImageName + ") calling bmImage.recycle!!!!!!!");
			bmImage.recycle();
		}
		bmImage = bmFileBitmap;

		_logo.setImageBitmap(bmImage);
	}

	private void commonCtor() 
	{
		// Opaque black shows wherever the image does not cover the layout.
		this.setBackgroundColor(0xff000000);
		
		this.setPadding(0, 0, 0, 0);
		this.setGravity(Gravity.CENTER);

		createViews(this.getContext());
	}

	private void createViews(Context context) 
	{
		_logo = new TopLeftCropImageView(context);

		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		
		addView(_logo, lp);
	}
	
	/**  PerspectiveItem implementation methods follow. **/
	
	@Override
	public StateChangeListener.Scenes getSceneType() 
	{
		return StateChangeListener.Scenes.Image;
	}

	@Override
	public void init(String param, boolean autoRun) 
	{
		Log.d("Airshow", "LogoLayout.init(" + param + ")");
		Log.v("Airshow", "LogoLayout.init TOP free memory = " + StringUtilities.formatLongWithCommas( Utilities.getAvailableMemory() ));
		// In standalone mode a failed load is reported done here as well as inside setImageName.
		if ( !setImageName(param) && MainInitializer.IsStandalone() ) {
			StateEngine.setAPDone(getSceneType());  // Moves on if loading image fails.
		}
		Log.v("Airshow", "LogoLayout.init BOT free memory = " + StringUtilities.formatLongWithCommas( Utilities.getAvailableMemory() ));
	}

	@Override
	public void start() {	}	
	
	@Override
	public void onPause(boolean onPause) 
	{ 
		
	}
	

	@Override
	public void unload() 
	{
		Log.v("Airshow", "LogoLayout.unload TOP free memory = " + StringUtilities.formatLongWithCommas( Utilities.getAvailableMemory() ));
		Log.d("Airshow", "Unloading LogoLayout");
		if ( bmImage != null && !bmImage.isRecycled() ) {
			Log.v("Airshow", "LogoLayout.unload(" + sImageName + ") calling bmImage.recycle!!!!!!!");
			bmImage.recycle();
		}
		// Clearing the name lets a later init with the same name load the image again instead of
		// being skipped as a duplicate.
		if ( sImageName != null ) {
			sImageName = null;
		}
		// Asks the runtime for a garbage collection before the closing free-memory figure is
		// logged.
		System.gc();
		Log.v("Airshow", "LogoLayout.unload BOT free memory = " + StringUtilities.formatLongWithCommas( Utilities.getAvailableMemory() ));
	}

	@Override
	public void refresh() 
	{

	}
}
