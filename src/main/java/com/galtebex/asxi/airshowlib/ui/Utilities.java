package com.galtebex.asxi.airshowlib.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtebex.asxi.airshowlib.MainApp;
import com.galtebex.asxi.airshowlib.MainInitializer;
import com.galtebex.asxi.airshowlib.NativeInterface;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.Scenes;
import com.galtebex.asxi.airshowlib.util.AirshowEnum.PlacenameFontStyle;
import com.galtebex.asxi.airshowlib.util.CssParser;
import com.galtebex.asxi.airshowlib.util.ImageCache;
import com.galtebex.asxi.airshowlib.util.LanguageUtilities;
import com.galtebex.asxi.airshowlib.util.Log;
import com.galtebex.asxi.airshowlib.util.StringUtilities;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Vector;

/**
 * Static helpers shared by the screens: views placed by CSS boxes, bitmaps from content files,
 * fonts, CSS parsers and scene kinds.
 */
public class Utilities {
	private static final String TAG = "Utilities";

	/**
	 * Typefaces loaded from content font files, keyed by file name. A file that could not be
	 * loaded is kept as null, so it is not looked up again.
	 */
	private static final HashMap<String, Typeface> s_fontFiles = new HashMap<String, Typeface>();
	/**
	 * One shared parser per style sheet name (getMultiLanguageParser). It holds the default sheet
	 * and every language asked for so far.
	 */
	private static final HashMap<String, CssParser> s_multiLanguageParsers = new HashMap<String, CssParser>();

	/*
	 * Views
	 */

	/**
	 * A text view styled by the font record (which may be null). It has no layout parameters.
	 */
	public static TextView createTextView(Context context, String text, FontRecordInfo font) {
		TextView view = new TextView(context);
		view.setText(text);
		if (font != null) {
			int style = font.getFontStyle();
			// a size of 0 means none was set, so the default size stays
			if (font.getFontSize() > 0)
				view.setTextSize(TypedValue.COMPLEX_UNIT_PX, font.getFontSize());
			// as in airshowmenu.Util, a colour of 0 means none was set and gives white
			view.setTextColor(font.getFontColor() == 0 ? Color.WHITE : font.getFontColor());
			view.setTypeface(getTypeFace(font), getFontStyle(style));
			view.setGravity(getGravity(style));
			if ((style & PlacenameFontStyle.PlacenameFontStyle_Underline.getValue()) != 0)
				view.setPaintFlags(view.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
			if ((style & PlacenameFontStyle.PlacenameFontStyle_Shadow.getValue()) != 0)
				view.setShadowLayer(1.0f, 1.5f, 1.5f, font.getFontShadowColor());
			if (font.isUpperCase() || (style & PlacenameFontStyle.PlacenameFontStyle_Uppercase.getValue()) != 0)
				view.setAllCaps(true);
		}
		return view;
	}

	/**
	 * Same, placed at the box through RelativeLayout parameters (none when the box is null).
	 */
	public static TextView createTextView(Context context, String text, FontRecordInfo font, Rectangle box) {
		TextView view = createTextView(context, text, font);
		if (box != null)
			view.setLayoutParams(getLayoutParams(box));
		return view;
	}

	public static ImageView createImageView(Context context, Bitmap bitmap, Rectangle box) {
		ImageView view = new ImageView(context);
		view.setImageBitmap(bitmap);
		if (box != null)
			view.setLayoutParams(getLayoutParams(box));
		return view;
	}

	/**
	 * The image comes from ImageCache, so it is shared and must not be recycled; callers drop it
	 * with ImageCache.removeBitmap (POIPanelFodors.dismiss).
	 */
	public static ImageView createImageView(Context context, String filename, Rectangle box) {
		return createImageView(context, ImageCache.getBitmap(filename), box);
	}

	public static ImageView createImageView(Context context, String filename, int x, int y, int width, int height) {
		return createImageView(context, filename, new Rectangle(x, y, width, height));
	}

	/**
	 * An image button showing the cached image with no button frame behind it.
	 */
	public static ImageButton createImageButton(Context context, String filename, Rectangle box) {
		ImageButton button = new ImageButton(context);
		button.setImageBitmap(ImageCache.getBitmap(filename));
		button.setBackground(null);
		if (box != null)
			button.setLayoutParams(getLayoutParams(box));
		return button;
	}

	public static ImageButton createImageButton(Context context, String filename, int x, int y, int width, int height) {
		return createImageButton(context, filename, new Rectangle(x, y, width, height));
	}

	/**
	 * Sets the text only when it changed, so repeated flight data updates do not re-lay out the
	 * view. Null shows as empty.
	 */
	public static void setText(TextView view, String text) {
		if (view == null)
			return;
		if (text == null)
			text = "";
		if (!text.contentEquals(view.getText()))
			view.setText(text);
	}

	private static RelativeLayout.LayoutParams getLayoutParams(Rectangle box) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(box.getWidth(), box.getHeight());
		params.leftMargin = box.GetLeft();
		params.topMargin = box.GetTop();
		return params;
	}

	/*
	 * Fonts
	 */

	/**
	 * The record's font file (font records from the info database name one; it is a content path
	 * resolved through NativeInterface.getResource), else the first of its family names that the
	 * system knows, else the default typeface. A null record gives the default typeface. The style
	 * is not applied here (see getFontStyle).
	 */
	public static Typeface getTypeFace(FontRecordInfo font) {
		if (font == null)
			return Typeface.DEFAULT;

		String fileName = font.getFontFileName();
		if (fileName != null && !fileName.isEmpty()) {
			Typeface typeface = getFontFileTypeface(fileName);
			if (typeface != null)
				return typeface;
		}

		Vector<String> families = font.getFontFamilyNameList();
		if (families == null || families.isEmpty()) {
			families = new Vector<String>();
			families.add(font.getFontFamilyName());
		}
		for (String family : families) {
			if (family == null || family.isEmpty())
				continue;
			// an unknown family gives the default typeface back
			Typeface typeface = Typeface.create(family, Typeface.NORMAL);
			if (typeface != null && !typeface.equals(Typeface.DEFAULT))
				return typeface;
		}
		return Typeface.DEFAULT;
	}

	private static Typeface getFontFileTypeface(String fileName) {
		synchronized (s_fontFiles) {
			if (s_fontFiles.containsKey(fileName))
				return s_fontFiles.get(fileName);

			Typeface typeface = null;
			String path = NativeInterface.getResource(fileName, true);
			if (path != null && new File(path).exists()) {
				try {
					typeface = Typeface.createFromFile(path);
				} catch (RuntimeException e) {
					Log.e(TAG, "getTypeFace: cannot load font %s: %s", path, e.getMessage());
				}
			}
			s_fontFiles.put(fileName, typeface);
			return typeface;
		}
	}

	/**
	 * PlacenameFontStyle bits to a Typeface style (NORMAL, BOLD, ITALIC, BOLD_ITALIC).
	 */
	public static int getFontStyle(int style) {
		boolean bold = (style & PlacenameFontStyle.PlacenameFontStyle_Bold.getValue()) != 0;
		boolean italic = (style & PlacenameFontStyle.PlacenameFontStyle_Italic.getValue()) != 0;
		if (bold && italic)
			return Typeface.BOLD_ITALIC;
		if (bold)
			return Typeface.BOLD;
		if (italic)
			return Typeface.ITALIC;
		return Typeface.NORMAL;
	}

	/**
	 * PlacenameFontStyle alignment bits to a Gravity, vertically centred. As in
	 * CssBuilder.ApplyFontInfo(LinearLayout,...) AlignNear wins over AlignCenter, which wins over
	 * AlignFar; no alignment bit gives START.
	 */
	public static int getGravity(int style) {
		int horizontal = Gravity.START;
		if ((style & PlacenameFontStyle.PlacenameFontStyle_AlignNear.getValue()) != 0)
			horizontal = Gravity.START;
		else if ((style & PlacenameFontStyle.PlacenameFontStyle_AlignCenter.getValue()) != 0)
			horizontal = Gravity.CENTER_HORIZONTAL;
		else if ((style & PlacenameFontStyle.PlacenameFontStyle_AlignFar.getValue()) != 0)
			horizontal = Gravity.END;
		return horizontal | Gravity.CENTER_VERTICAL;
	}

	/*
	 * Bitmaps
	 */

	/**
	 * Decodes the image file at full size. Every call decodes anew, so the caller owns (and may
	 * recycle) the result. Null when the path is null or the file cannot be decoded.
	 */
	public static Bitmap getBitmapFile(Context context, String filename) {
		return getBitmapFile(context, filename, false, true, 1);
	}

	public static Bitmap getBitmapFile(Context context, String filename, boolean bSystemScale, int sampleSize) {
		return getBitmapFile(context, filename, bSystemScale, true, sampleSize);
	}

	public static Bitmap getBitmapFile(Context context, String filename, boolean bSystemScale, boolean bPurgeable, int sampleSize) {
		return getBitmapFile(context, filename, bSystemScale, bPurgeable, sampleSize, 0, 0);
	}

	/**
	 * @param bSystemScale - also scale by the display's width and height scales (getSystemScaledBitmap)
	 * @param bPurgeable - BitmapFactory.Options.inPurgeable
	 * @param sampleSize - decode every n-th pixel (2 gives half width and height); 0 and 1 give full size
	 * @param width, height - when both are positive, the decoded image is resized to them
	 */
	@SuppressWarnings("deprecation")
	public static Bitmap getBitmapFile(Context context, String filename, boolean bSystemScale, boolean bPurgeable,
	                                   int sampleSize, int width, int height) {
		if (filename == null)
			return null;

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = bPurgeable;
		options.inSampleSize = Math.max(sampleSize, 1);
		Bitmap bitmap = BitmapFactory.decodeFile(filename, options);
		if (bitmap == null) {
			Log.e(TAG, "getBitmapFile: cannot decode %s", filename);
			return null;
		}

		if (width > 0 && height > 0 && (bitmap.getWidth() != width || bitmap.getHeight() != height)) {
			Bitmap sized = Bitmap.createScaledBitmap(bitmap, width, height, true);
			bitmap.recycle();
			bitmap = sized;
		}
		if (bSystemScale) {
			Bitmap scaled = getSystemScaledBitmap(bitmap);
			if (scaled != bitmap)
				bitmap.recycle();
			bitmap = scaled;
		}
		return bitmap;
	}

	/**
	 * Scaled by the display's width and height scales. The source is left alone (it may be a
	 * shared ImageCache bitmap); at scale 1 the source itself is returned.
	 */
	public static Bitmap getSystemScaledBitmap(Bitmap bitmap) {
		return getScaledBitmap(bitmap, MainInitializer.getWidthScale(), MainInitializer.getHeightScale());
	}

	/**
	 * Scaled by the master scale on both axes, keeping the aspect ratio.
	 */
	public static Bitmap getUniformScaledBitmap(Bitmap bitmap) {
		return getScaledBitmap(bitmap, MainInitializer.getMasterScale(), MainInitializer.getMasterScale());
	}

	private static Bitmap getScaledBitmap(Bitmap bitmap, float xScale, float yScale) {
		if (bitmap == null)
			return null;
		int width = Math.max(1, Math.round(bitmap.getWidth() * xScale));
		int height = Math.max(1, Math.round(bitmap.getHeight() * yScale));
		if (width == bitmap.getWidth() && height == bitmap.getHeight())
			return bitmap;
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/**
	 * A glow frame glowWidth wide around a box of the rectangle's size, blurred, in the given ARGB
	 * colour. The bitmap is 2 * glowWidth larger than the rectangle on each axis; the offsets only
	 * move it, in CreateHighlightRect. Null for a missing or empty rectangle or a glow width below 1.
	 */
	public static Bitmap CreateHighlightImage(Rectangle rect, int glowWidth, int offsetX, int offsetY, int color) {
		if (rect == null || rect.IsEmpty() || glowWidth < 1)
			return null;

		Bitmap bitmap = Bitmap.createBitmap(rect.getWidth() + 2 * glowWidth, rect.getHeight() + 2 * glowWidth,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(color);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(glowWidth);
		paint.setMaskFilter(new BlurMaskFilter(Math.max(glowWidth / 2f, 1f), BlurMaskFilter.Blur.NORMAL));
		float half = glowWidth / 2f;
		canvas.drawRect(half, half, bitmap.getWidth() - half, bitmap.getHeight() - half, paint);
		return bitmap;
	}

	/**
	 * Where the CreateHighlightImage bitmap goes: the rectangle grown by glowWidth on each side and
	 * moved by the offsets. Null for a missing rectangle.
	 */
	public static Rectangle CreateHighlightRect(Rectangle rect, int glowWidth, int offsetX, int offsetY) {
		if (rect == null)
			return null;
		Rectangle glow = new Rectangle(rect);
		glow.Grow(glowWidth, glowWidth);
		glow.setX(glow.getX() + offsetX);
		glow.setY(glow.getY() + offsetY);
		return glow;
	}

	/*
	 * Style sheets
	 */

	/**
	 * Parses the style sheet file under the given language (as HiddenSettingsLayout does with its
	 * built-in sheet). Null when the path is null or the file is missing or unreadable.
	 */
	public static CssParser parseCSSFile(Context context, String path, String lang, boolean scaleToWindowSize) {
		String css = readTextFile(path);
		if (css == null) {
			Log.w(TAG, "parseCSSFile: no style sheet %s", path);
			return null;
		}
		CssParser parser = new CssParser();
		parser.Parse(css, (lang == null) ? "" : lang, true, scaleToWindowSize);
		return parser;
	}

	/**
	 * The shared parser of /asxic/<resolution>/style/<cssName>.css (the default sheet), with the
	 * current language's <cssName>_<lang>.css added when first asked for. Null when the default
	 * sheet is missing.
	 */
	public static CssParser getMultiLanguageParser(Context context, String cssName) {
		synchronized (s_multiLanguageParsers) {
			CssParser parser = s_multiLanguageParsers.get(cssName);
			if (parser == null) {
				String css = readTextFile(NativeInterface.getResource(
						String.format(Locale.US, "/asxic/%s/style/%s.css", MainApp.getResolutionString(), cssName), true));
				if (css == null) {
					Log.e(TAG, "getMultiLanguageParser: no style sheet %s", cssName);
					return null;
				}
				parser = new CssParser();
				parser.Parse(css, "", true);
				s_multiLanguageParsers.put(cssName, parser);
			}

			String lang = LanguageUtilities.getLanguageTwoLett();
			if (parser.GetLangStatus(lang) == CssParser.CSS_STATUS.CSS_MISSING_LANG)
				instantiateCssParserWithLang(context, lang, parser, cssName);
			return parser;
		}
	}

	/**
	 * Adds the language's sheet <cssName>_<lang>.css to the parser. Without one the language is
	 * recorded as having none, so it reads the default sheet.
	 */
	public static void instantiateCssParserWithLang(Context context, String lang, CssParser parser, String cssName) {
		String css = readTextFile(NativeInterface.getResource(
				String.format(Locale.US, "/asxic/%s/style/%s_%s.css", MainApp.getResolutionString(), cssName, lang), true));
		parser.Parse(css, lang, css != null);
	}

	private static String readTextFile(String path) {
		if (path == null || !new File(path).isFile())
			return null;
		try {
			FileInputStream in = new FileInputStream(path);
			try {
				return StringUtilities.convertStreamToString(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Log.e(TAG, "cannot read %s: %s", path, e.getMessage());
			return null;
		}
	}

	/*
	 * Scenes
	 */

	/**
	 * The scenes that MainApp.switchView shows in the GL layout.
	 */
	public static boolean isGLScene(Scenes scene) {
		switch (scene) {
			case FlightDataUnavailable:
			case Overhead:
			case MidFlight:
			case TotalRoute:
			case FlightPreview:
			case Panorama:
			case TimeZoneGlobe:
			case GlobalZoom:
			case RLI:
			case Roaming:
			case TestScene:
			case Makkah:
			case Image:
			case Miqat:
			case HighestRes:
			case SpinningGlobe:
			case DayNightGlobe:
			case RotatingPOI:
			case WorldClocks:
			case FlightInfo:
				return true;
			default:
				return false;
		}
	}

	/**
	 * The GL scenes that MainApp.switchView shows modally (showModalGLScene).
	 */
	public static boolean isSceneModalGL(Scenes scene) {
		return (scene == Scenes.WorldClocks) || (scene == Scenes.FlightInfo);
	}

	/**
	 * Scenes a viewer can pick from the views menu, that is those with a menu view item (None is
	 * the auto-play item, not a scene).
	 */
	public static boolean isInteractiveScene(Scenes scene) {
		return (scene != Scenes.None) && !scene.toVenueMediaIdString().isEmpty();
	}

	/**
	 * Bytes the VM heap can still take.
	 */
	public static long getAvailableMemory() {
		Runtime runtime = Runtime.getRuntime();
		return runtime.maxMemory() - (runtime.totalMemory() - runtime.freeMemory());
	}
}
