/*
 * Runs the app's startup loading in a background AsyncTask held by a retained fragment. The task
 * waits for the local content database, drops the cached config and starts the native content
 * requestor with a platform flag. It then unpacks any side-loaded OBB archives and, unless running
 * on an MPU or standalone, waits until the server's config file has been downloaded. Last it runs
 * MainInitializer.init. init must be called before startLoading, and the listener gets
 * onCompletion on the UI thread. hasResult stays false until that point.
 */
package com.galtebex.asxi.airshowlib;

import android.app.Fragment;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.galtebex.asxi.airshowlib.ui.UserDialogNotifier;
import com.galtebex.asxi.airshowlib.util.HardwareCapabilities;
import com.galtebex.asxi.airshowlib.util.Log;
import com.galtebex.asxi.airshowlib.util.SystemUtilities;
import com.galtebex.asxi.airshowlib.util.UnzipUtility;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A {@link Fragment} subclass that provides asynchronous initialization
 * services to load resources required to run the application.
 */
public class BackgroundInitializerFragment extends Fragment {

    private static final String TAG = "Airshow";
    private Context _appContext;
    private MainInitializer _mainInit;
    private String _serverIP;
    /**
     * Makes sure the "please wait" dialog is raised only on the first failed content check.
     */
    private boolean _contentMissing = false;
    /**
     * NaN marks "not finished yet". onPostExecute stores 100.0, and hasResult tests for NaN.
     */
    private Double mResult = Double.NaN;
    private BackgroundInitializer mTask;
    private ProgressListener mProgressListener;
    private File[] _nonStoreObbs = null;

    private class BackgroundInitializer extends AsyncTask<Void, Integer, Double> {

        @Override
        protected Double doInBackground(Void... params) {
            Log.d(TAG, "!!! BackgroundInitializerFragment.doInBackground() TOP");

            // Retry a limited number of times while the content is missing
            int tries = 10;
            // Polls every 500 ms until the content database file exists.
            while (!checkContent()) {
                // The post-decrement lets tries count 10 down to 0 without failing, so the quit
                // dialog appears on the 12th failed check.
                if (tries-- < 0) {
                    UserDialogNotifier.userDialogRequestReceived(2,
                            "Content not found. Please try again later...",
                            "Quit");

                    // Sleeps in 5 s steps while interactive mode stays on, then shuts the app
                    // down. An interrupt ends the wait early.
                    do {
                        try {
                            Thread.sleep(5000);
                        } catch (InterruptedException e) {
                            break;
                        }
                    } while (MainInitializer.isInteractiveEnabled());

                    Log.i(TAG, "BI.doInBackground() Calling MainApp.finish()");
                    MainApp.finish();
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
                if (!_contentMissing) {
                    UserDialogNotifier.userDialogRequestReceived(1,
                            "Content not found. Please wait...",
                            "OK");
                }
                _contentMissing = true;
                Log.d(TAG, "Content is not present!");
                // An interrupt leaves the loop, and initialization goes on even though the content
                // check has not passed.
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    // Interrupt sleep
                    break;
                }
            }

            String localFilesFolder = SystemUtilities.getLocalFilesFolder();
            String localCacheFolder = SystemUtilities.getLocalCacheFolder();
            SystemUtilities.writeLog(
                    TAG,
                    "Deleting folder " + localCacheFolder + "/asxi/config",
                    true
            );
            // Clears the cached config so that waitAndCheckServer writes a fresh asxiconfig.xml
            // into this same folder.
            SystemUtilities.deleteRecursively(new File(localCacheFolder + "/asxi/config"));
            SystemUtilities.writeLog(
                    TAG,
                    "Local Files Folder has been set to " + localFilesFolder,
                    true
            );
            String expansionFile = "";
            int contentManagerPlatformFlag;
            // The Android bit is ORed with exactly one of MPU, Phone, Tablet or Production. Only
            // Phone and Tablet pass an expansion file name, so every other case passes an empty
            // string. Tablet also requires isAirshowMobile. Any other tablet counts as Production.
            contentManagerPlatformFlag = HardwareCapabilities.PlatformTypes.Android.getValue();
            if (HardwareCapabilities.isMPU()) {
                contentManagerPlatformFlag = contentManagerPlatformFlag | HardwareCapabilities.PlatformTypes.MPU.getValue();
            } else if( HardwareCapabilities.isPhone(_appContext)) {
                expansionFile = MainActivity.getExpansionFilename();
                contentManagerPlatformFlag = contentManagerPlatformFlag | HardwareCapabilities.PlatformTypes.Phone.getValue();
            } else if (NativeInterface.isAirshowMobile() &&
                    HardwareCapabilities.isTablet(_appContext)) {
                expansionFile = MainActivity.getExpansionFilename();
                contentManagerPlatformFlag = contentManagerPlatformFlag | HardwareCapabilities.PlatformTypes.Tablet.getValue();
            } else {
                contentManagerPlatformFlag = contentManagerPlatformFlag | HardwareCapabilities.PlatformTypes.Production.getValue();
            }
            NativeInterface.initContentRequestor(
                    localFilesFolder,
                    localCacheFolder,
                    _serverIP,
                    contentManagerPlatformFlag,
                    expansionFile,
                    false
            );

            // Unzip any non-store obb files
            extractNonStoreObbFiles(localFilesFolder);

            // Wait for the content server to be ready
            if (!HardwareCapabilities.isMPU() && !MainInitializer.IsStandalone()) {
                waitAndCheckServer(_serverIP);
            }

            _mainInit.init(_serverIP, _appContext);

            // The fixed completion value stored in mResult. No progress values are published from
            // this method.
            return 100.0;
        }

        @Override
        protected void onPostExecute(Double result) {
            Log.d(TAG, "!!! BackgroundInitializer.onPostExecute() TOP");
            mResult = result;
            // The task is done. startLoading will create a new one if called again.
            mTask = null;
            // If the listener was removed, the result is kept only in the fields, where hasResult
            // and getResult can read it later.
            if (mProgressListener != null) {
                mProgressListener.onCompletion(_mainInit);
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            if (mProgressListener != null) {
                mProgressListener.onProgressUpdate(values[0]);
            }
        }

    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    public interface ProgressListener {
        void onProgressUpdate(int val);
        void onCompletion(MainInitializer result);
    }

    public BackgroundInitializerFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Keeps the fragment and its running task alive when the activity is recreated, so the
        // fields survive a configuration change.
        setRetainInstance(true);
    }

    public MainInitializer getResult() {
        return _mainInit;
    }

    public boolean hasResult() {
        return !Double.isNaN(mResult);
    }

    public void removeProgressListener() {
        mProgressListener = null;
    }

    public void setProgressListener(ProgressListener listener) {
        mProgressListener = listener;
    }

    public void startLoading() {
        Log.d(TAG, "!!! BackgroundInitializerFragment.startLoading() TOP");
        // A new task is built for each call because an AsyncTask instance can be executed only
        // once.
        mTask = new BackgroundInitializer();
        mTask.execute();
    }

    public void init(MainInitializer mainInitializer,
                     Context appContext,
                     String serverIP,
                     File[] nonStoreObbs) {
        Log.d(TAG, "!!! BackgroundInitializerFragment.init() TOP");
        _mainInit = mainInitializer;
        _appContext = appContext;
        _serverIP = serverIP;
        _nonStoreObbs = nonStoreObbs;
    }

    /**
     * Standalone mode always passes. Otherwise content counts as present once asxinfo.sqlite3
     * exists under the local files folder. That folder is chosen by whether the writeable flag
     * file exists.
     */
    private boolean checkContent() {
        if (MainInitializer.IsStandalone()) {
            return true;
        }

        String localFilesFolder = SystemUtilities.getLocalFilesFolderNoCache(
                SystemUtilities.writeableFlagFileExists()
        );
        File test = new File(localFilesFolder + "/asxi/web/content/3d/data/db/asxinfo.sqlite3");
        Log.e(TAG, "Testing for the existance of " +
                localFilesFolder +
                "/asxi/web/content/3d/data/db/asxinfo.sqlite3");
        return test.exists();
    }

    private void extractNonStoreObbFiles(String localFilesFolder) {

        // A null or empty array returns at once, without showing the extracting dialog.
        if (_nonStoreObbs == null || _nonStoreObbs.length <= 0)
            return;
        int i = 0;
        try {
            UnzipUtility unzipper = new UnzipUtility();
            UserDialogNotifier.userDialogRequestReceived(
                    0,
                    "Extracting content. Please wait...",
                    "");
            for (i = 0; i < _nonStoreObbs.length; i++) {
                // Each archive is unpacked into the local files folder and then deleted. An
                // IOException stops the loop, so the failing file and any after it are kept. i
                // still points at the failing file for the log message.
                unzipper.unzip(_nonStoreObbs[i].getAbsolutePath(), localFilesFolder);
                _nonStoreObbs[i].delete();
            }
        } catch (IOException e) {
            Log.e(TAG, "IOException extractNonStoreObbFiles %s, [%s]",
                    e.getMessage(),
                    _nonStoreObbs[i]);
        }
    }

    private void waitAndCheckServer(String serverIP) {
        // Each attempt waits at most 500 ms to connect and 500 ms per read, then sleeps 500 ms.
        // The post-decrement in the check below means the quit dialog comes on the 22nd failed
        // attempt.
        int tries = 20; // limited retries while the server initializes
        String ASXIConfigURL = "http://" + serverIP + "/asxig/config/asxiconfig.xml";
        boolean hasAsxiConfig = false;
        while (!hasAsxiConfig) {
            HttpURLConnection urlConnection = null;
            try {
                Log.d(TAG, "waitAndCheckServer: TOP");
                URL url = new URL(ASXIConfigURL);
                urlConnection = (HttpURLConnection) url.openConnection();
                // The connect step and each read are limited to 500 ms.
                urlConnection.setConnectTimeout(500);
                urlConnection.setReadTimeout(500);
                // Only HTTP 200 counts. Any other status is logged and the request is retried.
                if (urlConnection.getResponseCode() == 200) {
                    /*Read data from URL */
                    InputStream is = new BufferedInputStream(urlConnection.getInputStream());

                    String asxiConfigContents = SystemUtilities.getLocalCacheFolder() + "/asxi/config/";
                    File asxiConfigFileDir = new File(asxiConfigContents);
                    // Recreates the config folder that doInBackground deleted.
                    if (!asxiConfigFileDir.exists())
                        asxiConfigFileDir.mkdirs();

                    asxiConfigContents += "asxiconfig.xml";

                    OutputStream os = new BufferedOutputStream(new FileOutputStream(asxiConfigContents));
                    try {
                        byte[] buffer = new byte[256];
                        int bytesLeft;
                        // Copies the body in 256-byte chunks until read returns -1.
                        while ((bytesLeft = is.read(buffer)) >= 0) {
                            os.write(buffer, 0, bytesLeft);
                        }
                        os.flush();
                    } finally {
                        // Closes the file even when the copy throws, and the outer catch then logs
                        // the error and the request is retried.
                        os.close();
                    }

                    // The loop ends once the config file exists on disk.
                    hasAsxiConfig = (new File(asxiConfigContents)).exists();
                } else {
                    Log.e(TAG, "Error, Connect to server with response: %s",
                            urlConnection.getResponseMessage());
                }
            } catch (java.io.IOException e) {
                Log.e(TAG, "IOException Connecting to server: %s", e.getMessage());
            } catch (Exception e) {
                Log.e(TAG, "Other Exception Connecting to server: %s", e.getMessage());
            } finally {
                if (urlConnection != null)
                    urlConnection.disconnect();
            }
            if (!hasAsxiConfig) {
                if (tries-- < 0) {
                    UserDialogNotifier.userDialogRequestReceived(
                            2,
                            "Server unavailable. Please try again later...",
                            "Quit");
                    do {
                        try {
                            Thread.sleep(5000);
                        } catch (InterruptedException e) {
                            break;
                        }
                    } while (MainInitializer.isInteractiveEnabled());

                    Log.e(TAG, "Could not retrieve asxiconfig.xml. Calling finish()");
                    // Unlike the content check path, this path finishes the fragment's own
                    // activity before killing the process.
                    getActivity().finish();
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
                try {
                    // An interrupt ends the wait with no config downloaded, and doInBackground
                    // then goes on to MainInitializer.init.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    // Interrupt sleep
                    break;
                }
            }
        }
    }
}
