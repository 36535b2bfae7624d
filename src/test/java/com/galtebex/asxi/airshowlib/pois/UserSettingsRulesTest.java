package com.galtebex.asxi.airshowlib.pois;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.galtebex.airshow3.BuildConfig;
import com.galtebex.asxi.airshowlib.AppStart;
import com.galtebex.asxi.airshowlib.MainInitializer;
import com.galtebex.asxi.airshowlib.NativeInterface;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.UserSettings;
import com.galtebex.asxi.airshowlib.util.LanguageUtilities;
import com.galtebex.asxi.airshowlib.util.SystemUtilities;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What a start makes of the saved user settings file, without a start. */
@RunWith(RobolectricTestRunner.class)
public class UserSettingsRulesTest {
    private File file;

    @Before
    public void content() throws Exception {
        AppStart.installExpansionFile();
        Application app = RuntimeEnvironment.getApplication();
        File obb = new File(app.getObbDir(), "main." + BuildConfig.VERSION_CODE + "." + app.getPackageName() + ".obb");
        SystemUtilities.Init(app, false, false);
        NativeInterface.initContentRequestor(SystemUtilities.getLocalFilesFolder(), SystemUtilities.getLocalCacheFolder(), "",
                0, obb.getPath(), false);
        // MainInitializer keeps the parsed custom.xml with no setter
        Field config = MainInitializer.class.getDeclaredField("_customConfig");
        config.setAccessible(true);
        config.set(null, SystemUtilities.buildConfigObjectModel(null));
        LanguageUtilities.init(NativeInterface.setConfig("eng", 1, 0));
        file = new File(SystemUtilities.getASXiFilePath(SystemUtilities.ASXiFile.UserConfig));
    }

    @Test
    public void unitsSavedInAnotherLanguageGiveWayToTheLanguages() {
        UserSettings saved = SystemUtilities.readUserSettings("fra", false, false);
        saved.setDisplayUnits(1);
        saved.setClockUnits(0);
        saved.setRLICity1(1004);
        SystemUtilities.writeUserSettings(saved);

        UserSettings read = SystemUtilities.readUserSettings("eng", false, true);
        assertEquals("eng", read.getLanguage3Lett());
        assertEquals(0, read.getDisplayUnits());
        assertEquals(1, read.getClockUnits());
        assertEquals(1004, read.getRLICity1());
    }

    @Test
    public void anUnreadableFileGivesTheDefaults() throws Exception {
        try (FileWriter out = new FileWriter(file)) {
            out.write("<ASXiUserSettings rliCity1=\"1004\"");
        }
        UserSettings read = SystemUtilities.readUserSettings("eng", false, true);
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

        assertEquals(-4, SystemUtilities.readUserSettings("eng", false, true).getMakkahCity());
        assertFalse(file.exists() || flag.exists());
    }
}
