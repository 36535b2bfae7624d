/*
 * Renders a place-name label to an Android bitmap, uploads it as an OpenGL texture, and measures
 * label sizes for layout. A label's font comes either from a family list and style bits given to
 * the constructor or from FontRecordInfoCache by record id. createBitmap must run before
 * createTexture, which returns false while no bitmap exists, and the texture id stays -1 until
 * then. The static getTextExtents overloads apply the same padding and line spacing as
 * createBitmap, so a size measured beforehand matches the bitmap drawn later for the same text and
 * font record.
 */
package com.galtebex.asxi.airshowlib.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.opengl.GLUtils;
import android.util.DisplayMetrics;

import com.galtebex.asxi.airshowlib.ui.FontRecordInfo;
import com.galtebex.asxi.airshowlib.ui.Size;
import com.galtebex.asxi.airshowlib.ui.Utilities;

import java.util.Arrays;
import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

public class PoiText
{
    private static final String TAG = "PoiText";

    /**
     * Extra pixels added to both width and height; the single-line baseline and the first
     * multi-line line sit 3 px, half of it, in from the edge.
     */
    private static final int PADDING = 6;

    /**
     * Gap between lines as a fraction of line height, e.g. 0.1 of a 20 px line is 2 px.
     */
    private static final float LINESPACE_FACTOR = 0.1f;

    private String _text = null;

    /**
     * Stays -1 until createTexture succeeds, then holds the GL name generated for this label.
     */
    private int _textureId = -1;
    private Bitmap _poiBitmap = null;
    private FontRecordInfo _fontRecord;
    private long _poiId = -1;

    // This is used when we don't know the font record id
    public PoiText(String text, String fontName, int fontSize, int fontStyle, int fontColor, int fontShadowColor, long poiId)
    {
        // The upper 16 bits of fontStyle carry the style flags; e.g. 0x00050000 becomes 5 after
        // masking and shifting.
        int styles = (fontStyle & 0xFFFF0000);
        styles = (styles >> 16);

        String defaultFamily = fontName;
        // Each comma-separated family is trimmed and kept as a fallback list; the first trimmed
        // entry becomes the default only when there are several, otherwise fontName is kept
        // untrimmed. A string of only commas splits to an empty array, leaving familyNames null.
        String[] familiesArray = (fontName.split(","));
        Vector<String> familyNames = null;

        if(familiesArray != null && familiesArray.length > 0)
        {
            for(int i = 0; i < familiesArray.length; i++)
            {
                familiesArray[i] = familiesArray[i].trim();
            }
            defaultFamily = (familiesArray.length > 1) ? familiesArray[0] : defaultFamily;
            familyNames = new Vector<>(Arrays.asList(familiesArray));
        }

        _text = text;
        _poiId = poiId;

        _textureId = -1;

        _fontRecord = new FontRecordInfo(-1, -1, fontSize, fontColor, fontShadowColor, styles, false, defaultFamily,
            familyNames, AirshowEnum.LanguageReadOrder.LanguageReadOrder_None);

        _poiBitmap = null;
    }

    // This is used when we do know the font record id
    public PoiText(String text, int fontRecordId, long poiId)
    {
        _text = text;
        _poiId = poiId;
        _textureId = -1;
        // If the cache yields null, createBitmap returns false and getTextExtents returns null.
        _fontRecord = getFontRecord(fontRecordId);
        _poiBitmap = null;
    }

    public long getPoiId()
    {
        return _poiId;
    }

    public int getTextureId()
    {
        return _textureId;
    }

    /**
     * Null until createBitmap has run.
     */
    public Size getBitmapSize()
    {
        if(_poiBitmap != null)
        {
            return new Size(_poiBitmap.getWidth(), _poiBitmap.getHeight());
        }
        else
        {
            Log.w(TAG, "getBitmapSize: Bitmap is null!");
            return null;
        }
    }

    // Note that the _text string might have been uppercased by createBitmap
    public String getText()
    {
        return _text;
    }

    /**
     * Because the static path upper-cases again when the flag is set, the result is the same
     * before or after createBitmap.
     */
    public Size getTextExtents()
    {
        return getTextExtents(_text, _fontRecord);
    }

    public static Size getTextExtents(String text, int fontRecordId)
    {
        FontRecordInfo info = getFontRecord(fontRecordId);
        return getTextExtents(text, info);
    }

    /**
     * Measures with a bare Paint at the given size, so the default typeface is used with no style
     * flags or upper-casing; sizes can differ from a bitmap built from a font record.
     */
    public static Size getTextExtents2(String text, float fontSize)
    {
        return getTextExtents(text, fontSize);
    }

    /**
     * Returns false only when there is no font record; otherwise it replaces any earlier bitmap.
     * Upper-casing rewrites _text itself, so getText afterwards returns the upper-cased string.
     */
    public boolean createBitmap()
    {
        if(_fontRecord == null) { return false; }

        int fontStyle = _fontRecord.getFontStyle();

        boolean outline = ((fontStyle & AirshowEnum.PlacenameFontStyle.PlacenameFontStyle_Outline.getValue()) != 0);
        boolean shadow = ((fontStyle & AirshowEnum.PlacenameFontStyle.PlacenameFontStyle_Shadow.getValue()) != 0);

        // Make sure text is uppercase
        if((fontStyle & AirshowEnum.PlacenameFontStyle.PlacenameFontStyle_Uppercase.getValue()) != 0)
        {
            _text = _text.toUpperCase(LanguageUtilities.getAndroidLocale());
        }

        // Setup the stroke brush for outline text
        Paint outlinePaint = null;
        // An outline paint exists only with the outline flag; it draws a 3 px stroke in the shadow
        // color beneath the fill.
        if(outline)
        {
            outlinePaint = new Paint();
        }

        if(outlinePaint != null)
        {
            if(outline)
            {
                outlinePaint.setStyle(Paint.Style.STROKE);
                outlinePaint.setStrokeWidth(3.0f);
                setTextColor(outlinePaint, _fontRecord.getFontShadowColor());
            }
            else
            {
                setTextColor(outlinePaint, 0xFF000000);
            }

            setTextSize(outlinePaint);
            setFontStyle(outlinePaint, _fontRecord);

            outlinePaint.setTypeface(Utilities.getTypeFace(_fontRecord));
            outlinePaint.setTextAlign(Paint.Align.CENTER);

            outlinePaint.setAntiAlias(true);
        }

        // Setup the text brush
        Paint paint = new Paint();
        setTextSize(paint);
        setFontStyle(paint, _fontRecord);
        setTextColor(paint, _fontRecord.getFontColor());

        paint.setTypeface(Utilities.getTypeFace(_fontRecord));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setAntiAlias(true);

        // Adds a 1 px blur offset 1.5 px right and down in the shadow color, drawn together with
        // the fill rather than as a separate pass.
        if(shadow)
        {
            paint.setShadowLayer(1.0f, 1.5f, 1.5f, _fontRecord.getFontShadowColor());
        }

        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // Single-line size is measured width and font height, each truncated and padded: a width
        // of 100.7 and height of 23.4 give 106 by 29.
        int width = (int)paint.measureText(_text) + PADDING;
        int height = (int)(fontMetrics.bottom - fontMetrics.top) + PADDING;
        boolean multiline = false;

        // Text with a newline is sized line by line instead, replacing the single-line values.
        if(_text.indexOf("\n") != -1)
        {
            Size bitmapSize = getMultilineTextExtents(_text, paint, LINESPACE_FACTOR);
            // Save off the text bitmap size plus padding
            width = bitmapSize.getWidth() + PADDING;
            height = bitmapSize.getHeight() + PADDING;
            multiline = true;
        }

        // Create the text bitmap.
        _poiBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        _poiBitmap.setDensity(DisplayMetrics.DENSITY_DEFAULT);

        Canvas canvas = new Canvas(_poiBitmap);

        if(multiline)
        {
            // Shadow is passed as false, so drawMultiline draws every line at the same x with no
            // extra offset.
            drawMultiline(canvas, paint, outlinePaint, LINESPACE_FACTOR, false);
        }
        else
        {
            // Adjust y for bottom descent
            float x = (canvas.getWidth() / 2f);
            // With center alignment x is the middle; the baseline sits fontMetrics.bottom plus 3
            // px above the bottom edge so descenders fit inside the padding.
            float y = (canvas.getHeight() - fontMetrics.bottom) - 3f;

            // The stroke is drawn first so the fill lands on top of it.
            if(outlinePaint != null)
            {
                canvas.drawText(_text, x, y, outlinePaint);
            }

            canvas.drawText(_text, x, y, paint);
        }

        return true;
    }


    /**
     * Baselines start at 3 px minus ascent, which is negative, so the first line's top sits about
     * 3 px below the top edge; each following baseline moves down by fontHeight plus space, e.g.
     * 22 px for a 20 px line at 0.1. Lines are centered on the canvas to match the paints' center
     * alignment. When shadow is true and a stroke paint is given, x and y grow by 3 px after each
     * stroke, and that growth carries into later lines.
     */
    private void drawMultiline(Canvas canvas, Paint paint, Paint stroke, float linespace, boolean shadow)
    {
        String[] lines = _text.split("\n");
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();

        float fontHeight = -(fontMetrics.top) + fontMetrics.bottom;

        // A stroked paint adds its stroke width to the line height, as getMultilineTextExtents
        // does, so drawing and sizing agree.
        if(paint.getStyle() == Paint.Style.FILL_AND_STROKE || paint.getStyle() == Paint.Style.STROKE)
        {
            fontHeight += paint.getStrokeWidth();
        }

        float space = fontHeight * linespace;
        int numStrings = lines.length;
        int x = (canvas.getWidth() / 2);
        int y = (3 - (int)paint.ascent());

        for(int i = 0; i < numStrings; i++)
        {
            if(stroke != null)
            {
                canvas.drawText(lines[i], x, y, stroke);

                // Offset the following text when drawing a shadow
                if(shadow)
                {
                    x += 3;
                    y += 3;
                }
            }

            canvas.drawText(lines[i], x, y, paint);

            y += (fontHeight + space);
        }
    }


    /**
     * Create a gl texture.
     *
     * @param gl The GL context
     */
    public boolean createTexture(final GL10 gl)
    {
        // Must run on the thread that owns the GL context, after createBitmap; nothing in this
        // class deletes the texture or recycles the bitmap.
        if(_poiBitmap == null) { return false; }

        // Create Texture objects
        final int[] textures = new int[1];

        gl.glGenTextures(1, textures, 0); // Generate texture-ID array

        // Create linear-filtered texture
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);   // Bind to texture ID
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);

        // Clamp texture coordinates to the edge
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);

        // Row alignment of 1 lets rows of any byte width upload without padding.
        gl.glPixelStorei(GL10.GL_UNPACK_ALIGNMENT, 1);

        // Use Android GLUtils to specify a two-dimensional texture image from our bitmap
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, _poiBitmap, 0);

        // The id is stored only after the upload, so -1 means no texture has been created.
        _textureId = textures[0];
        return true;
    }

    // Get font record info for the specified font record id
    private static FontRecordInfo getFontRecord(int fontRecordId)
    {
        return (FontRecordInfoCache.getInstance().get(fontRecordId));
    }

    /**
     * Applies the same upper-casing, size, style and typeface as createBitmap, leaving out color
     * and shadow, which do not change measured width.
     */
    private static Size getTextExtents(String text, FontRecordInfo fontRecord)
    {
        if(fontRecord == null)
        {
            Log.w(TAG, "getTextExtents: font record is null!");
            return null;
        }

        if((fontRecord.getFontStyle() & AirshowEnum.PlacenameFontStyle.PlacenameFontStyle_Uppercase.getValue()) != 0)
        {
            text = text.toUpperCase(LanguageUtilities.getAndroidLocale());
        }

        Paint paint = new Paint();
        setTextSize(paint, fontRecord);
        setFontStyle(paint, fontRecord);
        paint.setTypeface(Utilities.getTypeFace(fontRecord));
        Size size = null;

        if(text.indexOf("\n") != -1)
        {
            Size bitmapSize = getMultilineTextExtents(text, paint, LINESPACE_FACTOR);

            int width = bitmapSize.getWidth() + PADDING;
            int height = bitmapSize.getHeight() + PADDING;

            size = new Size(width, height);
        }
        else
        {
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();

            int width = (int)(paint.measureText(text)) + PADDING;
            int height = (int)(fontMetrics.bottom - fontMetrics.top) + PADDING;

            size = new Size(width, height);
        }

        return size;
    }

    /**
     * Height is fontHeight per line plus linespace gaps only between lines: for 3 lines at 20 px
     * and 0.1, space is 0.1 * 20 * 2 = 4 and height is 64. Width is the widest line, each
     * truncated to an int.
     */
    private static Size getMultilineTextExtents(String text, Paint paint, float linespace)
    {
        Size bitmapSize = null;
        String[] lines = text.split("\n");
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        float fontHeight = -(fontMetrics.top) + fontMetrics.bottom;

        if(paint.getStyle() == Paint.Style.FILL_AND_STROKE || paint.getStyle() == Paint.Style.STROKE)
        {
            fontHeight += paint.getStrokeWidth();
        }

        float space = linespace * fontHeight * (lines.length - 1);
        int height = (int)(fontHeight * lines.length + space);
        int width = 0;

        for(int i = 0; i < lines.length; i++)
        {
            int w = (int)paint.measureText(lines[i]);

            width = (w > width) ? w : width;
        }

        bitmapSize = new Size(width, height);

        return bitmapSize;
    }


    private static Size getTextExtents(String text, float fontSize)
    {
        Paint paint = new Paint();
        paint.setTextSize(fontSize);

        Size size = null;

        if(text.indexOf("\n") != -1)
        {
            Size bitmapSize = getMultilineTextExtents(text, paint, LINESPACE_FACTOR);

            int width = bitmapSize.getWidth() + PADDING;
            int height = bitmapSize.getHeight() + PADDING;

            size = new Size(width, height);
        }
        else
        {
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();

            int width = (int)(paint.measureText(text)) + PADDING;
            int height = (int)(fontMetrics.bottom - fontMetrics.top) + PADDING;

            size = new Size(width, height);
        }

        return size;
    }


    private void setTextSize(Paint targetPaint)
    {
        setTextSize(targetPaint, _fontRecord);
    }

    /**
     * Paint text size is in pixels and is taken from the record as is.
     */
    private static void setTextSize(Paint targetPaint, FontRecordInfo fontRecord)
    {
            if(fontRecord.getFontSize() > 0) {
                targetPaint.setTextSize(fontRecord.getFontSize());
            } else {
                targetPaint.setTextSize(fontRecord.getFontSize());
            }
    }


    /**
     * Only the low 24 bits are used and alpha is forced to 255, e.g. 0x80336699 gives r 51, g 102,
     * b 153, fully opaque.
     */
    private void setTextColor(Paint targetPaint, int fontColor)
    {
        int r = (0x00FF0000 & fontColor);
        r = (r >> 16);
        int g = (0x0000FF00 & fontColor);
        g = (g >> 8);
        int b = (0x000000FF & fontColor);

        targetPaint.setARGB(255, r, g, b);
    }


    /**
     * Bold, italic and underline are simulated on the paint with fake bold, a -0.25 horizontal
     * skew and underline. Flags are only set, never cleared, so each caller passes a fresh Paint.
     */
    private static void setFontStyle(Paint targetPaint, FontRecordInfo fontRecord)
    {
        int fontStyle = fontRecord.getFontStyle();

        if((fontStyle & AirshowEnum.PlacenameFontStyle.PlacenameFontStyle_Bold.getValue()) != 0)
        {
            targetPaint.setFakeBoldText(true);
        }

        if((fontStyle & AirshowEnum.PlacenameFontStyle.PlacenameFontStyle_Italic.getValue()) != 0)
        {
            targetPaint.setTextSkewX(-0.25f);
        }

        if((fontStyle & AirshowEnum.PlacenameFontStyle.PlacenameFontStyle_Underline.getValue()) != 0)
        {
            targetPaint.setUnderlineText(true);
        }
    }
}
