/*
 * Shows one ad image filling the whole view, found by a lookup that prefers a language-specific
 * variant of the file. setData takes a filename and an optional resolution. getAdImage builds a
 * path under the configured or default root folder and asks NativeInterface for it, and the
 * resulting file is decoded into the image view. init starts a background thread that runs the
 * same lookup for every language and configured ad, so failing language-specific paths can be
 * recorded in the shared missingFiles list ahead of time.
 */
package com.galtebex.asxi.airshowlib.ui.ticker;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galtebex.asxi.airshowlib.MainApp;
import com.galtebex.asxi.airshowlib.NativeInterface;
import com.galtebex.asxi.airshowlib.ui.Utilities;
import com.galtebex.asxi.airshowlib.util.LanguageInfo;
import com.galtebex.asxi.airshowlib.util.LanguageUtilities;
import com.galtebex.asxi.airshowlib.util.Log;
import com.galtebex.asxi.airshowlib.util.StringUtilities;
import com.galtebex.asxi.airshowlib.util.SystemUtilities;
import com.galtebex.asxi.airshowlib.util.sax.TickerAdItemXML;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class TickerAdView extends TickerItemGroupBase
{
    final static String TAG = "Airshow";
    private ImageView adImg;
    /**
     * Static, so paths that returned no resource are remembered across lookups, including those
     * made by the prefetch thread. Constructing a view clears the list.
     */
    static List<String> missingFiles = Collections.synchronizedList(new ArrayList<String>());
    
    public TickerAdView(Context context)
    {
        super(context);
        adImg = new ImageView(context);
        adImg.setScaleType(ImageView.ScaleType.FIT_XY);

        LayoutParams rllp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        rllp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rllp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        addView(adImg, rllp);
        
        missingFiles.clear();
    }

    private String getRootFolder()
    {
        // Uses the external ad location from the init configuration, falling back to the built-in
        // customer content folder when that setting is empty.
        return MainApp.getInitCfg().getExternalAdLocation().isEmpty() ?
                "/asxig/customer_content" :
                    MainApp.getInitCfg().getExternalAdLocation();
    }
    
    @Override
    public boolean setData(String[] adData)
    {
        // An empty array shows nothing; element 0 is the filename and the optional element 1 the
        // resolution.
        if(adData.length == 0)
            return false;
        
        String filename = adData[0];
        String resolution = adData.length >= 2 ? adData[1] : "";
        String imagePath = getAdImage(LanguageUtilities.getLanguageTwoLett(), filename, resolution);
        
        // Returns true only when the lookup produced a non-empty path, whose bitmap is then loaded
        // into the image view.
        if(imagePath != null && !imagePath.isEmpty())
        {
            adImg.setImageBitmap(Utilities.getBitmapFile(getContext(), imagePath));
            Log.v(TAG, "TickerAdView.setData() using imagePath " + imagePath);
            return true;
        }
        else
        {
            Log.w(TAG, "TickerAdView.setData() could not find ad at " + imagePath);
        }
        
        return false;
    }
    
    private String getAdImage(String language, String filename, String resolution)
    {
        String imagePath = null;
        
        // If the image comes from either /asxig or /asxic, assume we were given a fully qualified path
        if(!filename.contains("/asxig") && !filename.contains("/asxic"))
        {
            // The language code is inserted between base name and extension; for example, base
            // "promo", extension "png" and language "en" give "promo_en.png".
            String baseName = StringUtilities.stripFileExtension(filename);
            String ext = StringUtilities.getFileExtension(filename);
            String langFile = String.format(Locale.US, "%s_%s.%s", baseName, language, ext);
            
            // A null or empty resolution falls back to the app's own resolution string, which then
            // names the subfolder.
            if(resolution == null || resolution.isEmpty())
                resolution = MainApp.getResolutionString();
            
            String rootFolder = getRootFolder();
            
            String filePath = rootFolder + '/' + resolution + '/' + langFile;
            
            // Save a bit of time by not hammering files that we know don't exist.
            if(!missingFiles.contains(filePath))
            {
                Log.v(TAG, "TickerAdView.setData() looking for " + filePath);
                imagePath = NativeInterface.getResource(filePath, false);
                Log.v(TAG, "TickerAdView.setData() imagePath = " + imagePath);
            }
            
            // If image didn't exist, see if we have one without a language suffix
            if(imagePath == null)
            {
                // The synchronized list only makes single calls atomic, so the check and the add
                // are locked together to keep the UI and prefetch threads from both adding the
                // same path.
                synchronized(missingFiles)
                {
                    if(!missingFiles.contains(filePath))
                        missingFiles.add(filePath);
                }
                
                // Only the language-specific path is remembered as missing; this plain-filename
                // fallback is looked up again on every call.
                filePath = rootFolder + '/' + resolution + '/' + filename;
                Log.v(TAG, "TickerAdView.setData() looking for " + filePath);
                imagePath = NativeInterface.getResource(filePath, false);
                Log.v(TAG, "TickerAdView.setData() imagePath NOT FOUND, trying " + imagePath);
            }
        }
        else
        {
            // Fully qualified paths are passed through unchanged, with no missing-file tracking.
            imagePath = NativeInterface.getResource(filename, false);
        }
        
        return imagePath;
    }

    @Override
    public int getItemCount()
    {
        return 0; // Does not matter for this class.
    }

    @Override
    public void setRightToLeft(boolean rightToLeft)
    {
        // stub
    }

    @Override
    public void updateLanguage()
    {
        // stub
    }

    @Override
    public boolean isAd()
    {
        return true;
    }
    
    public void init()
    {
        // Each call starts a new thread; the paths it finds are discarded, and its only lasting
        // effect is what it adds to missingFiles.
        new Thread(new PreFetchThread()).start();
    }

    private class PreFetchThread implements Runnable
    {
        @Override
        public void run()
        {
            HashMap<Integer, LanguageInfo> languages = LanguageUtilities.getAllLanguages();
            List<TickerAdItemXML> ads = SystemUtilities.parseAdConfigXML();
            
            // No parsed ad configuration means there is nothing to prefetch.
            if(ads == null)
                return;
            
            // One lookup per language and ad pair; for example, 3 languages and 4 ads give 12
            // primary lookups plus any fallbacks.
            for(LanguageInfo lang : languages.values())
            {
                String language = lang.getTwoLetters();
                
                for(TickerAdItemXML ad : ads)
                    getAdImage(language, ad.getFilename(), ad.getResolution());
            }
        }
    }
}
