package com.galtebex.asxi.airshowlib.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * This utility extracts files and directories of a standard zip file to
 * a destination directory.
 *
 */
public class UnzipUtility {

    private static final int BUFFER_SIZE = 4096;

    /**
     * Extracts a zip file specified by the zipFilePath to a directory specified by
     * destDirectory (will be created if does not exists)
     * @param zipFilePath The filepath of the zip archive
     * @param destDirectory Where the unzipped files go
     * @throws IOException if an error occured while extracting
     */
    public void unzip(String zipFilePath, String destDirectory) throws IOException {
        // mkdir creates one directory level only, so the parent of destDirectory must already
        // exist or nothing is created here.
        File destDir = new File(destDirectory);
        if (!destDir.exists()) {
            destDir.mkdir();
        }

        try (ZipInputStream zipIn = new ZipInputStream(new FileInputStream(zipFilePath))) {
        ZipEntry entry = zipIn.getNextEntry();
        // iterates over entries in the zip file
        while (entry != null) {
            // The entry name is appended unchanged and may contain ".." segments. The
            // canonical-path check below resolves them, and the trailing separator keeps a sibling
            // such as "out2" from matching "out". An entry that resolves to destDir itself is
            // skipped too.
            String filePath = destDirectory + File.separator + entry.getName();

            // skips entries whose path would escape the destination directory
            if (!new File(filePath).getCanonicalPath().startsWith(destDir.getCanonicalPath() + File.separator)) {
                zipIn.closeEntry();
                entry = zipIn.getNextEntry();
                continue;
            }

            // if the entry is a file, extracts it
            if (!entry.isDirectory()) {
                // extractFile creates no parent directories, so they are created here for a file
                // entry listed before its directory entry or without one.
                new File(filePath).getParentFile().mkdirs();
                extractFile(zipIn, filePath);
            } else {
                // if the entry is a directory, make the directory
                File dir = new File(filePath);
                dir.mkdir();
            }
            zipIn.closeEntry();
            entry = zipIn.getNextEntry();
        }
        }
    }

    /**
     * Extracts the current entry of a zip stream to the given file path.
     * Note: the file will be overwritten if it already exists.
     * @param zipIn     Input stream of the file to be extracted
     * @param filePath  The output path
     * @throws IOException If an error occurred while extracting
     */
    private void extractFile(ZipInputStream zipIn, String filePath) throws IOException {
        try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(filePath))) {
        byte[] bytesIn = new byte[BUFFER_SIZE];
        int read = 0;
        // read returns -1 at the end of the current entry, not of the whole archive, so this
        // copies exactly one entry.
        while ((read = zipIn.read(bytesIn)) != -1) {
            bos.write(bytesIn, 0, read);
        }
        }
    }

}
