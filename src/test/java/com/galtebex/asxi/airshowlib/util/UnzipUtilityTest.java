/*
 * Checks UnzipUtility.unzip on a zip built in a temporary folder: a folder entry, a file in it, a
 * file whose parent folders have no entries of their own, and an entry named ../escaped.txt that
 * must not land beside the destination.
 */
package com.galtebex.asxi.airshowlib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnzipUtilityTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void extractsFilesAndFoldersButNothingOutsideTheDestination() throws Exception {
        File zip = tmp.newFile("content.zip");
        // Closing the stream at the end of the try block writes the zip's central directory, which
        // must exist before unzip reads the file.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("config/"));
            out.putNextEntry(new ZipEntry("config/custom.xml"));
            out.write("<asxi/>".getBytes(StandardCharsets.UTF_8));
            // a file whose folder has no entry of its own
            out.putNextEntry(new ZipEntry("data/videos/clip.txt"));
            out.write("clip".getBytes(StandardCharsets.UTF_8));
            out.putNextEntry(new ZipEntry("../escaped.txt"));
            out.write("x".getBytes(StandardCharsets.UTF_8));
        }
        // out does not exist yet, so unzip has to create the destination itself.
        File dest = new File(tmp.getRoot(), "out");

        new UnzipUtility().unzip(zip.getPath(), dest.getPath());

        assertEquals("<asxi/>", new String(Files.readAllBytes(new File(dest, "config/custom.xml").toPath()), StandardCharsets.UTF_8));
        assertEquals("clip", new String(Files.readAllBytes(new File(dest, "data/videos/clip.txt").toPath()), StandardCharsets.UTF_8));
        // ../escaped.txt taken from out would resolve into the temporary root; its absence there
        // shows it was not written outside the destination.
        assertFalse(new File(tmp.getRoot(), "escaped.txt").exists());
    }
}
