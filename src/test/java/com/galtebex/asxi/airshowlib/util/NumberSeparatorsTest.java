/*
 * Checks number formatting under custom.xml's separator settings: configure parses a minimal asxi
 * document holding the given separators element with CustomXMLSaxHandler, puts the result into
 * MainInitializer's static config by reflection, points the local files folder at a temporary
 * folder and initialises English; StringUtilities then formats with those separators.
 */
package com.galtebex.asxi.airshowlib.util;

import static org.junit.Assert.assertEquals;

import com.galtebex.asxi.airshowlib.MainInitializer;
import com.galtebex.asxi.airshowlib.util.AirshowEnum.InfoValueFormat;
import com.galtebex.asxi.airshowlib.util.sax.CustomXMLSaxHandler;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import java.io.StringReader;
import java.lang.reflect.Field;

import javax.xml.parsers.SAXParserFactory;

/**
 * Numbers as the screens show them: custom.xml's separators element, read by CustomXMLSaxHandler
 * into the config that LanguageUtilities.init takes them from, then StringUtilities.
 */
@RunWith(RobolectricTestRunner.class)
public class NumberSeparatorsTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Each test calls this before any formatting, and the config must be in place before
     * LanguageUtilities.init runs.
     */
    private void configure(String separators) throws Exception {
        CustomXMLSaxHandler handler = new CustomXMLSaxHandler();
        SAXParserFactory factory = SAXParserFactory.newInstance();
        // the handler matches localName, which Android's parser fills
        factory.setNamespaceAware(true);
        XMLReader reader = factory.newSAXParser().getXMLReader();
        reader.setContentHandler(handler);
        // Only cfgver and the separators element are given; any other part of the config is
        // whatever the handler makes of its absence.
        reader.parse(new InputSource(new StringReader("<asxi><cfgver>3.4</cfgver>" + separators + "</asxi>")));

        // MainInitializer keeps the parsed custom.xml with no setter
        Field config = MainInitializer.class.getDeclaredField("_customConfig");
        config.setAccessible(true);
        config.set(null, handler.getCustomConfig());

        SystemUtilities.setLocalFilesFolder(tmp.getRoot().getPath());
        // English, whose own separator modes leave the choice to the locale
        LanguageUtilities.init(new LanguageInfo(1, "English", "en", "eng", 0, 0, 0, 0, true, 0, 0));
    }

    @Test
    public void periodGroupsAndCommaMarksDecimals() throws Exception {
        configure("<separators decimal=\"Comma\" grouping=\"Period\"/>");

        // 1234567.5 is grouped in threes with '.' as 1.234.567 and takes ',' before its fraction
        // 5.
        assertEquals("1.234.567,5", StringUtilities.formatNumber("1234567.5"));
        // Fract3 keeps three decimals, so 1234.5678 rounds to 1234.568 before the separators
        // apply.
        assertEquals("1.234,568", StringUtilities.reFormatNumber("1234.5678", InfoValueFormat.infoValueFormat_Fract3.getValue()));
        // Text that is not a number comes back unchanged.
        assertEquals("N/A", StringUtilities.formatNumber("N/A"));
    }

    @Test
    public void noGroupingAndLocaleDecimalWhenDecimalIsLeftOut() throws Exception {
        configure("<separators grouping=\"None\"/>");

        // With grouping None and no decimal attribute, the English locale gives '.' and no
        // grouping mark.
        assertEquals("1234567.5", StringUtilities.formatNumber("1234567.5"));
        // Integer format rounds 12345.5 up to 12346.
        assertEquals("12346", StringUtilities.reFormatNumber("12345.5", InfoValueFormat.infoValueFormat_Integer.getValue()));
    }
}
