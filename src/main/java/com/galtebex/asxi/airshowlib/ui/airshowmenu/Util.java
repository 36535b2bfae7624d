/*
 * Static helpers build the airshow menu's views from Rectangle boxes. They create text and image
 * views placed with RelativeLayout margins and frames padded to fit one box inside another.
 * Bitmaps come from ImageCache by file name, and drawables are loaded from file paths.
 */
package com.galtebex.asxi.airshowlib.ui.airshowmenu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtebex.asxi.airshowlib.ui.FontRecordInfo;
import com.galtebex.asxi.airshowlib.ui.Rectangle;
import com.galtebex.asxi.airshowlib.ui.Utilities;
import com.galtebex.asxi.airshowlib.util.ImageCache;
import com.galtebex.asxi.airshowlib.util.Log;

public class Util {
	private static final String TAG = "AirshowMenu";

	/**
	 * The context is not used; the bitmap comes from ImageCache, keyed by file name.
	 */
	public static Bitmap getBitmapFile(Context context, String filename) {
		Bitmap bitmap = ImageCache.getBitmap(filename);
		return bitmap;
	}


	/**
	 * The padding insets the inner box within the outer one. Left and top are the inner box's own
	 * X and Y; right and bottom are the gaps between the two boxes' right and bottom edges. For
	 * example, an outer right of 100 and an inner right of 90 give a right padding of 10.
	 */
	public static FrameLayout createFrameLayout(Context context, Rectangle inner, Rectangle outer) {
		FrameLayout	frame = new FrameLayout(context);
		int left = inner.getX();
		int top = inner.getY();
		int right = outer.GetRight() - inner.GetRight();
		int bottom = outer.GetBottom() - inner.GetBottom();
		frame.setPadding(left, top, right, bottom);
		return frame;
	}

	/**
	 * Create image view and set image bitmap onto it
	 */
	public static ImageView createImageView(Context context, Rectangle box, String filename, boolean resizeIfAndroidBarPresent) {
		ImageView  imgview = new ImageView(context);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(box.getWidth(), box.getHeight());
		params.leftMargin = box.getX();
		params.topMargin = box.getY();
		imgview.setLayoutParams(params);
		// FIT_XY stretches the bitmap, cropped or not, to fill the box exactly.
		imgview.setScaleType(ImageView.ScaleType.FIT_XY);
		Bitmap bitmap = null;
		//---Crop the image when the display is shorter than the box
		if (resizeIfAndroidBarPresent) {
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			int displayHeight = size.y;
			Log.i(TAG, "createImageView - resizeIfAndroidBarPresent - displayHeight=%d imageHeight=%d", displayHeight, box.getHeight());
			// Only the top part of the bitmap is kept, in proportion. Example: display height 720,
			// box height 800, bitmap height 1000 gives (720/800)*1000 = 900 rows, which FIT_XY
			// then stretches into the box. A display at least as tall as the box leaves the image
			// whole.
			if (displayHeight < box.getHeight()) {
				Log.i(TAG, "createImageView - resizing image", displayHeight, box.getHeight());
				Bitmap bitmapFile = getBitmapFile(context, filename);
				int reducedHeight = (int)(((float)displayHeight / (float)box.getHeight()) * bitmapFile.getHeight());
				bitmap = Bitmap.createBitmap(bitmapFile, 0, 0, bitmapFile.getWidth(), reducedHeight);
			} else {
				Log.i(TAG, "createImageView - resizeIfAndroidBarPresent - image size unchanged");
				bitmap = getBitmapFile(context, filename);
			}
		} else {
			bitmap = getBitmapFile(context, filename);
		}
		imgview.setImageBitmap(bitmap);
		return imgview;
	}

	/**
	 * Makes centered, white, non-selectable text whose size is height in raw pixels, using the
	 * typeface returned for null font info.
	 */
	public static TextView createTextView(Context context, Rectangle box, int height) {
		TextView textView = new TextView(context);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(box.getWidth(), box.getHeight());
		params.leftMargin = box.getX();
		params.topMargin = box.getY();
		textView.setLayoutParams(params);
		textView.setGravity(Gravity.CENTER);// This layout class defines how anything contained within the view should be aligned.
		textView.setTextColor(Color.WHITE);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, height);//Set size needed. It is the number of pixels on the phone screen
		textView.setTextIsSelectable(false);

		Typeface typeFace = Utilities.getTypeFace(null);
		textView.setTypeface (typeFace);
		return textView;
	}

	/**
	 * Alignment, color, pixel size and typeface come from the supplied font info instead of fixed
	 * values.
	 */
	public static TextView createTextView(Context context, Rectangle box,  FontRecordInfo fontInfo, final int textAlignment) {
		TextView textView = new TextView(context);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(box.getWidth(), box.getHeight());
		params.leftMargin = box.getX();
		params.topMargin = box.getY();
		textView.setLayoutParams(params);
		textView.setGravity(textAlignment);// This layout class defines how anything contained within the view should be aligned.
		int	color = fontInfo.getFontColor();
		if (color == 0) {	// This may not be accurate for White, a value of 0 indicates not specified.
			color = Color.WHITE;
		}
		textView.setTextColor(color);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontInfo.getFontSize());//Set size needed. It is the number of pixels on the phone screen
		textView.setTextIsSelectable(false);
		Typeface typeFace = Utilities.getTypeFace(fontInfo);
		textView.setTypeface (typeFace);
		return textView;
	}

	/**
	 * Any exception while loading is logged and null is returned, so callers must handle a null
	 * drawable.
	 */
	public static BitmapDrawable getBitmapDrawableFile(Context context, String filename) {
		BitmapDrawable drawable = null;
		try {
			drawable = new BitmapDrawable(context.getResources(), filename);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
		return drawable;
	}
}
