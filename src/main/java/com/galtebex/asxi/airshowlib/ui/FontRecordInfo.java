/*
 * Holds the font settings for one text category: id, size, ARGB colors, style flags, case, family
 * names, font file, face id and reading direction. It is a mutable record with a getter and setter
 * per field and no logic of its own. Three constructors build it: a default one with empty
 * strings, a full one from caller values, and a copy constructor that delegates to the full one.
 * toString(String) formats most fields for logging.
 */
package com.galtebex.asxi.airshowlib.ui;

import com.galtebex.asxi.airshowlib.util.AirshowEnum;

import java.util.Locale;
import java.util.Vector;

@SuppressWarnings({ "WeakerAccess", "unused" })
public class FontRecordInfo {
  protected int m_geoRefIdCatTypeId;
  protected int m_fontId;
  protected int m_fontSize;
  protected int m_fontColor;
  protected int m_fontShadowColor;
  protected int m_fontStyle;           // may be bold or italic or (possibly both)
  protected boolean m_isUpperCase;
  protected String m_fontFamilyName;
  // The full and copy constructors keep the caller's Vector by reference rather than duplicating
  // it. Edits through one record's list are therefore seen by every record sharing it.
  protected Vector<String> m_fontFamilyNameList;
  protected String m_fontPath;
  protected String m_markerFilename;
  protected String m_fontFileName;     // font could be in an asset or a file
  protected int m_fontFaceId;          // freetype font face identifier
  protected AirshowEnum.LanguageReadOrder m_leftToRight;    // direction text is read

  // Numeric fields and m_isUpperCase keep Java's defaults of 0 and false. The strings become empty
  // and the list is new and empty. m_leftToRight is left null.
  public FontRecordInfo() {
    m_fontFamilyName = "";
    m_fontFamilyNameList = new Vector<>();
    m_fontPath = "";
    m_markerFilename = "";
    m_fontFileName = "";
    m_fontFaceId = 0;
  }

  /**
   * FontRecordInfo()
   *   @param m_geoRefIdCatTypeId - index into the FontManager text entities or the airport text categories
   *   @param fontId - index into the TextCategoryType list
   *   @param fontSize - pixels
   *   @param fontColor - color in ARGB format, alpha channel usually is ignored
   *   @param fontStyle - flags: eITALIC=TRUE and eBOLD=TRUE requests Bold Italic style
   */
  public FontRecordInfo(int m_geoRefIdCatTypeId, int fontId, int fontSize, int fontColor, int fontShadowColor,
                        int fontStyle, boolean isUpperCase, String fontFamilyName,
                        Vector<String> fontFamilyNameList, AirshowEnum.LanguageReadOrder leftToRight) {
    // The this. qualifier is needed because this parameter has the same name as the field and
    // shadows it.
    this.m_geoRefIdCatTypeId = m_geoRefIdCatTypeId;
    m_fontId = fontId;
    m_fontSize = fontSize;
    m_fontColor = fontColor;
    m_fontShadowColor = fontShadowColor;
    m_fontStyle = fontStyle;
    m_isUpperCase = isUpperCase;
    m_fontFamilyNameList = fontFamilyNameList;
    m_fontFamilyName = fontFamilyName;
    m_leftToRight = leftToRight;
    // m_fontPath and m_markerFilename are not assigned here, so with this constructor they stay
    // null instead of the empty strings the default constructor gives.
    m_fontFileName = "";
    m_fontFaceId = 0;
  }

  public FontRecordInfo(FontRecordInfo newFontRecordInfo) {
    // Delegates to the full constructor, which resets file name and face id to empty and 0, so the
    // next two lines restore the source's values. Font path and marker file name are not copied
    // and remain null. The family name list is the same Vector object as the source's.
    this(newFontRecordInfo.m_geoRefIdCatTypeId, newFontRecordInfo.m_fontId, newFontRecordInfo.m_fontSize,
        newFontRecordInfo.m_fontColor, newFontRecordInfo.m_fontShadowColor,
        newFontRecordInfo.m_fontStyle, newFontRecordInfo.m_isUpperCase, newFontRecordInfo.m_fontFamilyName,
        newFontRecordInfo.m_fontFamilyNameList, newFontRecordInfo.m_leftToRight);
    m_fontFileName = newFontRecordInfo.m_fontFileName;
    m_fontFaceId = newFontRecordInfo.m_fontFaceId;
  }

  public int getGeoRefIdCatTypeId() {
    return m_geoRefIdCatTypeId;
  }
  public void setGeoRefIdCatTypeId(int geoRefIdCatTypeId) {
    m_geoRefIdCatTypeId = geoRefIdCatTypeId;
  }


  public int getFontId() {
    return m_fontId;
  }
  public void setFontId(int fontId) {
    m_fontId = fontId;
  }


  public int getFontSize() {
    return m_fontSize;
  }
  public void setFontSize(int fontSize) {
    m_fontSize = fontSize;
  }


  public int getFontColor() {
    return m_fontColor;
  }
  public void setFontColor(int fontColor) {
    m_fontColor = fontColor;
  }


  public int getFontShadowColor() {
    return m_fontShadowColor;
  }
  public void setFontShadowColor(int fontShadowColor) {
    m_fontShadowColor = fontShadowColor;
  }


  public int getFontStyle() {
    return m_fontStyle;
  }
  public void setFontStyle(int fontStyle) {
    m_fontStyle = fontStyle;
  }


  public boolean isUpperCase() {
    return m_isUpperCase;
  }
  public void setIsUpperCase(boolean isUpperCase) {
    m_isUpperCase = isUpperCase;
  }


  public Vector<String> getFontFamilyNameList() {
    return m_fontFamilyNameList;
  }
  public void setFontFamilyNameList(Vector<String> fontFamilyNameList) { m_fontFamilyNameList = fontFamilyNameList; }


  public String getFontFamilyName() {
    return m_fontFamilyName;
  }
  public void setFontFamilyName(String fontFamilyName) {
    m_fontFamilyName = fontFamilyName;
  }


  public String getFontFileName() {
    return m_fontFileName;
  }
  public void setFontFileName(String fontFileName) {
    m_fontFileName = fontFileName;
  }


  public int getFontFaceId() {
    return m_fontFaceId;
  }
  public void setFontFaceId(int fontFaceId) {
    m_fontFaceId = fontFaceId;
  }


  public String getMarkerFilename() {
    return m_markerFilename;
  }
  public void setMarkerFilename(String markerFilename) {
    m_markerFilename = markerFilename;
  }


  public String getFontPath() {
    return m_fontPath;
  }
  public void setFontPath(String fontPath) {
    m_fontPath = fontPath;
  }


  // Returns the read-order enum rather than a boolean. It is null if the record came from the
  // default constructor and setLeftToRight was never called.
  public AirshowEnum.LanguageReadOrder isLeftToRight() { return m_leftToRight; }
  public void setLeftToRight(AirshowEnum.LanguageReadOrder leftToRight) { m_leftToRight = leftToRight; }


  // Takes a parameter, so it overloads rather than overrides Object.toString. String concatenation
  // and plain logging of the object still use Object's version. Locale.US keeps the number
  // formatting independent of the device locale. Shadow color, the upper-case flag, the name list
  // and the read order are left out.
  public final String toString(String callerName) {
    String temp = String.format(Locale.US,"FontRecordInfo() Enter caller=%s\n", callerName);
    temp += String.format(Locale.US,"FontRecordInfo(1) m_geoRefIdCatTypeId=%d, m_fontId=%d, m_fontPath=%s\n", m_geoRefIdCatTypeId, m_fontId, m_fontPath);
    temp += String.format(Locale.US,"FontRecordInfo(2) m_fontSize=%d,  m_fontColor=%d, m_fontStyle=%d\n", m_fontSize, m_fontColor, m_fontStyle );
    temp += String.format(Locale.US,"FontRecordInfo(3) m_fontFamilyName=%s, markerfilename=%s, fontFileName=%s, fontFaceId=%d\n", m_fontFamilyName, m_markerFilename, m_fontFileName, m_fontFaceId);
    temp += "FontRecordInfo() Leave\n";
    return temp;
  }
}
