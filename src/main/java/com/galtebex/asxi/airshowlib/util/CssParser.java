package com.galtebex.asxi.airshowlib.util;

import android.annotation.SuppressLint;

import com.galtebex.asxi.airshowlib.MainInitializer;
import com.galtebex.asxi.airshowlib.ui.FontRecordInfo;
import com.galtebex.asxi.airshowlib.ui.Rectangle;

import java.util.HashMap;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

@SuppressLint("UseSparseArrays")
public class CssParser
{
    private static final String TAG = "Airshow";
    /**
     * Maps a language code to a table of element name to parsed element. The empty-string key is
     * the default CSS, and a key mapped to null records a language whose CSS was requested without
     * being found. GetLangStatus tells that case apart from a key that was never stored.
     */
    HashMap<String, HashMap<String, CSS_ELEMENT>> m_cssMap;
    /**
     * Set by every Parse call and read by parseCssElem during that call, so each stored box keeps
     * the scaling choice that was in force when its language was parsed.
     */
    private boolean m_scaleToWindowSize = true;

    /**
     * Pairs the number of recognized items in one entry with the index just past its closing
     * brace, or -1 when the braces were not found; Parse resumes scanning at pos.
     */
    public class ParseResult
    {
        public final int count;
        public final int pos;

        public ParseResult( int a_count, int a_pos )
        {
            count = a_count;
            pos = a_pos;
        }
    }

    /**
     * Result of GetLangStatus. NONE means there is neither a non-null table for the language nor
     * any default key. MISSING_LANG means a default key exists but the language was never parsed.
     * OK_DEFAULT means the default table should be used. OK_LANG means the language has a non-null
     * table of its own.
     */
    public enum CSS_STATUS
    {
        CSS_NONE,
        CSS_MISSING_LANG,
        CSS_OK_DEFAULT,
        CSS_OK_LANG
    }

    public CssParser()
    {
        m_cssMap = new HashMap<String, HashMap<String, CSS_ELEMENT>>();
    }

    /**
     * Same as the four-argument form with scaling to the window size turned on.
     */
    public boolean Parse( String a_cssBuffer, String a_lang, boolean a_cssFound )
    {
        return Parse( a_cssBuffer, a_lang, a_cssFound, true );
    }

    /**
     * Returns true when the request duplicates an earlier one or when at least one element with
     * recognized items was stored. Returns false when a_cssFound is false or nothing usable was
     * parsed. a_lang must not be null, since isEmpty is called on it, and a_cssBuffer is read only
     * when a_cssFound is true.
     */
    public boolean Parse( String a_cssBuffer, String a_lang, boolean a_cssFound, boolean a_scaleToWindowSize )
    {
        Log.v(TAG, "CssParser::Parse: TOP");

        boolean tempReturnValue = false;

        // store if caller wants boxes scaled to the window size
        this.m_scaleToWindowSize = a_scaleToWindowSize;

        // For an empty a_lang the status is CSS_NONE only until the empty key is stored (even with
        // a null table), so the default entry is written once per instance. For a named language,
        // MISSING_LANG and NONE let parsing proceed. OK_LANG, and OK_DEFAULT (which includes a
        // language stored as null while a default exists), are treated as already requested.
        CSS_STATUS langStatus = GetLangStatus( a_lang );

        // filter out duplicate requests to cache blank CSS file OR default CSS
        if( a_lang.isEmpty() && (langStatus != CSS_STATUS.CSS_NONE ))
        {
            Log.w(TAG, "CssParser::Parse: default CSS already requested");
            return true;
        }

        // filter out duplicate requests to cache lang-specific CSS
        if(( !a_lang.isEmpty() &&
                ( langStatus != CSS_STATUS.CSS_MISSING_LANG ) &&
                ( langStatus != CSS_STATUS.CSS_NONE )))
        {
            Log.w(TAG, String.format( Locale.US, "CssParser::Parse: CSS for lang %s already requested", a_lang ));
            return true;
        }

        // determine if caller sent in valid CSS
        if( !a_cssFound )
        {
            Log.i(TAG, String.format( Locale.US, "CssParser::Parse: CSS for lang %s not available", a_lang ));
            // The null table records the request so that later Parse calls and lookups can tell
            // "requested but absent" from "never requested"; this path returns false.
            m_cssMap.put( a_lang, (HashMap<String, CSS_ELEMENT>) null );
        }
        else
        {
            HashMap<String, CSS_ELEMENT> cssElemMap = new HashMap<String, CSS_ELEMENT>();
            String cssBuffer = trimComments( a_cssBuffer );

            int currentPosition = 0;
            int start;
            int boundary;

            while( currentPosition < cssBuffer.length() )
            {
                // Skips braces, whitespace, '.' and '#' so that a class or id selector name is
                // taken without its prefix. Example: in ".title { left: 10px; }" start is 1, the
                // boundary found next is the space at 6, and elementName is "title".
                start = StringUtilities.findFirstNotOf( cssBuffer, "{}\r\t\n .#", currentPosition );
                if( start != -1 )
                {
                    boundary = StringUtilities.findFirstOf( cssBuffer, "\r\t\n {", start );
                    if( boundary != -1 )
                    {
                        CSS_ELEMENT newCssElem = new CSS_ELEMENT();
                        String elementName = cssBuffer.substring( start, boundary );

                        // parseCssElem finds the name again from start, reads up to the next '}'
                        // and fills newCssElem. In the example above it returns count 1 and pos
                        // 22, just past the '}'.
                        ParseResult parseResult = parseCssElem( cssBuffer, elementName, newCssElem, start );
                        int parsed = parseResult.count;
                        // Scanning resumes just past the '}' of this entry, or stops if the entry
                        // could not be located.
                        currentPosition = ( parseResult.pos == -1 ) ? Integer.MAX_VALUE : parseResult.pos;

                        // An entry whose only properties are margins, unrecognized keywords or a
                        // text-transform without uppercase has count 0. It is dropped here even if
                        // its box was set.
                        if( parsed > 0 )
                        {
                            Log.v(TAG, String.format( Locale.US, "CssParser::Parse: Adding element [%s] with %d item(s)", elementName, parsed ));
                            // A later entry with the same name replaces the earlier one in this
                            // table.
                            cssElemMap.put( elementName, newCssElem );
                        }
                        else
                        {
                            Log.w(TAG, String.format( Locale.US, "CssParser::Parse: Element [%s] has no valid items", elementName ));
                        }
                    }
                    else
                    {
                        // no boundary after the element name: stop scanning
                        currentPosition = Integer.MAX_VALUE;
                    }
                }
                else
                {
                	// Only separator characters remain after currentPosition, so the whole buffer
                	// has been read.
                	currentPosition = Integer.MAX_VALUE;
                    break;
                }
            }


            // The table is stored even when empty, so later Parse calls with the same language are
            // filtered out as duplicates instead of parsing again.
            m_cssMap.put( a_lang, cssElemMap );
            Log.v(TAG, String.format( Locale.US, "CssParser::Parse: Added %d CSS elements for language %s", cssElemMap.size(), a_lang ));
            tempReturnValue = (cssElemMap.isEmpty() == false);
        }

        Log.v(TAG, "CssParser::ParseTimezoneCss: BOT");

        return tempReturnValue;
    }

    /**
     * Derives the status from two facts: whether the empty key exists at all, and whether
     * a_requestedLang maps to a non-null table. Example: with keys "" and "fr" mapped to null,
     * "fr" gives OK_DEFAULT, "de" gives MISSING_LANG and "" gives OK_DEFAULT. With no empty key,
     * "fr" mapped to null gives NONE.
     */
    public CSS_STATUS GetLangStatus( String a_requestedLang )
    {
        CSS_STATUS returnValue = CSS_STATUS.CSS_NONE;

        // containsKey rather than get, so a default recorded as unavailable (null) still counts as
        // present.
        boolean defaultCss = m_cssMap.containsKey( "" );
        boolean langCssExpected = (! a_requestedLang.isEmpty());
        boolean langCssHandled = langCssExpected && m_cssMap.containsKey( a_requestedLang );
        boolean langCssAvailable = false;

        if( langCssHandled && ( m_cssMap.get( a_requestedLang ) != null ))
        {
            langCssAvailable = true;
        }

        if( langCssAvailable )
        {
            returnValue = CSS_STATUS.CSS_OK_LANG;
        }
        else if( defaultCss )
        {
            // a language that was never parsed is reported missing; otherwise the default CSS is used
            if( langCssExpected && ! langCssHandled )
            {
                returnValue = CSS_STATUS.CSS_MISSING_LANG;
            }
            else
            {
                returnValue = CSS_STATUS.CSS_OK_DEFAULT;
            }
        }

        return returnValue;
    }

    /**
     * Looks for the element in the language table, then in the default table, and returns the
     * first box whose bBoxSet is true, or null. The Rectangle returned is the stored instance,
     * already scaled by parseCssElem, so changing it changes the parsed CSS.
     */
    public final Rectangle getBoxInfo( String a_lang, String a_element )
    {
        Rectangle returnBox = null;

        //determines if we found requested language CSS or default CSS (we want to use the former)
        CSS_STATUS cssStatus = GetLangStatus( a_lang );
        // OK_DEFAULT means the language has no usable table of its own, so the first pass reads
        // the default table directly and the fallback below is skipped because a_lang is now
        // empty.
        if( cssStatus == CSS_STATUS.CSS_OK_DEFAULT )
        {
            a_lang = "";
        }

        // The do/while(false) acts as a block that break leaves early. For NONE and MISSING_LANG
        // the first pass is skipped. A MISSING_LANG request still reaches the default table
        // through the fallback, while a NONE request finds no default table there.
        do
        {
            //do nothing if we have no CSS for this language
            if(( cssStatus == CSS_STATUS.CSS_NONE ) ||
                    ( cssStatus == CSS_STATUS.CSS_MISSING_LANG ))
            {
                break;
            };

            // exit right away if language element not found
            if( m_cssMap.get( a_lang ) == null )
            {
                // Also taken when the stored table is null, for example when the default was
                // recorded as unavailable.
                break;
            }

            // exit right away if specific CSS element not found
            CSS_ELEMENT foundCssElem = m_cssMap.get( a_lang ).get( a_element );
            if( foundCssElem == null )
            {
                break;
            }

            // An entry can hold only font data. For a named language the search then continues in
            // the default table.
            if( ! foundCssElem.bBoxSet )
            {
                break;
            }

            returnBox = foundCssElem.box;
        }
        while( false );

        // exit right away if we already have results OR requested lang is the default (already used
        //   default and found nothing)
        if((( returnBox != null ) || ( a_lang.isEmpty() ))
                )
        {
            return returnBox;
        }

        //fall back to default CSS values

        do
        {
            // Reached only for a non-empty a_lang that produced no box, including a language that
            // was never parsed.
            HashMap<String, CSS_ELEMENT> defaultCss = m_cssMap.get( "" );

            if( defaultCss != null )
            {
                // exit right away if CSS element not found in default CSS
                CSS_ELEMENT foundCssElem = defaultCss.get( a_element );
                if( foundCssElem == null )
                {
                    break;
                }

                if( foundCssElem.bBoxSet == false )
                {
                    break;
                }

                returnBox = foundCssElem.box;
            }
        }
        while( false );

        return returnBox;
    }

    /**
     * First tries the name joined to a_acType with an underscore; for example "title" and "wide"
     * give "title_wide". Only if that yields no box in either the language or the default table
     * does it fall back to the plain name.
     */
    public final Rectangle getBoxInfo( String a_lang, String a_element, String a_acType )
    {
        Rectangle tempBox = getBoxInfo( a_lang, (a_element + "_" + a_acType) );
        if( tempBox == null )
        {
            tempBox = getBoxInfo( a_lang, a_element );
        }

        return tempBox;
    }

    /**
     * Same two-pass search as getBoxInfo, keyed on bFontSet, and it returns the stored
     * FontRecordInfo instance. Any font-*, text-align or color keyword sets bFontSet, so a partial
     * font in the language table hides the default table's font for that element entirely; nothing
     * is merged.
     */
    public final FontRecordInfo getFontInfo( String a_lang, String a_element )
    {
        FontRecordInfo returnFont = null;

        //determines if we found requested language CSS or default CSS (we want to use the former)
        CSS_STATUS cssStatus = GetLangStatus( a_lang );
        if( cssStatus == CSS_STATUS.CSS_OK_DEFAULT )
        {
            a_lang = "";
        }

        do
        {
            //do nothing if we have no CSS for this language
            if(( cssStatus == CSS_STATUS.CSS_NONE ) ||
                    ( cssStatus == CSS_STATUS.CSS_MISSING_LANG ))
            {
                break;
            }

            // exit right away if language element not found
            if( m_cssMap.get( a_lang ) == null )
            {
                break;
            }

            // exit right away if CSS element not found
            CSS_ELEMENT foundCssElem = m_cssMap.get( a_lang ).get( a_element );
            if( foundCssElem == null )
            {
                break;
            }

            if( foundCssElem.bFontSet == false )
            {
                break;
            }

            returnFont = foundCssElem.font;
        }
        while( false );

        // exit right away if we already have results OR requested lang is the default (already used
        //   default and found nothing)
        if((( returnFont != null ) || ( a_lang.isEmpty() ))
                )
        {
            return returnFont;
        }

        //fall back to default CSS values

        do
        {
            HashMap<String, CSS_ELEMENT> defaultCss = m_cssMap.get( "" );

            if( defaultCss != null )
            {
                // exit right away if CSS element not found in default CSS
                CSS_ELEMENT foundCssElem = defaultCss.get( a_element );
                if( foundCssElem == null )
                {
                    break;
                }

                if( foundCssElem.bFontSet == false )
                {
                    break;
                }

                returnFont = foundCssElem.font;
            }
        }
        while( false );

        return returnFont;
    }

    /**
     * True when either the suffixed name or the plain name has an entry in the language or default
     * table, whatever properties that entry carries; bBoxSet and bFontSet are not checked.
     */
    public final boolean HasElement( String a_lang, String a_element, String a_acType )
    {
        return ( findElement( a_lang, (a_element + "_" + a_acType) ) != null
                ) || ( findElement( a_lang, a_element ) != null );
    }

    /**
     * Same language-then-default search as getBoxInfo, but it returns the raw entry. An element
     * present in the language table therefore shadows the default one even when it lacks the
     * property the caller wants.
     */
    private final CSS_ELEMENT findElement( String a_lang, String a_element )
    {
        CSS_ELEMENT foundEntry = null;

        //determines if we found requested language CSS or default CSS (we want to use the former)
        CSS_STATUS cssStatus = GetLangStatus( a_lang );
        if( cssStatus == CSS_STATUS.CSS_OK_DEFAULT )
        {
            a_lang = "";
        }

        do
        {
            //do nothing if we have no CSS for this language
            if(( cssStatus == CSS_STATUS.CSS_NONE ) ||
                    ( cssStatus == CSS_STATUS.CSS_MISSING_LANG ))
            {
                break;
            }

            // exit right away if language element not found
            if( m_cssMap.get( a_lang ) == null )
            {
                break;
            }

            // exit right away if CSS element not found
            foundEntry = m_cssMap.get( a_lang ).get( a_element );
        }
        while( false );

        // exit right away if we already have results OR requested lang is the default (already used
        //   default and found nothing)
        if((( foundEntry != null ) || ( a_lang.isEmpty() ))
                )
        {
            return foundEntry;
        }

        //fall back to default CSS values

        do
        {
            HashMap<String, CSS_ELEMENT> defaultCss = m_cssMap.get( "" );

            if( defaultCss != null )
            {
                // exit right away if CSS element not found in default CSS
                foundEntry = defaultCss.get( a_element );
            }
        }
        while( false );

        return foundEntry;
    }

    /**
     * Returns null when no entry is found, or when the first entry found has no background-image
     * even though the default table's entry has one.
     */
    public final String getBackgroundImage( String a_lang, String a_element )
    {
        CSS_ELEMENT element = findElement( a_lang, a_element );
        String tempBackgroundImage = null;
        if( element != null )
        {
            tempBackgroundImage = element.backgroundImage;
        }
        return tempBackgroundImage;
    }

    /**
     * Only the margin-* keywords set bHasMargins. The margin values themselves live in the
     * element's box (left in X, top in Y, right in width, bottom in height) and are read through
     * getBoxInfo.
     */
    public final boolean isMargins( String a_lang, String a_element )
    {
        CSS_ELEMENT element = findElement( a_lang, a_element );
        boolean tempBHasMargins = false;
        if( element != null )
        {
            tempBHasMargins = element.bHasMargins;
        }
        return tempBHasMargins;
    }

    /**
     * Returns true when no entry exists in either table. When an entry is found, its bUppercase is
     * used only if bFontSet is also true, and the uppercase keyword alone does not set bFontSet. A
     * found entry without font data returns true and stops the search, so the default table is not
     * consulted.
     */
    public final boolean isTextUppercase( String a_lang, String a_element )
    {
        CSS_ELEMENT element = null;
        boolean uppercase = true;

        //determines if we found requested language CSS or default CSS (we want to use the former)
        CSS_STATUS cssStatus = GetLangStatus( a_lang );
        if( cssStatus == CSS_STATUS.CSS_OK_DEFAULT )
        {
            a_lang = "";
        }

        do
        {
            //do nothing if we have no CSS for this language
            if(( cssStatus == CSS_STATUS.CSS_NONE ) ||
                    ( cssStatus == CSS_STATUS.CSS_MISSING_LANG ))
            {
                break;
            }

            // exit right away if language element not found
            if( m_cssMap.get( a_lang ) == null )
            {
                break;
            }

            // exit right away if CSS element not found
            element = m_cssMap.get( a_lang ).get( a_element );
            if( element == null )
            {
                break;
            }

            if( element.bFontSet == true )
            {
                uppercase = element.bUppercase;
            }
        }
        while( false );

        // exit right away if we already have results OR requested lang is the default (already used
        //   default and found nothing)
        if((( element != null ) || ( a_lang.isEmpty() ))
                )
        {
            return uppercase;
        }

        //fall back to default CSS values
        do
        {
            HashMap<String, CSS_ELEMENT> defaultCss = m_cssMap.get( "" );

            if( defaultCss != null )
            {
                // exit right away if CSS element not found in default CSS
                element = defaultCss.get( a_element );
                if( element == null )
                {
                    break;
                }

                if( element.bFontSet == true )
                {
                    uppercase = element.bUppercase;
                }
            }
        }
        while( false );

        return uppercase;
    }

    /**
     * True only if the first entry found has both uniform position and uniform size, and also true
     * when no entry exists in either table. The first entry found decides, as in findElement.
     */
    public final boolean usesUniformScaling( String a_lang, String a_element )
    {
        CSS_ELEMENT element = null;
        boolean uniform = true;   // assume present by default

        //determines if we found requested language CSS or default CSS (we want to use the former)
        CSS_STATUS cssStatus = GetLangStatus( a_lang );
        if( cssStatus == CSS_STATUS.CSS_OK_DEFAULT )
        {
            a_lang = "";
        }

        do
        {
            //do nothing if we have no CSS for this language
            if(( cssStatus == CSS_STATUS.CSS_NONE ) ||
                    ( cssStatus == CSS_STATUS.CSS_MISSING_LANG ))
            {
                break;
            }

            // exit right away if language element not found
            if( m_cssMap.get( a_lang ) == null )
            {
                break;
            }

            // exit right away if CSS element not found
            element = m_cssMap.get( a_lang ).get( a_element );
            if( element == null )
            {
                break;
            }

            uniform = element.bUniformScalePosition && element.bUniformScaleSize;
        }
        while( false );

        // exit right away if we already have results OR requested lang is the default (already used
        //   default and found nothing)
        if((( element != null ) || ( a_lang.isEmpty() ))
                )
        {
            return uniform;
        }

        //fall back to default CSS values
        do
        {
            HashMap<String, CSS_ELEMENT> defaultCss = m_cssMap.get( "" );

            if( defaultCss != null )
            {
                // exit right away if CSS element not found in default CSS
                element = defaultCss.get( a_element );
                if( element == null )
                {
                    break;
                }

                uniform = element.bUniformScalePosition && element.bUniformScaleSize;
            }
        }
        while( false );

        return uniform;
    }

    /**
     * Returns the rotated-scale flag of the first entry found. parseCssElem starts every entry
     * with this flag false, so true comes back only from that keyword or when no entry exists in
     * either table.
     */
    public final boolean usesRotatedScaling( String a_lang, String a_element )
    {
        CSS_ELEMENT element = null;
        boolean uniform = true;   // assume present by default

        //determines if we found requested language CSS or default CSS (we want to use the former)
        CSS_STATUS cssStatus = GetLangStatus( a_lang );
        if( cssStatus == CSS_STATUS.CSS_OK_DEFAULT )
        {
            a_lang = "";
        }

        do
        {
            //do nothing if we have no CSS for this language
            if(( cssStatus == CSS_STATUS.CSS_NONE ) ||
                    ( cssStatus == CSS_STATUS.CSS_MISSING_LANG ))
            {
                break;
            }

            // exit right away if language element not found
            if( m_cssMap.get( a_lang ) == null )
            {
                break;
            }

            // exit right away if CSS element not found
            element = m_cssMap.get( a_lang ).get( a_element );
            if( element == null )
            {
                break;
            }

            uniform = element.bRotatedScale;
        }
        while( false );

        // exit right away if we already have results OR requested lang is the default (already used
        //   default and found nothing)
        if((( element != null ) || ( a_lang.isEmpty() ))
                )
        {
            return uniform;
        }

        //fall back to default CSS values
        do
        {
            HashMap<String, CSS_ELEMENT> defaultCss = m_cssMap.get( "" );

            if( defaultCss != null )
            {
                // exit right away if CSS element not found in default CSS
                element = defaultCss.get( a_element );
                if( element == null )
                {
                    break;
                }

                uniform = element.bRotatedScale;
            }
        }
        while( false );

        return uniform;
    }

    private String trimComments( String a_buffer )
    {
        String buffer = a_buffer;

        if( a_buffer.indexOf( "/*" ) != -1 ||
                a_buffer.indexOf( "*/" ) != -1 )
        {
            int start = buffer.indexOf( "/*" );
            int end = commentEnd( buffer, start );

            while( start != -1 )
            {
                CharSequence comment = buffer.subSequence( start, end );
                buffer = buffer.replace( comment, "" );

                start = buffer.indexOf( "/*" );
                end = commentEnd( buffer, start );
            }
        }

        return buffer;
    }

    // index just past the "*/" closing the comment opened at a_start, or the buffer length if unclosed
    private int commentEnd( String a_buffer, int a_start )
    {
        int close = a_buffer.indexOf( "*/", a_start + 2 );
        return ( close == -1 ) ? a_buffer.length() : close + 2;
    }

    // reads until end of next entry and returns the number of items found together with the
    // position after the entry (-1 if the entry could not be located)
    private ParseResult parseCssElem( String a_buffer, String a_elemName, CSS_ELEMENT a_cssElem, int a_curPosition )
    {
        // Stays -1 unless both braces are found, so Parse stops scanning at a malformed entry.
        // Once set, it survives an exception caught below, which lets Parse resume after this
        // entry.
        int currentPosition = -1;
        int start, end;

        // Cleared by a scaling keyword whose value lacks "true"; that skips the window scaling at
        // the end for this entry only.
        boolean scaleAllowed = true;
        int tokenCount = 0;

        try
        {
            // Resets the style and flags of the element so the bits ORed in below start from none.
            // bFontSet, bBoxSet and bHasMargins keep the Java default of false.
            a_cssElem.font.setFontStyle( AirshowEnum.PlacenameFontStyle.PlacenameFontStyle_None.getValue() );
            a_cssElem.bUppercase = false;                   // default to normal case
            a_cssElem.bUniformScaleSize = false;            // default to NOT present
            a_cssElem.bUniformScalePosition = false;        // default
            a_cssElem.bRotatedScale = false;                // default NOT present

            // detect element by starting position
            start = a_buffer.indexOf( a_elemName, a_curPosition );
            // Searched from the selector start that Parse found, so when called from Parse this
            // matches at a_curPosition itself.
            if( start != -1 )
            {
                // detect non-compliant text files
                start = a_buffer.indexOf( "{", start );
                if( start != -1 )
                {
                    // detect beginning non-compliant text files
                    end = a_buffer.indexOf( "}", start );
                    if( end != -1 )
                    {
                        // detect ending non-compliant text files
                        currentPosition = end + 1;
                        // Takes the text between the braces with line breaks turned into spaces.
                        // The ':' and ';' delimiters split it into alternating keywords and
                        // values, and StringTokenizer skips the empty piece after a trailing ';'.
                        // Keywords and values keep their surrounding spaces, e.g. " top" and "
                        // 20px".
                        String tempBuffer = a_buffer.substring( start + 1, end ).replace( '\r', ' ' ).replace( '\n', ' ' ).trim();
                        StringTokenizer tokens = new StringTokenizer( tempBuffer, ":;" );

                        // expect an even, greater-than-one number of tokens
                        if( (tokens.countTokens() >= 2) && (tokens.countTokens() % 2 == 0) )
                        {
                            String keyword = "";
                            String value = "";

                            // Keywords are matched with contains in the order below and the first
                            // match wins. margin-left and margin-top must stay ahead of left and
                            // top, which they contain.
                            while( tokens.hasMoreElements() )
                            {
                                keyword = tokens.nextToken();
                                if( tokens.hasMoreElements() )
                                {
                                    value = tokens.nextToken();
                                }
                                else
                                {
                                    break;
                                }

                                if( keyword.contains( "font-family" ) )
                                {
                                    // Splits a list such as ` "Main Face", serif` into names
                                    // stripped of blanks, tabs and double quotes, giving [Main
                                    // Face, serif].
                                    StringTokenizer fontTokens = new StringTokenizer( value, "," );
                                    Vector<String> tokenVector = new Vector<String>();

                                    while( fontTokens.hasMoreElements() )
                                    {
                                        String fontTok = fontTokens.nextToken();
                                        fontEnd:
                                        {
                                            int first = StringUtilities.findFirstNotOf( fontTok, " \t\"", 0 );
                                            int last = StringUtilities.findLastNotOf( fontTok, " \t\"" );

                                            // keep the token as is if it holds only blanks and double quotes
                                            if( (first == -1) || (last == -1) )
                                            {
                                                break fontEnd;
                                            }

                                            // last points at the final kept character, so it is
                                            // moved one past it because substring's end index is
                                            // exclusive.
                                            last++;
                                            fontTok = fontTok.substring( first, last );
                                        }

                                        tokenVector.add( fontTok );
                                    }

                                    a_cssElem.font.setFontFamilyNameList( tokenVector );
                                    a_cssElem.bFontSet = true;
                                    tokenCount++;
                                }
                                else if( keyword.contains( "font-size" ) )
                                {
                                    // Example: "18px" with width scale 1.5 and height scale 1.25
                                    // becomes floor(18 * 1.25) = 22. A non-integer value throws
                                    // NumberFormatException, which is caught at the bottom. Font
                                    // size is scaled even when box scaling is turned off.
                                    value = value.replace( "px", "" );
                                    value = value.trim();

                                    // scale font by the smaller of the width and height scaling factors
                                    int fontSize1 = (int) Math.floor( Integer.parseInt( value )
                                            * ( MainInitializer.getWidthScale() < MainInitializer.getHeightScale()
                                            ? MainInitializer.getWidthScale() : MainInitializer.getHeightScale() ) );
                                    a_cssElem.font.setFontSize( fontSize1 );
                                    a_cssElem.bFontSet = true;
                                    tokenCount++;
                                }
                                else if( keyword.contains( "font-weight" ) )
                                {
                                    if( value.contains( "bold" ) )
                                    {
                                        // Style flags are ORed into the bits already collected, so
                                        // bold, italic, alignment and uppercase combine within one
                                        // entry.
                                        int style = a_cssElem.font.getFontStyle();
                                        style = style | AirshowEnum.PlacenameFontStyle.PlacenameFontStyle_Bold.getValue();
                                        a_cssElem.font.setFontStyle( style );
                                    }

                                    a_cssElem.bFontSet = true;
                                    tokenCount++;
                                }
                                else if( keyword.contains( "font-style" ) )
                                {
                                    if( value.contains( "italic" ) )
                                    {

                                        int style = a_cssElem.font.getFontStyle();
                                        style = style | AirshowEnum.PlacenameFontStyle.PlacenameFontStyle_Italic.getValue();
                                        a_cssElem.font.setFontStyle( style );
                                    }

                                    a_cssElem.bFontSet = true;
                                    tokenCount++;
                                }
                                else if( keyword.contains( "background-image" ) )
                                {
                                    // Only a matching pair of surrounding double quotes is
                                    // removed; e.g. ' "bg.png"' becomes bg.png. This keyword sets
                                    // neither bFontSet nor bBoxSet.
                                    a_cssElem.backgroundImage = value.trim();
                                    if( a_cssElem.backgroundImage.startsWith( "\"" ) &&
                                            a_cssElem.backgroundImage.endsWith( "\"" ) )
                                    {
                                        a_cssElem.backgroundImage = a_cssElem.backgroundImage.substring( 1, a_cssElem.backgroundImage.length() - 1 );
                                    }
                                    tokenCount++;
                                }
                                else if( keyword.contains( "text-align" ) )
                                {
                                    // Values are checked in the order left, right, center, and
                                    // only the first match adds a flag.
                                    if( value.contains( "left" ) )
                                    {
                                        int style = a_cssElem.font.getFontStyle();
                                        style = style | AirshowEnum.PlacenameFontStyle.PlacenameFontStyle_AlignNear.getValue();
                                        a_cssElem.font.setFontStyle( style );
                                    }
                                    else if( value.contains( "right" ) )
                                    {
                                        int style = a_cssElem.font.getFontStyle();
                                        style = style | AirshowEnum.PlacenameFontStyle.PlacenameFontStyle_AlignFar.getValue();
                                        a_cssElem.font.setFontStyle( style );
                                    }
                                    else if( value.contains( "center" ) )
                                    {
                                        int style = a_cssElem.font.getFontStyle();
                                        style = style | AirshowEnum.PlacenameFontStyle.PlacenameFontStyle_AlignCenter.getValue();
                                        a_cssElem.font.setFontStyle( style );
                                    }

                                    a_cssElem.bFontSet = true;
                                    tokenCount++;
                                }
                                else if( keyword.contains( "color" ) )
                                {
                                    // Any keyword containing "color" lands here. Leading blanks,
                                    // tabs and '#' are skipped, and a value made only of these is
                                    // kept as is and then fails in Long.parseLong.
                                    colorEnd:
                                    {
                                        int first = StringUtilities.findFirstNotOf( value, " \t#", 0 );
                                        // detect improperly-formatted text files
                                        if( first == -1 )
                                        {
                                            break colorEnd;
                                        }

                                        value = value.substring( first );
                                    }

                                    // promote 6-character colors to proper 8-character colors
                                    if( value.length() == 6 )
                                    {
                                        value = "ff" + value;
                                    }

                                    // Parsed as a long because eight hex digits can exceed the int
                                    // range. The cast keeps the low 32 bits, so "#336699" becomes
                                    // ff336699 and a negative int.
                                    long longValue = Long.parseLong( value, 16 );
                                    a_cssElem.font.setFontColor( (int) longValue );
                                    a_cssElem.bFontSet = true;
                                    tokenCount++;
                                }
                                else if( keyword.contains( "margin-left" ) )
                                {
                                    // Margins fill the same box fields as positions: margin-left
                                    // goes to X, margin-right to width, margin-top to Y and
                                    // margin-bottom to height. They set bHasMargins but do not add
                                    // to tokenCount.
                                    value = value.replace( "px", "" );
                                    value = value.trim();
                                    int marginValue = Integer.parseInt( value );
                                    a_cssElem.box.setX( marginValue );
                                    a_cssElem.bBoxSet = true;
                                    a_cssElem.bHasMargins = true;
                                }
                                else if( keyword.contains( "margin-right" ) )
                                {
                                    value = value.replace( "px", "" );
                                    value = value.trim();
                                    int marginValue = Integer.parseInt( value );
                                    a_cssElem.box.setWidth( marginValue );
                                    a_cssElem.bBoxSet = true;
                                    a_cssElem.bHasMargins = true;
                                }
                                else if( keyword.contains( "margin-top" ) )
                                {
                                    value = value.replace( "px", "" );
                                    value = value.trim();
                                    int marginValue = Integer.parseInt( value );
                                    a_cssElem.box.setY( marginValue );
                                    a_cssElem.bBoxSet = true;
                                    a_cssElem.bHasMargins = true;
                                }
                                else if( keyword.contains( "margin-bottom" ) )
                                {
                                    value = value.replace( "px", "" );
                                    value = value.trim();
                                    int marginValue = Integer.parseInt( value );
                                    a_cssElem.box.setHeight( marginValue );
                                    a_cssElem.bBoxSet = true;
                                    a_cssElem.bHasMargins = true;
                                }
                                else if( keyword.contains( "left" ) )
                                {
                                    value = value.replace( "px", "" );
                                    value = value.trim();
                                    a_cssElem.box.setX( Integer.parseInt( value ) );
                                    a_cssElem.bBoxSet = true;
                                    tokenCount++;
                                }
                                else if( keyword.contains( "value" ) )
                                {
                                    // A value keyword also sets X, the same as left.
                                    value = value.replace( "px", "" );
                                    value = value.trim();
                                    a_cssElem.box.setX( Integer.parseInt( value ) );
                                    a_cssElem.bBoxSet = true;
                                    tokenCount++;
                                }
                                else if( keyword.contains( "top" ) )
                                {
                                    value = value.replace( "px", "" );
                                    value = value.trim();
                                    a_cssElem.box.setY( Integer.parseInt( value ) );
                                    a_cssElem.bBoxSet = true;
                                    tokenCount++;
                                }
                                else if( keyword.contains( "width" ) )
                                {
                                    value = value.replace( "px", "" );
                                    value = value.trim();
                                    a_cssElem.box.setWidth( Integer.parseInt( value ) );
                                    a_cssElem.bBoxSet = true;
                                    tokenCount++;
                                }
                                else if( keyword.contains( "height" ) )
                                {
                                    value = value.replace( "px", "" );
                                    value = value.trim();
                                    a_cssElem.box.setHeight( Integer.parseInt( value ) );
                                    a_cssElem.bBoxSet = true;
                                    tokenCount++;
                                }
                                else if( keyword.contains( "uppercase" ) )
                                {
                                    a_cssElem.bUppercase = Boolean.parseBoolean( value );
                                    a_cssElem.font.setIsUpperCase( a_cssElem.bUppercase );
                                    tokenCount++;
                                }
                                else if( keyword.contains( "text-transform" ) )
                                {
                                    // Only an uppercase value counts as an item; any other
                                    // text-transform value is ignored and not counted.
                                    if( value.contains( "uppercase" ) )
                                    {
                                        a_cssElem.bUppercase = true;
                                        a_cssElem.font.setIsUpperCase( true );

                                        int style = a_cssElem.font.getFontStyle();
                                        style = style | AirshowEnum.PlacenameFontStyle.PlacenameFontStyle_Uppercase.getValue();
                                        a_cssElem.font.setFontStyle( style );

                                        tokenCount++;
                                    }
                                }
                                else if( keyword.contains( "uniform-scale" ) )
                                {
                                    // Flags accumulate: "position size" or "true" sets both, while
                                    // "position" alone sets only the position flag.
                                    if( value.contains( "position" ) )
                                    {
                                        a_cssElem.bUniformScalePosition = true;
                                    }
                                    if( value.contains( "size" ) )
                                    {
                                        a_cssElem.bUniformScaleSize = true;
                                    }
                                    if( value.contains( "true" ) )
                                    {
                                        a_cssElem.bUniformScaleSize = true;
                                        a_cssElem.bUniformScalePosition = true;
                                    }

                                    tokenCount++;
                                }
                                else if( keyword.contains( "scaling" ) )
                                {
                                    // scaleAllowed is local, so it affects only this entry's box
                                    // scaling below.
                                    scaleAllowed = value.contains( "true" );
                                    tokenCount++;
                                }
                                else if( keyword.contains( "rotated-scale" ) )
                                {
                                    a_cssElem.bRotatedScale = Boolean.parseBoolean( value );
                                    tokenCount++;
                                }
                                else
                                {
                                    // log unrecognized keywords
                                    Log.w( TAG, String.format( Locale.US, "CssParser::parseCssElem(%s): keyword [%s] not recognized", a_elemName, keyword ) );
                                }
                            }
                        }
                        else
                        {
                            // log improperly-formatted text files
                            Log.w( TAG, String.format( Locale.US, "CssParser::parseCssElem(%s): invalid number of elements (%d)", a_elemName, tokens.countTokens() ) );
                        }
                    }
                    else
                    {
                        // log improperly-formatted text files
                        Log.w( TAG, String.format( Locale.US, "CssParser::parseCssElem(%s): element not properly formatted (no end)", a_elemName ) );
                    }
                }
                else
                {
                    // log improperly-formatted text files
                    Log.w( TAG, String.format( Locale.US, "CssParser::parseCssElem(%s): element not properly formatted (no start)", a_elemName ) );
                }
            }
            else
            {
                // log missing elements
                Log.w( TAG, String.format( Locale.US, "CssParser::parseCssElem(%s): element not found", a_elemName ) );
            }
        }
        catch( Exception e )
        {
            // NOTE: return current scanned position along with token count
            Log.e( TAG, String.format( Locale.US, "CssParser::parseCssElem(%s): Exception: %s", a_elemName, e.getMessage() ) );
        }

        // Boxes are scaled once here, at parse time, and stored scaled. This also runs after a
        // caught exception, using whatever box values were set before it.
        if( a_cssElem.bBoxSet && m_scaleToWindowSize && scaleAllowed )
        {
            // scale according to width and height ratios
            if( a_cssElem.bRotatedScale )
            {
                // The height and width factors are passed in the reverse order of the non-rotated
                // case below.
                a_cssElem.box.ScalePosition( MainInitializer.getHeightScale(), MainInitializer.getWidthScale() );
                a_cssElem.box.ScaleSize( MainInitializer.getHeightScale(), MainInitializer.getWidthScale() );
            }
            else
            {
                if( a_cssElem.bUniformScalePosition )
                {
                    // Uniform scaling passes the single master factor for both axes.
                    a_cssElem.box.ScalePosition( MainInitializer.getMasterScale(), MainInitializer.getMasterScale() );
                }
                else
                {
                    a_cssElem.box.ScalePosition( MainInitializer.getWidthScale(), MainInitializer.getHeightScale() );
                }

                if( a_cssElem.bUniformScaleSize )
                {
                    a_cssElem.box.ScaleSize( MainInitializer.getMasterScale(), MainInitializer.getMasterScale() );
                }
                else
                {
                    a_cssElem.box.ScaleSize( MainInitializer.getWidthScale(), MainInitializer.getHeightScale() );
                }
            }
        }

        // count is 0 when the entry was malformed, had an odd token count or had no counted
        // keyword.
        return new ParseResult( tokenCount, currentPosition );
    }

    /**
     * One parsed selector. bFontSet and bBoxSet tell the lookups whether font and box were given.
     * font and box are created in the constructor, so they are non-null even when unset.
     */
    private class CSS_ELEMENT
    {
        boolean bFontSet;
        String backgroundImage;
        FontRecordInfo font;
        boolean bBoxSet;
        Rectangle box;
        boolean bHasMargins;
        boolean bUppercase;
        boolean bUniformScalePosition;
        boolean bUniformScaleSize;
        boolean bRotatedScale;

        public CSS_ELEMENT()
        {
            backgroundImage = null;
            font = new FontRecordInfo();
            box = new Rectangle();
        }
    }
}
