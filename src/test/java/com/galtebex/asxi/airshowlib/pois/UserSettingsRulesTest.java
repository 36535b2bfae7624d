/*
 * Exercises SystemUtilities.readUserSettings and writeUserSettings on the user config file alone,
 * after AppStart.prepareContent and without starting the app. Saved units give way when the
 * language changes, an unreadable file falls back to the defaults, and a reset flag file discards
 * the saved settings.
 */
package com.galtebex.asxi.airshowlib.pois;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;


import com.galtebex.asxi.airshowlib.AppStart;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.UserSettings;
import com.galtebex.asxi.airshowlib.util.SystemUtilities;

import java.io.File;
import java.io.FileWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What a start makes of the saved user settings file, without a start. */
@RunWith(RobolectricTestRunner.class)
public class UserSettingsRulesTest {
    private File file;

    @Before
    public void content() throws Exception {
        AppStart.prepareContent();
        // Path of the user config file, which the second test overwrites and the third expects to
        // be deleted.
        file = new File(SystemUtilities.getASXiFilePath(SystemUtilities.ASXiFile.UserConfig));
    }

    @Test
    public void unitsSavedInAnotherLanguageGiveWayToTheLanguages() {
        // Starts from the settings read for French, then changes and writes them as a French
        // session would.
        UserSettings saved = SystemUtilities.readUserSettings("fra", false, false);
        saved.setDisplayUnits(1);
        saved.setClockUnits(0);
        saved.setRLICity1(1004);
        SystemUtilities.writeUserSettings(saved);

        // Read back for English: display and clock units come back as 0 and 1, the reverse of what
        // was saved, while RLI city 1004 survives.
        UserSettings read = SystemUtilities.readUserSettings("eng", false, true);
        assertEquals("eng", read.getLanguage3Lett());
        assertEquals(0, read.getDisplayUnits());
        assertEquals(1, read.getClockUnits());
        assertEquals(1004, read.getRLICity1());
    }

    @Test
    public void anUnreadableFileGivesTheDefaults() throws Exception {
        try (FileWriter out = new FileWriter(file)) {
            // The element is never closed, so the file cannot be read.
            out.write("<ASXiUserSettings rliCity1=\"1004\"");
        }
        UserSettings read = SystemUtilities.readUserSettings("eng", false, true);
        // Defaults: RLI city 1 is -2, the Makkah city is -4 and there are four time zone cities.
        assertEquals(-2, read.getRLICity1());
        assertEquals(-4, read.getMakkahCity());
        assertEquals(4, read.getTimezoneCities().size());
    }

    @Test
    public void theResetFlagDeletesTheSavedSettings() throws Exception {
        UserSettings saved = SystemUtilities.readUserSettings("eng", false, false);
        saved.setMakkahCity(1008);
        SystemUtilities.writeUserSettings(saved);
        File flag = new File(SystemUtilities.getASXiFilePath(SystemUtilities.ASXiFile.ResetUserSettingsFlag));
        flag.createNewFile();

        // Reading with the flag present ignores the saved Makkah 1008, returns the default -4 and
        // deletes both files.
        assertEquals(-4, SystemUtilities.readUserSettings("eng", false, true).getMakkahCity());
        assertFalse(file.exists() || flag.exists());
    }
}
