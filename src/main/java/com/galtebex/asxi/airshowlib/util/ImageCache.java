package com.galtebex.asxi.airshowlib.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Process-wide cache of decoded bitmaps keyed by file path. All state is static and shared by
 * every caller.
 */
public class ImageCache {
    private static Hashtable<String, Bitmap> _imageTable;

    private static BitmapFactory.Options _bitmapOptions;

    public static void init(){
        _imageTable = new Hashtable<String, Bitmap>();

        // Optimize the BitmapFactory options for memory vs quality
        _bitmapOptions = new BitmapFactory.Options();
        _bitmapOptions.inPreferQualityOverSpeed = false;  // Let graphics determine optimal format
        _bitmapOptions.inPurgeable = true;                // Can be purged as needed by the system
        _bitmapOptions.inSampleSize = 1;                  // Should the decoder do some subsampling (e.g. = 4 to be 1/4 size)
    }

    /**
     * A null path returns null. Otherwise this returns the cached bitmap or decodes the file and
     * creates the table if needed.
     */
    public static Bitmap getBitmap(String imagePath){
        if(imagePath == null)return null;

        // Initialize if not already initialized
        if(_imageTable == null)init();

        // See if the bitmap is already in the table
        if(_imageTable.containsKey(imagePath))
            return _imageTable.get(imagePath);

        // Try loading the image from the filesystem
        Bitmap b = BitmapFactory.decodeFile(imagePath, _bitmapOptions);
        // Failed decodes are not cached, so a missing or unreadable file is decoded again on every
        // call.
        if(b != null)
            _imageTable.put(imagePath, b);

        return b;
    }

    public static void removeBitmap(String imagePath){
        if(_imageTable == null)return;

        // The bitmap is recycled after removal. Any caller still holding the result of getBitmap
        // must stop drawing it.
        if(_imageTable.containsKey(imagePath)){
            Bitmap b = _imageTable.get(imagePath);
            _imageTable.remove(imagePath);

            if(b != null && b.isRecycled() == false)
                b.recycle();
        }
    }

    public static String getDiagnostics(){
        StringBuilder sb = new StringBuilder();
        // Requires the table to exist, so call init or getBitmap first.
        Enumeration<String> e = _imageTable.keys();
        int count = 0;
        while(e.hasMoreElements()){
            String imagePath = e.nextElement();
            Bitmap b = _imageTable.get(imagePath);
            count += 1;
            // Numbering starts at 1 and follows hashtable order, not load order, e.g. "1) /a.png
            // Size=4096".
            sb.append(count + ") " + imagePath + " Size=" + b.getByteCount() + "\n");
        }

        return sb.toString();
    }
}
