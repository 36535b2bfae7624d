package com.galtebex.asxi.airshowlib.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Locale;

/**
 * String helpers: lenient parsing with defaults, C++-style character searches (CssParser) and
 * number formatting with the separators that LanguageUtilities takes from custom.xml.
 */
public class StringUtilities
{
    /**
     * The text trimmed, or the default when it is null or not an integer.
     */
    public static int ParseInteger( String a_text, int a_default )
    {
        if( a_text == null )
            return a_default;
        try
        {
            return Integer.parseInt( a_text.trim() );
        }
        catch( NumberFormatException e )
        {
            return a_default;
        }
    }

    public static float ParseFloat( String a_text, float a_default )
    {
        if( a_text == null )
            return a_default;
        try
        {
            return Float.parseFloat( a_text.trim() );
        }
        catch( NumberFormatException e )
        {
            return a_default;
        }
    }

    /**
     * "true" or "false" in any case, trimmed; anything else, null included, gives the default.
     */
    public static boolean ParseBoolean( String a_text, boolean a_default )
    {
        if( a_text == null )
            return a_default;
        String text = a_text.trim();
        if( text.equalsIgnoreCase( "true" ) )
            return true;
        if( text.equalsIgnoreCase( "false" ) )
            return false;
        return a_default;
    }

    public static boolean isBlank( String a_text )
    {
        return ( a_text == null ) || a_text.trim().isEmpty();
    }

    /**
     * Reads the stream to its end as UTF-8. The caller closes the stream.
     */
    public static String convertStreamToString( InputStream a_stream ) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while( ( count = a_stream.read( buffer ) ) != -1 )
        {
            out.write( buffer, 0, count );
        }
        return out.toString( "UTF-8" );
    }

    /**
     * Index of the first character at or after a_pos that is one of a_chars, or -1. A negative
     * a_pos (the -1 that CssParser carries after a malformed entry) finds nothing, like npos.
     */
    public static int findFirstOf( String a_text, String a_chars, int a_pos )
    {
        if( a_pos < 0 )
            return -1;
        for( int i = a_pos; i < a_text.length(); i++ )
        {
            if( a_chars.indexOf( a_text.charAt( i ) ) != -1 )
                return i;
        }
        return -1;
    }

    /**
     * Index of the first character at or after a_pos that is not one of a_chars, or -1.
     */
    public static int findFirstNotOf( String a_text, String a_chars, int a_pos )
    {
        if( a_pos < 0 )
            return -1;
        for( int i = a_pos; i < a_text.length(); i++ )
        {
            if( a_chars.indexOf( a_text.charAt( i ) ) == -1 )
                return i;
        }
        return -1;
    }

    /**
     * Index of the last character that is not one of a_chars, or -1.
     */
    public static int findLastNotOf( String a_text, String a_chars )
    {
        for( int i = a_text.length() - 1; i >= 0; i-- )
        {
            if( a_chars.indexOf( a_text.charAt( i ) ) == -1 )
                return i;
        }
        return -1;
    }

    /**
     * Regroups a plain number from the engine ("12345.5") with the configured separators
     * ("12,345.5", or "12.345,5" with grouping Period and decimal Comma), keeping its decimals.
     * Text that is not a plain number comes back unchanged.
     */
    public static String formatNumber( String a_number )
    {
        BigDecimal value = parseNumber( a_number );
        if( value == null )
            return a_number;
        return format( value, Math.max( value.scale(), 0 ) );
    }

    /**
     * Like formatNumber, with the decimals an AirshowEnum.InfoValueFormat code asks for:
     * Integer 0, Fract1 1, Fract3 3 (rounded half up). None and unknown codes keep the decimals.
     */
    public static String reFormatNumber( String a_number, int a_format )
    {
        BigDecimal value = parseNumber( a_number );
        if( value == null )
            return a_number;

        int decimals;
        if( a_format == AirshowEnum.InfoValueFormat.infoValueFormat_Integer.getValue() )
            decimals = 0;
        else if( a_format == AirshowEnum.InfoValueFormat.infoValueFormat_Fract1.getValue() )
            decimals = 1;
        else if( a_format == AirshowEnum.InfoValueFormat.infoValueFormat_Fract3.getValue() )
            decimals = 3;
        else
            decimals = Math.max( value.scale(), 0 );

        return format( value.setScale( decimals, RoundingMode.HALF_UP ), decimals );
    }

    public static String formatLongWithCommas( long a_number )
    {
        return LanguageUtilities.getDecimalFormatter( "#,##0", "0" ).format( a_number );
    }

    /**
     * For example 1536 gives "1.5 KB".
     */
    public static String bytesToString( int a_bytes )
    {
        return scaleBytes( a_bytes, "" );
    }

    public static String bytesPerSecondToString( double a_bytesPerSecond )
    {
        return scaleBytes( a_bytesPerSecond, "/s" );
    }

    /**
     * "promo.png" gives "promo"; a name without an extension is returned as is.
     */
    public static String stripFileExtension( String a_fileName )
    {
        int dot = extensionDot( a_fileName );
        return ( dot == -1 ) ? a_fileName : a_fileName.substring( 0, dot );
    }

    /**
     * "promo.png" gives "png" (no dot); "" when there is no extension.
     */
    public static String getFileExtension( String a_fileName )
    {
        int dot = extensionDot( a_fileName );
        return ( dot == -1 ) ? "" : a_fileName.substring( dot + 1 );
    }

    private static int extensionDot( String a_fileName )
    {
        int dot = a_fileName.lastIndexOf( '.' );
        return ( dot > a_fileName.lastIndexOf( '/' ) ) ? dot : -1;
    }

    private static String scaleBytes( double a_value, String a_suffix )
    {
        String[] units = { "B", "KB", "MB", "GB" };
        int unit = 0;
        while( ( Math.abs( a_value ) >= 1024 ) && ( unit < units.length - 1 ) )
        {
            a_value /= 1024;
            unit++;
        }
        if( unit == 0 )
            return String.format( Locale.US, "%.0f %s%s", a_value, units[unit], a_suffix );
        return String.format( Locale.US, "%.1f %s%s", a_value, units[unit], a_suffix );
    }

    // a plain decimal number ("-12", "345.67"), or null
    private static BigDecimal parseNumber( String a_number )
    {
        if( a_number == null )
            return null;
        String text = a_number.trim();
        if( !text.matches( "[-+]?\\d+(\\.\\d+)?" ) )
            return null;
        return new BigDecimal( text );
    }

    private static String format( BigDecimal a_value, int a_decimals )
    {
        String fraction = "";
        if( a_decimals > 0 )
        {
            fraction = new String( new char[a_decimals] ).replace( '\0', '0' );
            fraction = "." + fraction;
        }
        return LanguageUtilities.getDecimalFormatter( "#,##0" + fraction, "0" + fraction ).format( a_value );
    }
}
