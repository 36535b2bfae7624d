package com.galtebex.asxi.airshowlib.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.galtebex.asxi.airshowlib.MainInitializer;
import com.galtebex.asxi.airshowlib.NativeInterface;
import com.galtebex.asxi.airshowlib.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;

// Class to support Application Globalization and Localization
@SuppressLint("UseSparseArrays")
public class LanguageUtilities {
    // Static Members
    private static Locale _androidLocale = Locale.US; // Android Locale

    // Language Info Data Structures
    private static HashMap<Integer,LanguageInfo> _languageInfoMap;
    /**
     * Id 1 is also the id init assigns when it falls back to English.
     */
    private static int _currentLanguageId = 1; // "eng" english language when running for first time, may also be "French" or "German", etc

    // Grouping Separators
    private static int _groupingSeparatorMode = 0; // Either Language, None, Comma, Period, or Space. Default to "Language"
    /**
     * Starting values stay in effect until setValueFormattingModes runs, and unknown modes leave
     * them unchanged.
     */
    private static char _groupingSeparator = ','; //Either None, Comma, Period, or Space, or based on Language
    private static boolean _groupingSeparatorNone = false; // When true, do NOT use grouping separator

    private static int _decimalSeparatorMode = 0; // Either Language, Comma, or Period. Default to "Language"
    private static char _decimalSeparator = '.'; // Either Period or Comma

    /**
     * Cache key for getLocalizedComma; it is always updated together with _lastComma.
     */
    private static String _lastCommaLanguage = ""; // Last language that comma was used for
    private static String _lastComma = ",";                        // Returned comma

    /**
     * The code is lowercased with Locale.US so that matching does not depend on the device's own
     * case rules. The listed codes map directly. Any other code takes the first installed locale
     * with that ISO 3 language, or Locale.US if none has it.
     */
    private static void setAndroidLocale(String threeLetters){
        threeLetters = threeLetters.toLowerCase(Locale.US);

        // Some Android Locale direct settings
        if(threeLetters.equals("eng")){
            _androidLocale = Locale.US;
        }else if(threeLetters.equals("ara")) {
            _androidLocale = Locale.US;     // No "Arabic Language" Locale, set to default
        } else if(threeLetters.equals("fra")) {
            _androidLocale = Locale.FRANCE;
        } else if(threeLetters.equals("deu")) {
            _androidLocale = Locale.GERMAN;
        } else if(threeLetters.equals("ita")) {
            _androidLocale = Locale.ITALIAN;
        } else if(threeLetters.equals("jpn")) {
            _androidLocale = Locale.JAPANESE;
        } else if(threeLetters.equals("zho")) {
            _androidLocale = Locale.TRADITIONAL_CHINESE;    // Set to traditional chinese
        } else if(threeLetters.equals("kor")) {
            _androidLocale = Locale.KOREAN;
        } else if(threeLetters.equals("zhk")) {
            _androidLocale = Locale.SIMPLIFIED_CHINESE;     // Set to simplified chinese
        }else{
            // For other languages, lets search through all Locales
            Locale[] locales = Locale.getAvailableLocales();
            // Several installed locales can share one language, so the country picked depends on
            // the array order.
            boolean found = false;
            for(Locale l : locales){
                String l3 = l.getISO3Language();
                if(l3.toLowerCase(Locale.US).equals(threeLetters)){
                    _androidLocale = l;
                    found = true;
                    break;
                }
            }

            if(!found){
                // If we get here, full Locale is not found on the system. Try to use default
                _androidLocale = Locale.US;
            }
        }
    }

    public static Resources getLocalizedResources(Context context, Locale desiredLocale) {
        Configuration conf = context.getResources().getConfiguration();
        // Works on a copy so the live configuration returned by the context's resources is not
        // altered.
        conf = new Configuration(conf);
        conf.setLocale(desiredLocale);
        Context localizedContext = context.createConfigurationContext(conf);
        return localizedContext.getResources();
    }

    // Get String for the localized comma
    public static String getLocalizedComma(Context context) {
        // Only look-up again if the language has changed since we last looked up
        if (_lastCommaLanguage.equals(LanguageUtilities.getLanguageThreeLett())) {
            // Returns the cached value while the current three-letter code equals the one last
            // looked up.
            return _lastComma;
        }

        // Determine the locale from the threeLetters string
        Locale useLocale = Locale.getDefault();

        // Get list of all installed Locales
        Locale[] localeArray = Locale.getAvailableLocales();

        // Loop through all Locales to find a match
        for (Locale l : localeArray) {
            String l3 = l.getISO3Language();
            // The stored code is compared as is, so it must already be lowercase to match. Without
            // a match the default locale is used.
            if (l3.toLowerCase(Locale.US).equals(LanguageUtilities.getLanguageThreeLett())) {
                useLocale = l;
                break;
            }
        }

        Log.d("LocaleTest", "getLocalizedComma() Using Locale: " + useLocale.toString());

        // Get the resources for the particular locale
        Resources resources = getLocalizedResources(context, useLocale);

        // Get the comma string for the particular locale
        String comma = resources.getString(R.string.comma);

        Log.d("LocaleTest", "getLocalizedComma() comma = " + comma);

        // Cache this info for next call
        _lastCommaLanguage = LanguageUtilities.getLanguageThreeLett();
        // The cache is only updated after the string lookup returns.
        _lastComma = comma;

        return comma;
    }

    public static Locale getAndroidLocale(){return _androidLocale;}

    /**
     * Valid only after init. Returns an empty string when the current id has no map entry.
     */
    public static String getLanguageThreeLett(){
        if(_languageInfoMap.get(_currentLanguageId) != null)
            return _languageInfoMap.get(_currentLanguageId).getThreeLetters();
        return "";
    }

    public static String getLanguageTwoLett() {
        if (_languageInfoMap.get(_currentLanguageId) != null)
            return _languageInfoMap.get(_currentLanguageId).getTwoLetters();
        return "";
    }

    // Return whether the current language is read right to left.
    public static boolean isRightToLeft(){
        // With no entry for the current id, the text is treated as left to right.
        if(_languageInfoMap.get(_currentLanguageId) != null)
            return !_languageInfoMap.get(_currentLanguageId).isLeft2right();
        return false;
    }

    // Get Current language info
    public static LanguageInfo getCurrentLanguageInfo(){
        return _languageInfoMap.get(_currentLanguageId);
    }

    // Get information for a particular language (such as overhead language). If null, then create new via NDK
    public static LanguageInfo getLanguageInfo(int langId) {
        // On a miss the language is fetched from the native side and stored under the id it
        // reports, which is not necessarily the one requested.
        if (_languageInfoMap.get(langId) != null)
            return _languageInfoMap.get(langId);

        LanguageInfo li = NativeInterface.getLanguageInfoById(langId);
        _languageInfoMap.put(li.getLangId(), li);
        return li;
    }

    /**
     * Each call replaces the whole map, dropping languages that getLanguageInfo added earlier.
     */
    public static void init(LanguageInfo langInfo){
        _languageInfoMap = new HashMap<Integer, LanguageInfo>();

        String threeLetters = "";
        String twoLetters = "";

        // Load in our initial language. Default (if none) provided is US English
        if(langInfo != null) {
            threeLetters = langInfo.getThreeLetters();
            twoLetters = langInfo.getTwoLetters();
        }

        if(threeLetters.isEmpty()) {
            // Fall back to US English
            threeLetters = "eng";
            // The fallback writes into langInfo, so a caller must pass an object even when its
            // codes are empty.
            langInfo.setThreeLetters(threeLetters);
            twoLetters = "en";
            langInfo.setTwoLetters(twoLetters);
            langInfo.setLangId(1);
        }

        // The current language must be in the map before setValueFormattingModes, which reads its
        // separator modes.
        _languageInfoMap.put(langInfo.getLangId(), langInfo);
        _currentLanguageId = langInfo.getLangId();
        // The locale is set from "eng" whatever language was passed. Language-based separators
        // therefore come from Locale.US: ',' for grouping and '.' for decimals.
        LanguageUtilities.setAndroidLocale("eng");
        LanguageUtilities.setValueFormattingModes();

        // Go get the list of overhead languages and load those in as well
        int[] langIds = NativeInterface.getOverheadLanguages();
        // Overhead languages are added after the current one, so an entry with the same id
        // replaces it.
        for (int langId : langIds){
            LanguageInfo li = NativeInterface.getLanguageInfoById(langId);
            _languageInfoMap.put(li.getLangId(), li);
        }

        // Locale.US keeps the log text independent of the device locale.
        SystemUtilities.writeLog("Airshow", String.format(Locale.US, "Initialized language to %s, %s, %s", twoLetters, threeLetters, _androidLocale.toString()), true);
    }

    /**
     * Returns the live map, so changes made by a caller affect every later lookup.
     */
    public static HashMap<Integer, LanguageInfo> getAllLanguages(){
        return _languageInfoMap;
    }

    /**
     * The decimal separator is always applied. The grouping separator applies only when grouping
     * is not None; in that case the pattern without grouping is used. Example: grouping '.',
     * decimal ',' and "#,##0.00" format 1234.5 as "1.234,50".
     */
    public static DecimalFormat getDecimalFormatter(String formatWithGrouping, String formatWithOutGrouping) {
        // Get an instance of the DecimalFormatSymbols object for the Android Locale
        DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols(getAndroidLocale());

        decimalFormatSymbols.setDecimalSeparator(_decimalSeparator);

        // Grouping Separator will be None, Comma, Period, or Space, or based on Language
        DecimalFormat decimalFormat;
        if(_groupingSeparatorNone)
        {
            decimalFormat = new DecimalFormat(formatWithOutGrouping, decimalFormatSymbols);
        }
        else
        {
            decimalFormatSymbols.setGroupingSeparator(_groupingSeparator); // Either Comma, Period, or Space
            decimalFormat = new DecimalFormat(formatWithGrouping, decimalFormatSymbols);
        }
        return decimalFormat;
    }

    public class GroupingSeparatorMode {
        public static final int GroupingSeparatorLanguage   = 0; // Get the separator used with selected language
        public static final int GroupingSeparatorNone       = 1; // Remove any existing grouping separator
        public static final int GroupingSeparatorComma      = 2; // Change grouping separator to comma
        public static final int GroupingSeparatorPeriod     = 3; // Change grouping separator to period
        public static final int GroupingSeparatorSpace      = 4; // Change grouping separator to space
    }

    public class DecimalSeparatorMode {
        public static final int DecimalSeparatorLanguage    = 0; // Get the separator used with selected language
        public static final int DecimalSeparatorComma       = 1; // Change decimal separator to comma
        public static final int DecimalSeparatorPeriod      = 2; // Change decimal separator to period
    }

    // Set the values for the Grouping and Decimal separators
    private static void setValueFormattingModes() {
        // Get Grouping separator marker in string form
        String groupingSeparatorMode = MainInitializer.getCustomConfig().getNumberSeparators().getGroupingSeparator();
        // Only "None", "Comma", "Period" and "Space" are recognised, ignoring case. Anything else
        // means the language decides. The config strings must not be null.
        _groupingSeparatorMode = GroupingSeparatorMode.GroupingSeparatorLanguage; // Default

        if (groupingSeparatorMode.equalsIgnoreCase("None"))
            _groupingSeparatorMode = GroupingSeparatorMode.GroupingSeparatorNone;
        else if (groupingSeparatorMode.equalsIgnoreCase("Comma"))
            _groupingSeparatorMode = GroupingSeparatorMode.GroupingSeparatorComma;
        else if (groupingSeparatorMode.equalsIgnoreCase("Period"))
            _groupingSeparatorMode = GroupingSeparatorMode.GroupingSeparatorPeriod;
        else if(groupingSeparatorMode.equalsIgnoreCase("Space"))
            _groupingSeparatorMode = GroupingSeparatorMode.GroupingSeparatorSpace;

        // Get Decimal separator marker in string form
        String decimalSeparatorMode = MainInitializer.getCustomConfig().getNumberSeparators().getDecimalSeparator();
        // Only "Comma" and "Period" are recognised, ignoring case. Anything else means the
        // language decides.
        _decimalSeparatorMode = DecimalSeparatorMode.DecimalSeparatorLanguage; // Default

        if (decimalSeparatorMode.equalsIgnoreCase("Comma"))
            _decimalSeparatorMode = DecimalSeparatorMode.DecimalSeparatorComma;
        else if (decimalSeparatorMode.equalsIgnoreCase("Period"))
            _decimalSeparatorMode = DecimalSeparatorMode.DecimalSeparatorPeriod;

        // Get default decimal and grouping separator
        DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols(getAndroidLocale());
        // Both defaults come from the Android locale, which init sets to Locale.US.
        char defaultGroupingSeparator = decimalFormatSymbols.getGroupingSeparator();
        char defaultDecimalSeparator = decimalFormatSymbols.getDecimalSeparator();

        // Determine which Grouping Separator mode to use
        int tempMode = _groupingSeparatorMode;

        // If Language-based, use the CDS setting
        if (_groupingSeparatorMode == GroupingSeparatorMode.GroupingSeparatorLanguage)
            tempMode = _languageInfoMap.get(_currentLanguageId).getGroupingSeparatorMode();

        // In Language mode the current language's own mode is used. If that is also Language, the
        // locale default applies.
        switch (tempMode)
        {
            case GroupingSeparatorMode.GroupingSeparatorNone:
                // Do not pick any grouping separator
                _groupingSeparatorNone = true;
                break;
            case GroupingSeparatorMode.GroupingSeparatorComma:
                _groupingSeparatorNone = false;
                _groupingSeparator = ',';
                break;
            case GroupingSeparatorMode.GroupingSeparatorPeriod:
                _groupingSeparatorNone = false;
                _groupingSeparator = '.';
                break;
            case GroupingSeparatorMode.GroupingSeparatorSpace:
                _groupingSeparatorNone = false;
                _groupingSeparator = ' ';
                break;
            case GroupingSeparatorMode.GroupingSeparatorLanguage:
                _groupingSeparatorNone = false;
                _groupingSeparator = defaultGroupingSeparator;
                break;
            // An unknown mode turns grouping back on but keeps the last separator character.
            default:
                // Unknown mode keeps the previous separator
                _groupingSeparatorNone = false;
                break;
        }

        // Determine which Decimal Separator mode to use
        tempMode = _decimalSeparatorMode;

        // If Language-based, use the CDS setting
        if (_decimalSeparatorMode == DecimalSeparatorMode.DecimalSeparatorLanguage)
            tempMode = _languageInfoMap.get(_currentLanguageId).getDecimalSeparatorMode();

        switch (tempMode)
        {
            case DecimalSeparatorMode.DecimalSeparatorComma:
                _decimalSeparator = ',';
                break;
            case DecimalSeparatorMode.DecimalSeparatorPeriod:
                _decimalSeparator = '.';
                break;
            case DecimalSeparatorMode.DecimalSeparatorLanguage:
                _decimalSeparator = defaultDecimalSeparator;
                break;
            // An unknown mode keeps the last decimal separator.
            default:
                // Unknown mode keeps the previous separator
                break;
        }
	}

    // Manually create a string that list all language data on a system for diagnostic purposes.
    public static String getAllLanguageData(){
        // Diagnostic dump. The display values are written in the default locale's language, while
        // labels are formatted with Locale.US.
        Locale defaultLocale = Locale.getDefault();
        String result = String.format(Locale.US, "*** Default Locale ***\n");
        result += String.format(Locale.US, "Country = %s\n", defaultLocale.getCountry());
        result += String.format(Locale.US, "Display Country = %s\n", defaultLocale.getDisplayCountry());
        result += String.format(Locale.US, "Display Language = %s\n", defaultLocale.getDisplayLanguage());
        result += String.format(Locale.US, "Display Name = %s\n", defaultLocale.getDisplayName());
        result += String.format(Locale.US, "Display Variant = %s\n", defaultLocale.getDisplayVariant());
        result += String.format(Locale.US, "ISO 3 Country = %s\n", defaultLocale.getISO3Country());
        result += String.format(Locale.US, "ISO 3 Language = %s\n", defaultLocale.getISO3Language());
        result += String.format(Locale.US, "Language = %s\n", defaultLocale.getLanguage());
        result += String.format(Locale.US, "Variant = %s\n", defaultLocale.getVariant());
        result += String.format(Locale.US, "\n");

        result += String.format(Locale.US, "*** SIMPLIFIED_CHINESE ***\n");
        result += String.format(Locale.US, "Country = %s\n", Locale.SIMPLIFIED_CHINESE.getCountry());
        result += String.format(Locale.US, "Display Country = %s\n", Locale.SIMPLIFIED_CHINESE.getDisplayCountry());
        result += String.format(Locale.US, "Display Language = %s\n", Locale.SIMPLIFIED_CHINESE.getDisplayLanguage());
        result += String.format(Locale.US, "Display Name = %s\n", Locale.SIMPLIFIED_CHINESE.getDisplayName());
        result += String.format(Locale.US, "Display Variant = %s\n", Locale.SIMPLIFIED_CHINESE.getDisplayVariant());
        result += String.format(Locale.US, "ISO 3 Country = %s\n", Locale.SIMPLIFIED_CHINESE.getISO3Country());
        result += String.format(Locale.US, "ISO 3 Language = %s\n", Locale.SIMPLIFIED_CHINESE.getISO3Language());
        result += String.format(Locale.US, "Language = %s\n", Locale.SIMPLIFIED_CHINESE.getLanguage());
        result += String.format(Locale.US, "Variant = %s\n", Locale.SIMPLIFIED_CHINESE.getVariant());
        result += String.format(Locale.US, "\n");

        result += String.format(Locale.US, "*** TRADITIONAL_CHINESE ***\n");
        result += String.format(Locale.US, "Country = %s\n", Locale.TRADITIONAL_CHINESE.getCountry());
        result += String.format(Locale.US, "Display Country = %s\n", Locale.TRADITIONAL_CHINESE.getDisplayCountry());
        result += String.format(Locale.US, "Display Language = %s\n", Locale.TRADITIONAL_CHINESE.getDisplayLanguage());
        result += String.format(Locale.US, "Display Name = %s\n", Locale.TRADITIONAL_CHINESE.getDisplayName());
        result += String.format(Locale.US, "Display Variant = %s\n", Locale.TRADITIONAL_CHINESE.getDisplayVariant());
        result += String.format(Locale.US, "ISO 3 Country = %s\n", Locale.TRADITIONAL_CHINESE.getISO3Country());
        result += String.format(Locale.US, "ISO 3 Language = %s\n", Locale.TRADITIONAL_CHINESE.getISO3Language());
        result += String.format(Locale.US, "Language = %s\n", Locale.TRADITIONAL_CHINESE.getLanguage());
        result += String.format(Locale.US, "Variant = %s\n", Locale.TRADITIONAL_CHINESE.getVariant());
        result += String.format(Locale.US, "\n");

        return result;
    }
}
