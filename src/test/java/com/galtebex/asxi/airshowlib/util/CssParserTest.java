/*
 * Checks the style sheet reader end to end: each test writes CSS text into a temporary file,
 * parses it through Utilities.parseCSSFile for English, then asks the parser for an element's box
 * and font by its name without the leading '.' or '#'. The cases are a full rule, a name touching
 * its '{', an entry missing its closing brace, an unclosed comment at the end, and a file that is
 * not there.
 */
package com.galtebex.asxi.airshowlib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.galtebex.asxi.airshowlib.ui.FontRecordInfo;
import com.galtebex.asxi.airshowlib.ui.Rectangle;
import com.galtebex.asxi.airshowlib.ui.Utilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Style sheets read as the screens read them: Utilities.parseCSSFile, then getBoxInfo/getFontInfo.
 */
@RunWith(RobolectricTestRunner.class)
public class CssParserTest {
    /**
     * Gives each test a fresh folder, removed afterwards, so the fixed file name below never meets
     * an older file.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Writes a file always named sheet.css, so a test can call this only once:
     * TemporaryFolder.newFile fails when the name already exists.
     */
    private CssParser parse(String css) throws Exception {
        File file = tmp.newFile("sheet.css");
        Files.write(file.toPath(), css.getBytes(StandardCharsets.UTF_8));
        return Utilities.parseCSSFile(RuntimeEnvironment.getApplication(), file.getPath(), "en", true);
    }

    @Test
    public void readsBoxAndFontOfEachElement() throws Exception {
        CssParser parser = parse("/* ticker */\n.label {\n  left: 10px; top: 20px; width: 300px; height: 40px;\n"
                + "  font-family: \"Main Font\", sans-serif; font-size: 18px; font-weight: bold;\n"
                + "  text-align: right; color: #336699;\n}\n#value{color: ff00ff00;}\n");

        // The box comes back as x, y, width, height from left, top, width, height: here 10, 20,
        // 300, 40.
        Rectangle box = parser.getBoxInfo("en", "label");
        assertEquals(Arrays.asList(10, 20, 300, 40), Arrays.asList(box.getX(), box.getY(), box.getWidth(), box.getHeight()));
        FontRecordInfo font = parser.getFontInfo("en", "label");
        assertEquals(Arrays.asList("Main Font", "sans-serif"), font.getFontFamilyNameList());
        assertEquals(18, font.getFontSize());
        // #336699 is read as the opaque colour 0xff336699.
        assertEquals(0xff336699, font.getFontColor());
        // font-weight bold and text-align right combine as the bitwise OR of the Bold and AlignFar
        // style values.
        assertEquals(AirshowEnum.PlacenameFontStyle.PlacenameFontStyle_Bold.getValue()
                | AirshowEnum.PlacenameFontStyle.PlacenameFontStyle_AlignFar.getValue(), font.getFontStyle());

        // a name written straight before its '{'
        assertEquals(0xff00ff00, parser.getFontInfo("en", "value").getFontColor());
        // The #value rule sets only a colour, so it has no box and getBoxInfo gives null.
        assertNull(parser.getBoxInfo("en", "value"));
    }

    @Test
    public void stopsAtAnEntryWithoutClosingBrace() throws Exception {
        // parsing goes on from position -1 after such an entry; that must end the scan
        final CssParser[] parser = new CssParser[1];
        // Parsing runs on its own thread so that an endless scan shows as a failed assertion after
        // 20 s instead of a test that never returns.
        Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                    parser[0] = parse(".a { width: 5px; }\n.b { width: 7px;\n");
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        // As a daemon, a thread stuck in the scan cannot keep the test JVM alive.
        thread.setDaemon(true);
        thread.start();
        thread.join(20000);
        assertFalse("parsing never ended", thread.isAlive());

        // .a, before the broken entry, is still read; .b, lacking its '}', gives no box.
        assertEquals(5, parser[0].getBoxInfo("en", "a").getWidth());
        assertNull(parser[0].getBoxInfo("en", "b"));
    }

    @Test
    public void dropsAnUnclosedCommentAtTheEnd() throws Exception {
        CssParser parser = parse(".a { width: 5px; }\n/* .b { width: 7px; }\n");

        assertEquals(5, parser.getBoxInfo("en", "a").getWidth());
        assertNull(parser.getBoxInfo("en", "b"));
    }

    @Test
    public void missingFileGivesNoParser() {
        // A path with no file behind it yields null, not an exception.
        assertNull(Utilities.parseCSSFile(RuntimeEnvironment.getApplication(),
                new File(tmp.getRoot(), "missing.css").getPath(), "en", true));
    }
}
