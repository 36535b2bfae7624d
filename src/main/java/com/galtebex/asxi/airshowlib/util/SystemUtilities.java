/*
 * Static helpers for the ASXi client find its configuration and content files and parse XML, JSON,
 * env and release text from them. They also fetch files and version information from a content
 * server over HTTP, unpack and copy content, and load and save the user's settings. Init or ReInit
 * must run first: they store the Android Context and fill the cached files-folder and cache-folder
 * paths, which most path builders, flag files and the startup log rely on. parseASXiConfig also
 * fills shared static fields, the aircraft type and the street map server address, that
 * getClientIdFromKeys and the street map getters read later. Most failures are logged and returned
 * as null, an empty string, false or a SystemError value instead of being thrown.
 */
package com.galtebex.asxi.airshowlib.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.galtebex.asxi.airshowlib.MainApp;
import com.galtebex.asxi.airshowlib.MainInitializer;
import com.galtebex.asxi.airshowlib.NativeInterface;
import com.galtebex.asxi.airshowlib.ui.airshowmenu.ConstantsManager;
import com.galtebex.asxi.airshowlib.ui.states.POIData;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener;
import com.galtebex.asxi.airshowlib.util.sax.CustomXMLConfig;
import com.galtebex.asxi.airshowlib.util.sax.CustomXMLSaxHandler;
import com.galtebex.asxi.airshowlib.util.sax.TickerAdItemXML;
import com.galtebex.asxi.airshowlib.util.sax.TickerAdSaxHandler;
import com.galtebex.asxi.airshowlib.util.sax.UserSettingsSaxHandler;
import com.galtebex.asxi.airshowlib.util.sax.UserSettingsXML;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.net.URLConnection;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Every member is static, so all callers share one set of cached paths, error codes and download
 * fields, and there is no per-instance state.
 */
public class SystemUtilities {
    private static final String TAG = "Airshow";
    /**
     * Name of the marker file in the cache folder; while it exists, readUserSettings deletes the
     * saved settings before loading them (see deleteUserSettingsOnFlag).
     */
    private static final String RESET_SETTINGS_FLAG = "reset_user_settings";
    /**
     * Stored by ReInit. The cache-folder and files-folder lookups dereference it while their
     * caches are still empty, so Init has to come before them.
     */
    private static Context _context = null;
    /**
     * The three download fields are set at the start of each DownloadFromUrl call and are read
     * only inside that call.
     */
    private static Handler _progressUpdate;
    private static String _urlToDownload;
    private static String _localDownloadFile;
    /**
     * Cached external cache directory path. It stays empty until getExternalCacheDir returns a
     * folder that exists, so each lookup tries again until then.
     */
    private static String _localCacheFolder = "";

    /**
     * Marker file name for use with writeFlagFile, readFlagFile and deleteFlagFile, which resolve
     * names against the cache folder.
     */
    public static final String CONTENT_DOWNLOADED = "content_downloaded.tmp";
    /**
     * ReInit passes this as the useSdCard argument, so in dev mode the first files-folder lookup
     * prefers the sdcard app folder.
     */
    private static boolean _devMode = false;
    private static boolean _testMode = false;
    /**
     * Cached root of local content; empty means not yet resolved. getLocalFilesFolder fills it
     * once, setLocalFilesFolder overrides it, and getLocalFilesFolderNoCache clears it to force a
     * new lookup.
     */
    private static String _localFilesFolder = "";
    /**
     * Set only by parseASXiConfig, lower-cased and without its leading 'e'. While it is empty,
     * getClientIdFromKeys logs and returns 0.
     */
    private static String _aircraftType = "";
    /**
     * These defaults stay in use until parseASXiConfig finds non-empty street_maps ip and port
     * attributes.
     */
    private static String _streetMapsServerIpAddress = "127.0.0.1";
    private static String _streetMapsServerPort = "8889";
    /**
     * Resolved under the cache folder by getASXiFilePath(UserConfig).
     */
    private static String _userConfigFile = "user_settings.xml";
    /**
     * Outcome of the last getFlightDataInterfaceFromServer call; ReInit resets it to None.
     */
    private static SystemError _asxiConfigError;
    /**
     * Outcome of the last custom.xml download or parse; ReInit resets it to None.
     */
    private static SystemError _customXmlError;
    /**
     * Cached by getLogFilePath on first use; writeLog writes asxi_startup.log under this folder.
     */
    private static String _logFilePath = "";


    /**
     * Holds a part number and build date read from release.txt or from the build comment in
     * custom.xml. ContentChangeHasOccurred compares the part numbers to detect new content.
     */
    public static class BuildInfo {
        private String _partNumber;
        private Date _buildDate;

        public BuildInfo(String partNumber, Date buildDate) {
            _partNumber = partNumber;
            _buildDate = buildDate;
        }

        public Date getBuildDate() {
            return _buildDate;
        }

        public void setBuildDate(Date date) {
            _buildDate = date;
        }

        public String getPartNumber() {
            return _partNumber;
        }

        public void setPartNumber(String value) {
            _partNumber = value;
        }
    }

    /**
     * Keys for getASXiFilePath. Some resolve through NativeInterface.getResource, and the rest are
     * built from the local files folder or the cache folder.
     */
    public static enum ASXiFile {
        Custom,
        ASXiConfig,
        System,
        UserConfig,
        AdConfig,
        CustomOverride,
        ResetUserSettingsFlag,
        ResolutionMap
    }

    /**
     * Outcome codes kept in _asxiConfigError and _customXmlError; None means the last attempt
     * succeeded.
     */
    public static enum SystemError {
        ConnectionFailed,
        RemoteFileNotFound,
        LocalFileNotFound,
        Other,
        None
    }

    /**
     * Stores devMode before calling ReInit, because ReInit passes it on as the useSdCard choice
     * when it first resolves the files folder.
     */
    public static void Init(Context context, boolean devMode, boolean testMode) {
        _devMode = devMode;
        _testMode = testMode;
        ReInit(context);
    }

    /**
     * Replaces the stored Context and clears both error codes. Folder paths that are already
     * cached are kept, so a new Context does not move them.
     */
    public static void ReInit(Context context) {
        _context = context;
        // The return values are dropped: these calls only fill _localFilesFolder and
        // _localCacheFolder ahead of later path lookups.
        getLocalFilesFolder(_context, _devMode);
        getLocalCacheFolder(_context);

        _asxiConfigError = SystemError.None;
        _customXmlError = SystemError.None;
    }


    public static boolean isTestMode() {
        return _testMode;
    }

    public static SystemError getASXiConfigError() {
        return _asxiConfigError;
    }

    public static SystemError getCustomXmlError() {
        return _customXmlError;
    }

    /**
     * Reads the saved user settings from the cache folder. It returns null when the file is absent
     * or when reading or parsing throws, and readUserSettings treats null as having no saved
     * settings.
     */
    public static UserSettingsXML parseUserSettingsXML() {
        String filename = getASXiFilePath(ASXiFile.UserConfig);
        File f = new File(filename);

        if (f.exists()) { // make sure file exists
            UserSettingsSaxHandler handler = new UserSettingsSaxHandler();

            try {
                SAXParserFactory factory = SAXParserFactory.newInstance();
                factory.setNamespaceAware(true); // the handlers match element names by localName
                SAXParser parser = factory.newSAXParser();
                XMLReader xmlReader = parser.getXMLReader();
                xmlReader.setContentHandler(handler);

                //get file content
                FileInputStream fis = new FileInputStream(filename);
                // The file is read into a string and parsed from a character stream, so the
                // characters come from convertStreamToString and not from the encoding named in
                // the XML declaration.
                String xmlContent = StringUtilities.convertStreamToString(fis);
                fis.close();

                InputSource objSource = new InputSource();
                objSource.setCharacterStream(new StringReader(xmlContent));
                xmlReader.parse(objSource);

                return handler.getUserSettings();
            } catch (Exception ex) {
                Log.e(TAG, "STARTUP parseUserSettingsXML " + ex.getMessage());
            }
        }

        return null;
    }

    /**
     * Returns the ticker ad items. The result is null when the path is empty, the file is missing
     * or parsing throws, so callers must check for null rather than an empty list.
     */
    public static List<TickerAdItemXML> parseAdConfigXML() {
        List<TickerAdItemXML> adItemList = null;
        try {
            String filename = getASXiFilePath(ASXiFile.AdConfig);
            // make sure file exists
            if (!filename.isEmpty() && (new File(filename).exists())) {
                TickerAdSaxHandler handler = new TickerAdSaxHandler();

                SAXParserFactory factory = SAXParserFactory.newInstance();
                factory.setNamespaceAware(true); // the handlers match element names by localName
                SAXParser parser = factory.newSAXParser();
                XMLReader xmlReader = parser.getXMLReader();
                xmlReader.setContentHandler(handler);

                //get file content
                FileInputStream fis = new FileInputStream(filename);
                String xmlContent = StringUtilities.convertStreamToString(fis);
                fis.close();

                InputSource objSource = new InputSource();
                objSource.setCharacterStream(new StringReader(xmlContent));
                xmlReader.parse(objSource);

                adItemList = handler.getTickerAds();
            }
        } catch (Exception e) {
            Log.e(TAG, "parseAdConfigXML error: " + e.getMessage());
        }

        return adItemList;
    }

    /**
     * Parses custom.xml at the path from getASXiFilePath(Custom) with the SAX handler. An empty or
     * null path gives a new, empty CustomXMLConfig and RemoteFileNotFound. A read or parse failure
     * gives null and Other, so callers have to handle both an empty object and null.
     */
    public static CustomXMLConfig buildConfigObjectModel(String local_files_folder) {
        String localCustomConfigFile = getASXiFilePath(ASXiFile.Custom);
        if (localCustomConfigFile==null || localCustomConfigFile.isEmpty()) {
            _customXmlError = SystemError.RemoteFileNotFound;
            return new CustomXMLConfig();
        }

        CustomXMLSaxHandler handler = new CustomXMLSaxHandler();

        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true); // the handlers match element names by localName
            SAXParser parser = factory.newSAXParser();
            XMLReader xmlReader = parser.getXMLReader();
            xmlReader.setContentHandler(handler);

            //get file content
            FileInputStream fis = new FileInputStream(getASXiFilePath(ASXiFile.Custom));
            String xmlContent = StringUtilities.convertStreamToString(fis);
            fis.close();

            InputSource objSource = new InputSource();
            objSource.setCharacterStream(new StringReader(xmlContent));
            xmlReader.parse(objSource);
            _customXmlError = SystemError.None;

            return handler.getCustomConfig();
        } catch (Exception ex) {
            _customXmlError = SystemError.Other;
            Log.e(TAG, "STARTUP BuildConfigObjectModel " + ex.getMessage());
            return null;
        }
    }

    /**
     * Fetches custom.xml from the server and writes it over the local path that
     * getASXiFilePath(Custom) gives. _customXmlError mirrors the outcome: None on success, Other
     * on any failure.
     */
    public static boolean downloadCustomXmlFromServer(String serverIpAddress) {
        String remoteFileName = "http://" + serverIpAddress + "/asxig/config/custom.xml";
        String localFilePath = SystemUtilities.getASXiFilePath(SystemUtilities.ASXiFile.Custom);
        // No Handler is passed, so this download posts no progress messages.
        if (!SystemUtilities.DownloadFromUrl(remoteFileName, localFilePath, null))
            _customXmlError = SystemError.Other;
        else
            _customXmlError = SystemError.None;
        return _customXmlError == SystemError.None;
    }

    /**
     * Sends an HTTP HEAD request and counts only status 200 as present. Any exception, including a
     * refused connection, gives false.
     */
    public static boolean doesFileExistOnServer(String remoteFileUrl) {
        boolean fileExists = false;

        try {
            // setFollowRedirects is a static switch on HttpURLConnection, so redirects stop being
            // followed for every later connection in the process, and a 3xx answer here counts as
            // absent.
            HttpURLConnection.setFollowRedirects(false);
            HttpURLConnection con = (HttpURLConnection) new URL(remoteFileUrl).openConnection();
            con.setRequestMethod("HEAD");
            int responseCode = con.getResponseCode();
            fileExists = (responseCode == HttpURLConnection.HTTP_OK);
        } catch (Exception e) {
            Log.e(TAG, "doesFileExistOnServer(" + remoteFileUrl + "):" + e.getMessage());
        }

        return fileExists;
    }

    public static MulticastAddressInfo getFlightDataInterfaceFromServer(String serverIpAddress) {
        MulticastAddressInfo interfaceInfo = null;
        SystemError error = SystemError.None;

        String localFilePath = "";
        try {
            localFilePath = NativeInterface.getResource("/asxig/config/asxiconfig.xml", false);
            Log.d(TAG, "NativeInterface.getResource(/asxig/config/asxiconfig.xml) filepath = " + localFilePath);

            // A null path from getResource is treated as the file not being available on the
            // server.
            if (localFilePath == null) {
                error = SystemError.RemoteFileNotFound;
            } else {
                FileInputStream fis = new FileInputStream(localFilePath);
                String xmlContent = StringUtilities.convertStreamToString(fis);
                fis.close();

                interfaceInfo = parseASXiConfig(xmlContent);
            }
        } catch (IOException ie) {
            Log.e(TAG, String.format(Locale.US, "Could not read file %s - error: %s", localFilePath, ie.getMessage()));
            error = SystemError.LocalFileNotFound;
        } catch (Exception e) {
            Log.e("ASXiUtilities", "getFlightDataInterfaceFromServer: " + e.getMessage());
            error = SystemError.Other;
        }

        // Every failure path leaves interfaceInfo null, so this fallback replaces any earlier
        // specific code with Other. _asxiConfigError therefore ends as None only after a
        // successful parse and as Other in every other case.
        if (interfaceInfo == null) {
            //	Default value in case the file wasn't found
            InetSocketAddress mcastAddress = new InetSocketAddress("127.0.0.1", 0);
            interfaceInfo = new MulticastAddressInfo("eth0", mcastAddress);
            error = SystemError.Other;
        }

        _asxiConfigError = error;
        return interfaceInfo;
    }

    /**
     * Reads an asxiconfig.xml kept under the local files folder. Unlike the server variant, it
     * returns null when the file is missing or cannot be parsed and leaves _asxiConfigError alone.
     * A parse still updates the aircraft type and the street map server fields.
     */
    public static MulticastAddressInfo getFlightDataInterface() {
        String remoteFileName = _localFilesFolder + "/asxi/config/asxiconfig.xml";
        MulticastAddressInfo interfaceInfo = null;
        try {
            File f = new File(remoteFileName);

            if (f.exists()) {
                FileInputStream fis = new FileInputStream(f);
                String xmlContent = StringUtilities.convertStreamToString(fis);
                fis.close();

                interfaceInfo = parseASXiConfig(xmlContent);
            }
        } catch (Exception e) {
            Log.e("ASXiUtilities", "getFlightDataInterface: " + e.getMessage());
        }

        return interfaceInfo;
    }

    /**
     * Returns the first non-loopback address of the requested family found across all interfaces,
     * in upper case. It returns an empty string if there is none or if enumerating the interfaces
     * throws.
     */
    public static String getIPAddress(boolean useIPv4) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        // Upper-casing changes only the hex letters and zone name of IPv6 text;
                        // IPv4 dotted text stays the same.
                        String sAddr = addr.getHostAddress().toUpperCase(Locale.US);
                        boolean isIPv4 = addr instanceof Inet4Address;
                        if (useIPv4) {
                            if (isIPv4)
                                return sAddr;
                        } else {
                            if (!isIPv4) {
                                int delim = sAddr.indexOf('%'); // drop ip6 zone suffix
                                // For example, FE80::1%WLAN0 becomes FE80::1, and an address
                                // without % is returned as it is.
                                return delim < 0 ? sAddr : sAddr.substring(0, delim);
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
        } // for now eat exceptions
        return "";
    }


    /**
     * Parses the given ASXi xml file and evaluates the XPath expression on it.
     *
     * @param filePurpose The xml file to be parsed
     * @param xpathExpression The xpathExpression query to find in the xml file
     * @return The found value.  Empty if the file could not be parsed or the query failed
     */
    public static String parseASXiXmlFile(ASXiFile filePurpose, String xpathExpression) {
        String fileName = getASXiFilePath(filePurpose);
        return parseXmlFile(fileName, xpathExpression);
    }

    /**
     * Returns an empty string when the file is missing or cannot be parsed, or when the query
     * fails. A query that matches nothing also gives an empty string, through XPath string
     * conversion.
     */
    public static String parseXmlFile(String fileName, String xpathExpression) {
        String foundValue = "";

        Document iDocument = getXmlDocument(fileName);
        if (iDocument != null) {
            foundValue = queryXmlDocument(iDocument, xpathExpression);
        }

        return foundValue;
    }

    /**
     * Resolves a file key to a path. Custom, ASXiConfig, System and AdConfig come from
     * NativeInterface.getResource. UserConfig and ResetUserSettingsFlag are in the cache folder,
     * and CustomOverride and ResolutionMap are under the local files folder, so Init must have
     * filled those caches first.
     */
    public static String getASXiFilePath(ASXiFile filePurpose) {
        String result = "";
        switch (filePurpose) {
            case Custom:
                result = NativeInterface.getResource("/asxig/config/custom.xml", false);
                Log.d("Airshow", "NativeInterface.getResource(/asxig/config/custom.xml) filepath = " + result);
                break;
            case ASXiConfig:
                result = NativeInterface.getResource("/asxig/config/asxiconfig.xml", false);
                break;
            case System:
                result = NativeInterface.getResource("/asxig/config/system3d.xml",true);
                break;
            case UserConfig:
                result = getLocalCacheFolder() + "/" + _userConfigFile;
                break;
            case AdConfig:
                result = NativeInterface.getResource("/asxig/customer_content/asxi-ad-config.xml", false);
                break;
            case CustomOverride:
                result = _localFilesFolder + "/asxi/config/custom.xml";
                break;
            case ResetUserSettingsFlag:
                result = getLocalCacheFolder() + "/" + RESET_SETTINGS_FLAG;
                break;
            case ResolutionMap:
                result = _localFilesFolder + "/asxi/config/resolution_map.xml";
                break;
            default:
                result = "";
                break;
        }
        return result;
    }

    /**
     * Get the Client ID from the AcType, Cabinclass, and LRU Type using cids.json
     *
     * @param cabinClassType The cabin class
     * @param lruType The LRU type
     * @return The client id, or 0 if it could not be found
     */
    public static int getClientIdFromKeys(String cabinClassType, String lruType) {
        try	{
            int foundId = 0;

            // The aircraft type is set by parseASXiConfig. Until that has run, or when any of the
            // three keys is empty, the method logs the values and returns 0.
            if (_aircraftType.isEmpty() || cabinClassType.isEmpty() || lruType.isEmpty()) {
                String f = String.format(Locale.US, "getClientIdFromAircraft aircraft, cabin class or lrutype is empty: [%s],[%s],[%s]",
                        _aircraftType, cabinClassType, lruType);
                Log.e(TAG, f);
            } else {
                String filepath = NativeInterface.getResource("/asxig/config/cids.json", true);
                if (filepath != null) {

                    FileInputStream inputStream = null;

                    try {
                        inputStream = new FileInputStream(filepath);

                        FileChannel fc = inputStream.getChannel();
                        // Maps the whole file read-only and decodes it in one step with the
                        // platform default charset.
                        MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
                        String jsonString = Charset.defaultCharset().decode(bb).toString();

                        // Expects nesting by aircraft type, then cabin class, then LRU type. For
                        // example {"a350":{"business":{"seat":12}}} with keys a350, business and
                        // seat gives 12. A missing key throws JSONException and the id stays 0.
                        JSONObject root = new JSONObject(jsonString);
                        JSONObject aircraftRoot = root.getJSONObject(_aircraftType);
                        JSONObject classRoot = aircraftRoot.getJSONObject(cabinClassType);
                        foundId = classRoot.getInt(lruType);
                    }
                    catch (FileNotFoundException e) {
                        Log.e(TAG, "getClientIdFromAircraft: " + e.getMessage());
                    } catch (JSONException e) {
                        Log.e(TAG, "getClientIdFromAircraft: " + e.getMessage());
                    } catch (Exception e) {
                        Log.e(TAG, "getClientIdFromAircraft() cids error: " + e.getMessage());
                    }
                    finally {
                        try {
                            inputStream.close();
                        }
                        catch (Exception e) {
                            Log.e(TAG, "Excpetion failure to close stream: " + e.getMessage());
                        }
                    }
                }
                else {
                    Log.e(TAG, "getClientIdFromAircraft: cids.json not found [%s]", "/asxig/config/cids.json");
                }
            }

            return foundId;
        }
        catch (Exception ex)
        {
            throw ex;
        }
    }

    /**
     * Pairs getASXiFilePath with getXmlDocument; the result is null when the file is missing or
     * cannot be parsed.
     */
    public static Document getDocumentObject(ASXiFile filePurpose) {
        String localFilePath = getASXiFilePath(filePurpose);
        return getXmlDocument(localFilePath);
    }

    public static String queryXmlDocument(Document document, String xpathExpression) {
        String foundValue = "";
        try {
            // Now evaluate the XPATH expression to get the value
            XPath xpath = XPathFactory.newInstance().newXPath();
            XPathExpression xExpression = xpath.compile(xpathExpression);
            Object evaluatedObject = xExpression.evaluate(document);
            foundValue = evaluatedObject.toString();
        } catch (Exception ex) {
            Log.e(TAG, "queryXmlDocument(" + xpathExpression + "): " + ex.getMessage());
        }

        return foundValue;
    }

    /**
     * Reads the file into a string and then builds a DOM from it. If reading fails the content
     * stays empty, the parse then throws, and the method returns null, the same as for a missing
     * file.
     */
    public static Document getXmlDocument(String fileName) {
        Document iDocument = null;
        String xmlContent = "";
        try {
            File fXmlFile = new File(fileName);
            if (!fXmlFile.exists()) {
                Log.e(TAG, "parseXmlFile() - File %s does not exist", fileName);
                return null;
            }
            FileInputStream fis = new FileInputStream(fXmlFile);
            xmlContent = StringUtilities.convertStreamToString(fis);
            fis.close();
        } catch (Exception ex) {
            Log.e(TAG, "getXmlDocument-1(" + fileName + "): " + ex.getMessage());
        }

        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            InputSource objSource = new InputSource();
            objSource.setCharacterStream(new StringReader(xmlContent));
            // With a character stream set, the parser reads characters directly, so this encoding
            // value does not change how the text is decoded.
            objSource.setEncoding("UTF-8");
            iDocument = dBuilder.parse(objSource);
        } catch (Exception ex) {
            Log.e(TAG, "getXmlDocument-2(" + fileName + "): " + ex.getMessage());
        }
        return iDocument;
    }

    /**
     * Reads port, ip and c_dev_iface from flight_data/multicast into a MulticastAddressInfo. As
     * side effects it then sets the aircraft type and the street map server fields. A missing or
     * non-numeric port makes Integer.parseInt throw, so the result is null and none of the later
     * fields are updated.
     */
    public static MulticastAddressInfo parseASXiConfig(String xmlContent) {
        MulticastAddressInfo interfaceInfo = null;

        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            InputSource objSource = new InputSource();
            objSource.setCharacterStream(new StringReader(xmlContent));
            objSource.setEncoding("UTF-8");
            Document doc = dBuilder.parse(objSource);

            XPath xpath = XPathFactory.newInstance().newXPath();
            XPathExpression expression = xpath.compile("//asxi_config/flight_data/multicast/@port");
            Object evaluatedObject = expression.evaluate(doc);
            // For example, port="5000" parses to 5000; an absent attribute comes back as an empty
            // string and throws here.
            int port = Integer.parseInt(evaluatedObject.toString());
            expression = xpath.compile("//asxi_config/flight_data/multicast/@ip");
            evaluatedObject = expression.evaluate(doc);
            String host = evaluatedObject.toString();
            expression = xpath.compile("//asxi_config/flight_data/multicast/@c_dev_iface");
            evaluatedObject = expression.evaluate(doc);
            String iface = evaluatedObject.toString();
            // Constructing InetSocketAddress from a host string tries to resolve that host.
            InetSocketAddress mcastAddress = new InetSocketAddress(host, port);
            interfaceInfo = new MulticastAddressInfo(iface, mcastAddress);

            //  Setup aircraft type
            expression = xpath.compile("//asxi_config/symbols/@aircraft_type");
            evaluatedObject = expression.evaluate(doc);
            String acType = evaluatedObject.toString();
            // Only a value that starts with 'e' is used: eA350 becomes a350. Any other non-empty
            // value leaves _aircraftType unchanged and does not fall back to
            // flight_data/@aircraft.
            if (!acType.isEmpty()) {
                if (acType.indexOf('e') == 0)
                    _aircraftType = acType.substring(1).toLowerCase(Locale.US);
            } else {
                // This fallback runs only when symbols/@aircraft_type is empty or absent, and it
                // applies the same 'e' prefix rule.
                expression = xpath.compile("//asxi_config/flight_data/@aircraft");
                evaluatedObject = expression.evaluate(doc);
                acType = evaluatedObject.toString();
                if (!acType.isEmpty()) {
                    if (acType.indexOf('e') == 0)
                        _aircraftType = acType.substring(1).toLowerCase(Locale.US);
                }
            }

            // Now evaluate the XPATH expression to get the Street Map Server information
            expression = xpath.compile("//asxi_config/street_maps/@ip");
            evaluatedObject = expression.evaluate(doc);
            String sIpv4 = evaluatedObject.toString();
            // XPath gives an empty string for a missing attribute, so the field defaults stay in
            // place unless the file sets them.
            if (sIpv4 != null && !sIpv4.isEmpty()) {
                SystemUtilities._streetMapsServerIpAddress = sIpv4;
            }
            expression = xpath.compile("//asxi_config/street_maps/@port");
            evaluatedObject = expression.evaluate(doc);
            String sPort = evaluatedObject.toString();
            if (sPort != null && !sPort.isEmpty()) {
                SystemUtilities._streetMapsServerPort = sPort;
            }
        } catch (Exception ex) {
            Log.e("ASXiUtilities", "parseASXiConfig(" + xmlContent + "): " + ex.getMessage());
        }

        return interfaceInfo;
    }

    /**
     * Returns the aircraft type as set by parseASXiConfig; it is empty before that has run.
     */
    public static String GetACType() {
        return _aircraftType;
    }

    /**
     * Streams the URL to the local file in 8 KB chunks. When a Handler is given, each chunk posts
     * a Message whose obj is "bytesRead|total", for example "16384|50000" after two full chunks;
     * total is -1 when the server sends no length. Any exception gives false, and the part already
     * written stays on disk.
     */
    public static boolean DownloadFromUrl(String urlToDownload, String localDownloadFile, Handler progressUpdate) {
        _urlToDownload = urlToDownload;
        _localDownloadFile = localDownloadFile;
        _progressUpdate = progressUpdate;

        InputStream input = null;
        FileOutputStream fos = null;
        try {
            URL url = new URL(_urlToDownload);
            URLConnection connection = url.openConnection();

            // download the file
            input = connection.getInputStream();
            File targetFile = new File(_localDownloadFile);
            fos = new FileOutputStream(targetFile);
            long fileSize = connection.getContentLength();
            long totalBytesRead = 0;
            byte data[] = new byte[1024*8];
            int bytesRead = 0;
            while ((bytesRead = input.read(data)) > 0) {
                fos.write(data, 0, bytesRead);
                totalBytesRead += bytesRead;
                if (_progressUpdate != null) {
                    Message msg = new Message();
                    msg.obj = String.format(Locale.US, "%d|%d", totalBytesRead, fileSize);
                    _progressUpdate.sendMessage(msg);
                }
            }
            // Closed here so that the success log follows a completed write; the close in finally
            // then has no effect.
            fos.close();
            writeLog("ASXiUtilities", "Downloaded the file: " + urlToDownload, true);
            return true;
        }
        catch (Exception ex) {
            writeLog("ASXiUtilities", "Error downloading content file: " + ex.getMessage(), true);
            return false;
        }
        finally {
            close(input);
            close(fos);
        }
    }

    /**
     * Overrides the cached files folder and creates it if needed. Later lookups return this path
     * without probing, on MPU hardware as well.
     */
    public static void setLocalFilesFolder(String localFilesFolder) {
        _localFilesFolder = localFilesFolder;
        File filesFolder = new File(_localFilesFolder);
        if (!filesFolder.exists()) {
            filesFolder.mkdirs();
        }
    }

    /**
     * Passes useSdCard as false, which matters only when nothing is cached yet.
     */
    public static String getLocalFilesFolder() {
        return getLocalFilesFolder(_context, false);
    }

    public static String getLocalFilesFolder(boolean useSdCard) {
        return getLocalFilesFolder(_context, useSdCard);
    }

    /**
     * Clears the cache so that the next lookup reads asxi.env again or probes the folders again.
     */
    public static String getLocalFilesFolderNoCache(boolean useSdCard) {
        _localFilesFolder = "";
        return getLocalFilesFolder(useSdCard);
    }

    /**
     * On MPU hardware it uses PATH_TO_ASXI from /var/etc/asxi.env and otherwise the sdcard app
     * folder, so the second block never runs there. On other hardware it picks the sdcard app
     * folder for the listed manufacturers or when useSdCard is set, and a fixed squash mount
     * otherwise. It falls back to getExternalFilesDir when the chosen folder does not exist. The
     * result is cached in _localFilesFolder.
     */
    private static String getLocalFilesFolder(Context context, boolean useSdCard) {
        if (HardwareCapabilities.isMPU()) {
            try {
                if (_localFilesFolder.isEmpty()) {
                    File asxiEnvFile = new File("/var/etc/asxi.env");
                    FileInputStream fis = new FileInputStream(asxiEnvFile);
                    String envContent = StringUtilities.convertStreamToString(fis);
                    fis.close();
                    _localFilesFolder = parseASXiENV(envContent);
                }
            } catch (Exception e) {
                // Any read failure counts as having no path, so the default below is used.
                _localFilesFolder = "";
            }

            if (_localFilesFolder.isEmpty()) {
                //	The path could not be read from asxi.env. Use a default.
                File filesFolder = new File("/storage/sdcard0/Android/data/" + context.getPackageName() + "/files");
                Log.e(TAG, "Failed to set the local files path for MPU. Using default = %s", filesFolder.getAbsoluteFile());
                _localFilesFolder = filesFolder.getAbsolutePath();
            }
        }

        if (_localFilesFolder.isEmpty()) {
            _localFilesFolder = null;
            File filesFolder;

            // useSdCard joins the manufacturer test, so any device can be sent to the sdcard path.
            if (Build.MANUFACTURER.contains("Amazon")
                    || Build.MANUFACTURER.contains("asus")
                    || Build.MANUFACTURER.contains("NVIDIA") || (Build.MANUFACTURER.contains("Sony")
                    || Build.MANUFACTURER.contains("samsung") || useSdCard)) {
                filesFolder = new File("/storage/sdcard0/Android/data/" + context.getPackageName() + "/files");
            } else
                filesFolder = new File("/tmp/media/other/z-asxi3dnbdcontent.squash");

            // Only this chosen folder is checked for existence; the MPU paths are used without a
            // check.
            if (!filesFolder.exists()) {
                filesFolder = context.getExternalFilesDir(null);
                Log.e(TAG, "Failed to set the local files path. Using default = %s", filesFolder.getAbsoluteFile());
            }

            _localFilesFolder = filesFolder.getAbsolutePath();
        }

        return _localFilesFolder;
    }

    /**
     * Takes the first line that names PATH_TO_ASXI but not PATH_TO_ASXI_CONTENT. It skips the name
     * plus two characters, trims, and drops the last two characters: PATH_TO_ASXI="/data/asxi";
     * gives /data/asxi. If no line matches, it returns an empty string.
     */
    public static String parseASXiENV(String envContent) {
        String result = "";
        try {
            if (!envContent.isEmpty()) {
                String[] lines = null;
                lines = envContent.split("\n");
                Log.d(TAG, "parseASXiENV TOP ");
                for (String line : lines) {
                    Log.d(TAG, "parseASXiENV line is " + line);
                    if (line.contains("PATH_TO_ASXI") && !line.contains("PATH_TO_ASXI_CONTENT")) {
                        Log.d(TAG, "parseASXiENV line is " + line);
                        result = line.substring(line.indexOf("PATH_TO_ASXI") + "PATH_TO_ASXI".length() + 2);
                        result = result.trim();
                        //	Remove the two trailing characters after the path
                        result = result.substring(0, result.length() - 2);
                        Log.d(TAG, "PATH_TO_ASXI is " + result + " in /var/env/asxi.env");
                        return result;
                    }
                }
            }
        } catch (Exception ex) {
            Log.d(TAG, "cannot find PATH_TO_ASXI and its value in /var/env/asxi.env and its stream properly.");
        }

        return result;
    }

    /**
     * Reads the given file only on MPU hardware and returns its LANGUAGE value. On other hardware,
     * or if reading fails, it returns an empty string.
     */
    public static String getLanguageFromFile(String filePath){
        String result = "";
        if(HardwareCapabilities.isMPU()) {
            try{
                if(result.isEmpty()){
                    File asxiENVFile = new File(filePath); //get asxi.env file
                    FileInputStream fis = new FileInputStream(asxiENVFile); //open a stream
                    String envContent = StringUtilities.convertStreamToString(fis); //get string from stream
                    fis.close(); //close stream
                    result = parseASXiENVLanguage(envContent); //get language
                }

            } catch (Exception e){
            }
        }
        return result;
    }

    //Get the LANGUAGE variable from asxi.env
    public static String parseASXiENVLanguage(String envContent) {
        String result = "";
        try {
            if (!envContent.isEmpty()) {
                String[] lines = null;
                lines = envContent.split("\n");
                Log.d(TAG, "parseASXiENV language TOP ");
                for (String line : lines) {
                    Log.d(TAG, "parseASXiENV language line is " + line);
                    if (line.contains("LANGUAGE")) { //look for variable name
                        Log.d(TAG, "parseASXiENV language line is " + line);
                        result = line.substring(line.indexOf("LANGUAGE") + "LANGUAGE".length() + 2);
                        result = result.trim();

                        result = result.substring(0, result.length() - 1);
                        Log.d(TAG, "LANGUAGE is " + result + " in /var/env/asxi.env");
                        return result;
                    }
                }
            }
        } catch (Exception ex) {
            Log.d(TAG, "cannot find LANGUAGE and its value in /var/env/asxi.env and its stream properly.");
        }
        return result;
    }

    public static String getLocalCacheFolder() {
        return getLocalCacheFolder(_context);
    }

    @SuppressLint("SdCardPath")
    private static String getLocalCacheFolder(Context context) {
        if (_localCacheFolder.isEmpty()) {
            File cacheFolder;

            cacheFolder = context.getExternalCacheDir();

            if (cacheFolder != null && cacheFolder.exists()) {
                _localCacheFolder = cacheFolder.getAbsolutePath();
            }
        }

        return _localCacheFolder;
    }

    /**
     * Cached on the first call: /tmp/pluginlog on PAC devices, and the local files folder
     * otherwise.
     */
    public static String getLogFilePath() {
        if (_logFilePath.isEmpty()) {
            if (HardwareCapabilities.isPACDevice()) {
                _logFilePath = "/tmp/pluginlog";
            }
            else
                _logFilePath = getLocalFilesFolder();
        }
        return _logFilePath;
    }

    /**
     * Creates an empty marker file in the cache folder. It also returns true when the file already
     * existed; only an IOException gives false.
     */
    public static boolean writeFlagFile(String fileName) {
        File contentDownloaded = new File(_localCacheFolder + "/" + fileName);
        try {
            contentDownloaded.createNewFile();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean deleteFlagFile(String fileName) {
        File file = new File(_localCacheFolder + "/" + fileName);
        // Refuses very short absolute paths, such as / alone, before anything is deleted.
        if (file.getAbsolutePath().length() < 5) {
            writeLog("ASXiUtilities", "deleteFlagFile() - invalid file specified", true);
            return false;
        }
        return file.delete();
    }

    /**
     * Only the presence of the marker matters; its content is never read.
     */
    public static boolean readFlagFile(String fileName) {
        File file = new File(_localCacheFolder + "/" + fileName);
        if (file.exists()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Checks a fixed marker under /tmp, independent of the cache folder.
     */
    public static boolean writeableFlagFileExists() {
        File file = new File("/tmp/asxi.writeable");
        return file.exists();
    }

    /**
     * Downloads release.txt from the server's web content folder and parses it. Any network or
     * parse failure gives null.
     */
    public static BuildInfo checkServerContentVersion(String serverIpAddress) {
        BuildInfo buildInfo = null;
        HttpURLConnection urlConnection = null;
        Scanner s = null;

        try {
            String url = String.format(Locale.US, "http://%s/asxig/web/content/release.txt", serverIpAddress);
            URL _urlToDownload = new URL(url);

            urlConnection = (HttpURLConnection) _urlToDownload.openConnection();
            InputStream in = new BufferedInputStream(urlConnection.getInputStream());
            // The \\A delimiter matches only at the start of input, so next() returns the whole
            // stream as one token, and an empty body gives an empty string.
            s = new Scanner(in).useDelimiter("\\A");

            String releaseTxt = s.hasNext() ? s.next() : "";
            buildInfo = parseReleaseTxt(releaseTxt);
        } catch (Exception e) {
            Log.e("ASXiUtilities", "checkServerContentVersion(" + serverIpAddress + "): " + e.getMessage());
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            if (s != null) {
                s.close();
            }
        }

        return buildInfo;
    }

    /**
     * Runs the same parse on the local copy under the asxi folder; the result is null when the
     * file is missing or cannot be parsed.
     */
    public static BuildInfo checkLocalContentVersion() {
        try {
            File releaseTxt = new File(_localFilesFolder + "/asxi/release.txt");
            FileInputStream fis = new FileInputStream(releaseTxt);
            String textFileContents = StringUtilities.convertStreamToString(fis);
            fis.close();
            return parseReleaseTxt(textFileContents);
        } catch (Exception e) {
            writeLog("ASXiUtilities", "checkLocalContentVersion: " + e.getMessage(), true);
        }
        return null;
    }

    /**
     * The first line must be the build date in the form EEEE, MMMM d, yyyy hh:mm:ss a (weekday,
     * month name, day, year, 12-hour time, AM/PM). Any line containing Part#: supplies the part
     * number, the last one winning, with one character skipped after the colon, so Part#: 123-A
     * gives 123-A. A missing or malformed date makes the parse throw, and the method returns null.
     */
    public static BuildInfo parseReleaseTxt(String releaseTxtContents) {
        String buildDate = "";
        String partNumber = "";
        try {
            if (!releaseTxtContents.isEmpty()) {
                String[] lines = null;
                lines = releaseTxtContents.split("\n");

                buildDate = lines[0].trim();
                for (String line : lines) {
                    if (line.contains("Part#:")) {
                        partNumber = line.substring(line.indexOf("Part#:") + "Part#:".length() + 1).trim();
                    }
                }
            }
            SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE, MMMM d, yyyy hh:mm:ss a", Locale.US);
            Date customConfigBuildDate = dateFormat.parse(buildDate);
            BuildInfo buildInfo = new BuildInfo(partNumber, customConfigBuildDate);
            Log.d("ASXiUtilities", "custom.xml build date = " + dateFormat.format(customConfigBuildDate));
            Log.d("ASXiUtilities", "custom.xml part number = " + partNumber);
            return buildInfo;
        } catch (Exception e) {
            writeLog("ASXiUtilities", "parseReleaseTxt(" + releaseTxtContents + "): " + e.getMessage(), true);
        }
        return null;
    }

    /**
     * Returns the value from the last line containing LOG_DIR that splits into exactly two parts
     * on =, with single quotes removed: LOG_DIR='/var/log/app' gives /var/log/app. If no line
     * qualifies, it returns an empty string.
     */
    public static String parsePluginInfoFile(String pluginInfoContents) {
        String logDirectory = "";

        try {
            if (!pluginInfoContents.isEmpty()) {
                String[] lines = pluginInfoContents.split("\n");
                for (String line : lines) {
                    if (line.contains("LOG_DIR")) {
                        String[] toks = line.split("=");
                        if (toks.length == 2) {
                            logDirectory = toks[1].trim().replace("'", "");
                        }
                    }
                }
            }
            Log.d("ASXiUtilities", "System Log Directory = " + logDirectory);
            return logDirectory;
        } catch (Exception e) {
            writeLog("ASXiUtilities", "parsePluginInfoFile(" + pluginInfoContents + "): " + e.getMessage(), true);
        }
        return "";
    }

    /**
     * Reads a local custom.xml and extracts its build info. The result is null if the file is
     * missing or unreadable, or if it has no parseable build comment.
     */
    public static BuildInfo parseCustomXmlFile(String customXmlFilePath) {
        Log.d("BuildInfo", "parseCustomXmlFile path:" + customXmlFilePath);

        try {
            File fXmlFile = new File(customXmlFilePath);
            if (!fXmlFile.exists()) {
                // Error
                Log.e("BuildInfo", "parseCustomXmlFile - Could not find custom.xml - failed to build menu");
                return null;
            }

            FileInputStream fis = new FileInputStream(fXmlFile);
            String xmlContents = StringUtilities.convertStreamToString(fis);
            fis.close();

            return parseCustomXml(xmlContents);

        } catch (Exception e) {
            Log.e("BuildInfo", "parseCustomXmlFile - Exception:" + e.getMessage());
            return null;
        }
    }

    /**
     * Fetches custom.xml over HTTP and extracts its build info. An empty address returns null at
     * once, and any failure also gives null.
     */
    public static BuildInfo parseCustomXmlFileOnServer(String serverIpAddress) {
        BuildInfo buildInfo = null;
        if (serverIpAddress.isEmpty())
            return null;

        HttpURLConnection urlConnection = null;
        Scanner s = null;
        try {
            String urlString = "http://" + serverIpAddress + "/asxig/config/custom.xml";
            Log.d("BuildInfo", "parseCustomXmlFileOnServer at " + urlString);

            URL _urlToDownload = new URL(urlString);
            urlConnection = (HttpURLConnection) _urlToDownload.openConnection();
            urlConnection.setConnectTimeout(20000);  //set timeout to 20 seconds, defaults to infinite
            InputStream in = new BufferedInputStream(urlConnection.getInputStream());
            s = new Scanner(in).useDelimiter("\\A");

            // The whole response comes back as one string, as in checkServerContentVersion.
            String releaseTxt = s.hasNext() ? s.next() : "";
            buildInfo = parseCustomXml(releaseTxt);
        } catch (Exception e) {
            Log.e("ASXiUtilities", "parseCustomXmlFileOnServer(" + serverIpAddress + "): " + e.getMessage());
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            if (s != null) {
                s.close();
            }
        }

        return buildInfo;
    }

    /**
     * Looks for the first comment containing Build Information among the children of the
     * document's top-level nodes, which means a comment placed directly inside the root element.
     * It then reads the Date: and PN: lines from that comment. A missing or malformed date gives
     * null.
     */
    public static BuildInfo parseCustomXml(String xmlContent) {
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            InputSource objSource = new InputSource();
            objSource.setCharacterStream(new StringReader(xmlContent));
            objSource.setEncoding("UTF-8");
            Document documentContent = dBuilder.parse(objSource);

            if (documentContent == null) {
                Log.e("BuildInfo", "parseCustomXml - Could not create custom.xml document");
                return null;
            }

            NodeList asxiNodes = documentContent.getChildNodes();
            String comment = "";
            // The label lets a match in the inner loop leave both loops at once, so the first
            // matching comment wins.
            STOP:
            for (int i = 0; i < asxiNodes.getLength(); i++) {
                NodeList customNodes = asxiNodes.item(i).getChildNodes();
                for (int j = 0; j < customNodes.getLength(); j++) {
                    if (customNodes.item(j).getNodeType() == Node.COMMENT_NODE) {
                        String nodeText = customNodes.item(j).getTextContent();
                        if (nodeText.contains("Build Information")) {
                            comment = nodeText;
                            break STOP;
                        }
                    }
                }
            }

            Log.v("ASXiUtilities", "comment = " + comment);
            String buildDate = "";
            String partNumber = "";
            if (!comment.isEmpty()) {
                String[] lines = comment.split("\n");
                for (String line : lines) {
                    // The text after Date: must fit MM/dd/yyyy hh:mm:ss a. Because of the else, a
                    // line holding both markers feeds only the date.
                    if (line.contains("Date:")) {
                        buildDate = line.replace("Date:", "").trim();
                    }
                    else if (line.contains("PN:")) {
                        // Skips one character after PN:, so PN: 123-A gives 123-A.
                        partNumber = line.substring(line.indexOf("PN:") + "PN:".length() + 1).trim();
                    }
                }
            }
            SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US);
            Date custom_config_build_date = dateFormat.parse(buildDate);

            BuildInfo buildInfo = new BuildInfo(partNumber, custom_config_build_date);
            Log.d("ASXiUtilities", "custom.xml build date = " + dateFormat.format(custom_config_build_date));
            Log.d("ASXiUtilities", "custom.xml part number = " + partNumber);
            return buildInfo;
        } catch (Exception e) {
            Log.e("BuildInfo", "parseCustomXml - Exception:" + e.getMessage());
            return null;
        }
    }

    /**
     * Returns true only when the server's build info was read, the local part number is valid, and
     * the two part numbers differ exactly. A server that cannot be reached, or a custom.xml
     * without build info, counts as no change.
     */
    public static boolean ContentChangeHasOccurred() {
        boolean contentChanged = false;
        BuildInfo buildInfo = parseCustomXmlFileOnServer(getServerIp());
        if (buildInfo != null && MainInitializer.IsCustomConfigPartNumberValid()) {
            String localPartNumber = MainInitializer.GetCustomConfigPartNumber();
            String serverPartNumber = buildInfo.getPartNumber();
            contentChanged = serverPartNumber.equals(localPartNumber) == false;
            writeLog(TAG, String.format(Locale.US, "ContentChangeHasOccurred chg:%b [%s] [%s]", contentChanged, localPartNumber, serverPartNumber), true);
        } else
            writeLog(TAG, String.format(Locale.US, "ContentChangeHasOccurred no buildinfo"), true);

        return contentChanged;
    }

    /**
     * Deletes the cache directory first, so nothing cached survives into the next start, then
     * finishes the app and kills the current process. Code after a call to this method does not
     * run.
     */
    public static void ContentChangeRestart() {
        writeLog(TAG, "Clearing cache", true);
        File cacheDir = new File(MainInitializer.getCachePath());
        deleteRecursively(cacheDir); //delete the cache
        MainApp.finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Echoes the line to Log, then writes a timestamped line to asxi_startup.log under
     * getLogFilePath. debug true appends and false truncates the file first. Write failures are
     * logged, not thrown.
     */
    public static void writeLog(String className, String line, boolean debug) {
        try {

            Log.d(className, line);

            File logFile = new File(getLogFilePath() + "/asxi_startup.log");
            // The second argument is FileOutputStream's append flag, so debug decides between
            // appending and overwriting.
            FileOutputStream fos = new FileOutputStream(logFile, debug);

            // The timestamp uses a SHORT date and a LONG time in the default locale.
            DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.LONG);
            String date = dateFormat.format(new Date());

            fos.write((date + " - " + line + "\n").getBytes());
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            Log.e("ASXiUtilities", "Error writing log file: " + e.getMessage());
        } catch (IOException e) {
            Log.e("ASXiUtilities", "Error writing log file: " + e.getMessage());

        }
    }

    /**
     * Extracts every entry under destination, creating parent folders as needed, and skips entries
     * whose path resolves outside it. It returns false on the first exception, and entries already
     * written stay in place.
     */
    public static boolean unzipFile(String archive, String destination) {
        // Entry names are joined by plain string concatenation, so the trailing slash is required:
        // out plus a.txt would otherwise become outa.txt.
        if (destination.endsWith("/") == false) {
            destination += "/";
        }

        FileInputStream fis = null;
        ZipInputStream zis = null;
        try {
            fis = new FileInputStream(archive);
            zis = new ZipInputStream(fis);

            ZipEntry ze = null;

            while ((ze = zis.getNextEntry()) != null) {
                SystemUtilities.writeLog("ASXiUtilities", "Unzipping " + ze.getName(), true);
                // An entry such as ../x resolves outside destination once made canonical, so it is
                // logged and skipped.
                if (!isInsideFolder(destination, ze.getName())) {
                    writeLog("ASXiUtilities", "Skipping entry outside of " + destination + ": " + ze.getName(), true);
                    zis.closeEntry();
                    continue;
                }
                if (ze.isDirectory()) {
                    checkDirectory(destination, ze.getName());
                } else {
                    byte[] b = new byte[2048];
                    // An archive need not list directory entries, so the parent folders are
                    // created for each file.
                    new File(destination + ze.getName()).getParentFile().mkdirs();
                    FileOutputStream fos = new FileOutputStream(destination + ze.getName());
                    BufferedOutputStream bos = new BufferedOutputStream(fos, b.length);
                    try {
                        int bytesRead;
                        // On a ZipInputStream, read returns -1 at the end of the current entry,
                        // not at the end of the archive.
                        while ((bytesRead = zis.read(b, 0, b.length)) != -1) {
                            bos.write(b, 0, bytesRead);
                        }
                        bos.flush();
                        bos.close();
                    } finally {
                        close(bos);
                        close(fos);
                    }
                    zis.closeEntry();
                }
            }
            zis.close();
            fis.close();

            writeLog("ASXiUtilities", "Finished unzipping " + archive + " to " + destination, true);
        } catch (Exception e) {
            writeLog("ASXiUtilities", "Unzip Exception: " + e.getMessage(), true);
            return false;
        } finally {
            close(zis);
            close(fis);
        }

        return true;
    }

    /**
     * Deletes children before their folder, since File.delete fails on a non-empty directory. It
     * returns the number of regular files it met, whether or not each delete succeeded.
     */
    public static int deleteRecursively(File file) {
        return deleteRecursively(file, 0);
    }

    private static int deleteRecursively(File file, int fileCount) {
        if (file.isDirectory()) {
            for (File child : file.listFiles()) {
                fileCount = deleteRecursively(child, fileCount);
            }
        }
        if (file.isFile())
            fileCount++;

        file.delete();

        return fileCount;
    }

    /**
     * Copies a single file or a whole tree, creating folders as needed. A failing child sets the
     * result to false, but the other children are still copied. Exceptions are logged, not thrown.
     */
    public static boolean copyDirectory(File sourceLocation, File targetLocation) {
        boolean success = true;
        try {
            if (sourceLocation.isDirectory()) {
                if (!targetLocation.exists()) {
                    if (!targetLocation.mkdirs()) {
                        throw new IOException("Cannot create dir " + targetLocation.getAbsolutePath());
                    }
                }

                String[] children = sourceLocation.list();
                for (int i = 0; i < children.length; i++) {
                    if (!copyDirectory(new File(sourceLocation, children[i]), new File(targetLocation, children[i])))
                        success = false;
                }

            } else {
                // make sure the parent directory of the target exists
                File directory = targetLocation.getParentFile();
                // getParentFile is null for a bare file name, and then no folder needs creating.
                if (directory != null && !directory.exists()) {
                    if (!directory.mkdirs()) {
                        throw new IOException("Cannot create dir " + directory.getAbsolutePath());
                    }
                }

                InputStream in = new FileInputStream(sourceLocation);
                OutputStream out = null;
                try {
                    out = new FileOutputStream(targetLocation);

                    // Copy the bits from input stream to output stream
                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }
                    in.close();
                    out.close();
                } finally {
                    close(in);
                    close(out);
                }
            }
        } catch (Exception ex) {
            writeLog("SystemUtilities", "Failure copying shader files. Error=" + ex.getMessage(), true);
            success = false;
        }

        return success;
    }

    /**
     * Compares canonical paths, so .. segments are resolved. The prefix ending in a separator
     * stops /data/out2/x from counting as inside the base /data/out.
     */
    private static boolean isInsideFolder(String destination, String entryName) throws IOException {
        String base = new File(destination).getCanonicalPath();
        String target = new File(destination + entryName).getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.equals(base) || target.startsWith(prefix);
    }

    /**
     * mkdirs also creates any missing parents, and an existing folder is left as it is.
     */
    private static void checkDirectory(String destination, String directory) {
        File dir = new File(destination + directory);
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
    }

    /**
     * Standalone and MPU builds get an empty address. Otherwise server_ip.txt in the local files
     * folder wins. Failing that, a fixed address is used for the listed manufacturers, and other
     * devices look up web-server in /etc/hosts with the same fixed address as the fallback.
     */
    public static String getServerIp() {
        if (MainInitializer.IsStandalone())
            return "";

        if (HardwareCapabilities.isMPU())
            return "";

        String ipAddress = "";
        File ipAddressFile = new File(_localFilesFolder + "/server_ip.txt");
        if (ipAddressFile.exists()) {
            try {
                FileInputStream fis = new FileInputStream(ipAddressFile);
                String textFileContents = StringUtilities.convertStreamToString(fis);
                fis.close();
                // Returned even when the trimmed content is empty; only a read exception falls
                // through to the defaults.
                return textFileContents.trim();
            } catch (IOException e1) {
                writeLog("ASXiUtilities", "Failure reading server_ip.txt file.  Using default value. Error=" + e1.getMessage(), true);
            }
        }

        if (ipAddress.isEmpty()) {
            try {
                if (Build.MANUFACTURER.contains("Amazon")
                        || Build.MANUFACTURER.contains("samsung")
                        || Build.MANUFACTURER.contains("Sony")
                        || Build.MANUFACTURER.contains("NVIDIA")
                        || Build.MANUFACTURER.contains("asus") ) {
                    ipAddress = "172.17.0.24";
                } else {
                    ipAddress = lookupHostIP("web-server");
                    if (ipAddress.isEmpty())
                        ipAddress = "172.17.0.24";
                }
            } catch (Exception e) {
                writeLog("ASXiUtilities", "Get Server IP Exception: " + e.getMessage(), true);
            }
        }
        return ipAddress;
    }

    /**
     * Scans /etc/hosts and keeps the address from the last non-blank line that contains the name
     * anywhere, cut at the index StringUtilities.findFirstOf returns for space and tab. It returns
     * an empty string when the file or a match is missing.
     */
    public static String lookupHostIP(String hostname) {
        String ipAddress = "";
        writeLog("ASXiUtilities", "lookupHostIP(" + hostname + ")", true);
        try {
            File f = new File("/etc/hosts");
            if (!f.exists())
                return "";

            FileInputStream fis = new FileInputStream(f);
            String hostsContent = StringUtilities.convertStreamToString(fis);
            fis.close();
            String[] lines = hostsContent.split("\n");

            for (String line : lines) {
                if (!line.trim().isEmpty()) {
                    if (line.contains(hostname)) {
                        int i = StringUtilities.findFirstOf(line, " \t", 0);
                        ipAddress = line.substring(0, i);
                        ipAddress = ipAddress.trim();
                    }
                }
            }

        } catch (Exception e1) {
            writeLog("ASXiUtilities", "lookupHostIP exception: " + e1.getMessage(), true);
        }
        writeLog("ASXiUtilities", "lookupHostIP(" + hostname + ") returning " + ipAddress, true);
        return ipAddress;
    }

    /**
     * Copies one file. Failures are only logged, so a caller cannot tell success from failure.
     */
    public static void copy(File src, File dst) {
        writeLog("ASXiUtilities", String.format(Locale.US, "Copying %s to %s", src.getAbsolutePath(), dst.getAbsolutePath()),
                true);
        InputStream in = null;
        OutputStream out = null;

        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dst);

            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            writeLog("ASXiUtilities", String.format(Locale.US, "Copy completed"), true);
        } catch (Exception ex) {
            writeLog("ASXiUtilities",
                    String.format(Locale.US, "Failed to copy file %s to %s: %s", src, dst, ex.getMessage()),
                    true);
        } finally {
            close(in);
            close(out);
        }
    }

    /**
     * A close that tolerates null and swallows IOException, so finally blocks can call it on
     * streams that were never opened or are already closed.
     */
    public static void close(Closeable closeable) {
        if (closeable == null)
            return;

        try {
            closeable.close();
        } catch (IOException e) {
            // swallow
        }
    }

    /**
     * Builds settings from the custom config defaults. If both reference cities are the same, the
     * second becomes -3 so the pair stays distinct, the same rule readUserSettings applies to
     * saved values. The 31 and -1 match the values readUserSettings falls back to for gauge
     * selections and departure georef.
     */
    public static StateChangeListener.UserSettings defaultUserSettings(String language3Lett, boolean clearDefaultLayers) {
        int rliCity1 = MainInitializer.getCustomConfig().getRliCity1();
        int rliCity2 = MainInitializer.getCustomConfig().getRliCity2();
        int makkahCity = MainInitializer.getCustomConfig().getMakkahDefaultCity();

        if (rliCity1 == rliCity2)
            rliCity2 = -3;

        List<POIData> cityList = MainInitializer.getCustomConfig().getTimezoneCities().getTimezoneCityList();

        StateChangeListener.UserSettings userSettings =
                new StateChangeListener.UserSettings(1, 0, rliCity1, rliCity2, makkahCity, ConstantsManager.getDefaultActiveLayers(clearDefaultLayers), language3Lett, MainInitializer.getCustomConfig().getCustomMenu().isOnRight(), MainInitializer.getCustomConfig().getTickerVisibility(), MainInitializer.getCustomConfig().getTickerSpeed(), MainInitializer.getCustomConfig().getTickerPosition(), cityList, 31, -1, null, StateChangeListener.DefaultAcType.BusinessJet);
        return userSettings;
    }

    /**
     * If the reset flag exists in the cache folder, deletes the saved settings file and then the
     * flag, so the reset happens only once. Failed deletes are only logged.
     */
    private static void deleteUserSettingsOnFlag() {
        String resetFileName = SystemUtilities.getASXiFilePath(SystemUtilities.ASXiFile.ResetUserSettingsFlag);
        File resetSettingsFlagFile = new File(resetFileName);
        if (resetSettingsFlagFile.exists()) {
            Log.d(TAG, "SystemUtilities.deleteUserSettingsOnFlag() Deleting user settings file");
            String settingsFileName = SystemUtilities.getASXiFilePath(SystemUtilities.ASXiFile.UserConfig);
            File userSettingsFile = new File(settingsFileName);
            if (userSettingsFile.exists()) {
                if (!userSettingsFile.delete())
                    Log.e(TAG, "SystemUtilities.deleteUserSettingsOnFlag() Failed to delete user settings file!");
            } else
                Log.d(TAG, "SystemUtilities.deleteUserSettingsOnFlag() User settings file does not exist");

            if (!resetSettingsFlagFile.delete())
                Log.e(TAG, "SystemUtilities.deleteUserSettingsOnFlag() Failed to delete the flag!");
        }
    }

    /**
     * Starts from defaultUserSettings and, when loadSavedSettings is true and the saved file
     * parses, overlays the saved values. Saved units are used only when the saved language equals
     * the requested one; otherwise the language's interactive defaults apply. Each ParseInteger
     * call passes a fallback value, such as -3 for the reference cities.
     */
    public static StateChangeListener.UserSettings readUserSettings(String language3Lett, boolean clearDefaultLayers, boolean loadSavedSettings) {
        // Runs first, so that a pending reset deletes the saved file before parseUserSettingsXML
        // can read it.
        deleteUserSettingsOnFlag();
        StateChangeListener.UserSettings userSettings = defaultUserSettings(language3Lett, clearDefaultLayers);
        UserSettingsXML userSettingsXML = null;
        if (loadSavedSettings) {
            userSettingsXML = parseUserSettingsXML();
        }

        if (userSettingsXML != null) {
            LanguageInfo languageInfo = NativeInterface.getLanguageInfo(userSettings.getLanguage3Lett());
            if (userSettingsXML.getLanguage().equals(language3Lett)) {
                // Already in the correct language, use the values that are there
                userSettings.setDisplayUnits(StringUtilities.ParseInteger(userSettingsXML.getUnits(), languageInfo.getInteractiveUnits()));
                userSettings.setClockUnits(StringUtilities.ParseInteger(userSettingsXML.getClockUnits(), languageInfo.getInteractiveClockUnits()));
            } else {
                userSettings.setDisplayUnits(languageInfo.getInteractiveUnits());
                userSettings.setClockUnits(languageInfo.getInteractiveClockUnits());
            }
            userSettings.setLanguage3Lett(language3Lett);    //  Always set the language back to the requested language

            userSettings.setRLICity1(StringUtilities.ParseInteger(userSettingsXML.getRliCity1(), -3));
            userSettings.setRLICity2(StringUtilities.ParseInteger(userSettingsXML.getRliCity2(), -3));
            if (userSettings.getRLICity1() == userSettings.getRLICity2())
                userSettings.setRLICity2(-3);   //  Always force the Cities to be unique.
            userSettings.setMakkahCity(StringUtilities.ParseInteger(userSettingsXML.getMakkahCity(), -4));
            // The -2 fallback is kept out of the bit clear, so it is stored unchanged. A real
            // saved mask holding Terrain plus other layers keeps only the others when
            // clearDefaultLayers is set.
            int defaultLayers = StringUtilities.ParseInteger(userSettingsXML.getDefaultLayers(), -2);
            if (clearDefaultLayers) {
                if (defaultLayers != -2 && (defaultLayers & StateChangeListener.Layers.Terrain.getValue()) == StateChangeListener.Layers.Terrain.getValue()) {
                    defaultLayers &= ~StateChangeListener.Layers.Terrain.getValue();
                }
            }
            userSettings.setActiveLayers(defaultLayers);
            userSettings.setMenuOnRight(StringUtilities.ParseBoolean(userSettingsXML.isMenuOnRight(), true));

            // Ticker
            StateChangeListener.TickerVisibility tickerVisibility = StateChangeListener.TickerVisibility.fromInteger(StringUtilities.ParseInteger(userSettingsXML.getTickerVisibility(), StateChangeListener.TickerVisibility.Maximized.getValue()));
            // fromInteger maps the stored numbers back to enum values, with Maximized, Default and
            // Bottom as the fallbacks.
            StateChangeListener.TickerSpeed tickerSpeed = StateChangeListener.TickerSpeed.fromInteger(StringUtilities.ParseInteger(userSettingsXML.getTickerSpeed(), StateChangeListener.TickerSpeed.Default.getValue()));
            StateChangeListener.TickerPosition tickerPosition = StateChangeListener.TickerPosition.fromInteger(StringUtilities.ParseInteger(userSettingsXML.getTickerPosition(), StateChangeListener.TickerPosition.Bottom.getValue()));
            userSettings.setTickerVisibility(tickerVisibility);
            userSettings.setTickerSpeed(tickerSpeed);
            userSettings.setTickerPosition(tickerPosition);

            List<POIData> tzCities = userSettingsXML.getTimezoneCityList();
            // An empty saved list keeps the timezone cities from the custom config.
            if (tzCities.size() > 0)
                userSettings.setTimezoneCities(tzCities);

            userSettings.setCCGaugeSelections(StringUtilities.ParseInteger(userSettingsXML.getCcGaugeSelections(), 31));
            String departureGeoRefId = userSettingsXML.getDepartureGeoRefId();
            if (departureGeoRefId != null)
                userSettings.setDepartureGeoRefId(StringUtilities.ParseInteger(departureGeoRefId, -1));
            else
                userSettings.setDepartureGeoRefId(-1);

            List<Integer> wcCities = userSettingsXML.getWorldClockCityList();
            // A null or empty list keeps whatever world clock cities the defaults hold.
            if (wcCities != null && wcCities.size() > 0)
                userSettings.setWorldClockCities(wcCities);

            userSettings.setDefaultAcType(StateChangeListener.DefaultAcType.fromInteger(StringUtilities.ParseInteger(userSettingsXML.getDefaultAcType(), StateChangeListener.DefaultAcType.BusinessJet.getValue())));
        } else {
            // With no saved settings, the units come from the requested language and the gauge
            // selections reset to 31.
            LanguageInfo languageInfo = NativeInterface.getLanguageInfo(language3Lett);
            userSettings.setDisplayUnits(languageInfo.getInteractiveUnits());
            userSettings.setClockUnits(languageInfo.getInteractiveClockUnits());
            userSettings.setCCGaugeSelections(31);
        }

        return userSettings;
    }

    /**
     * Builds the settings XML by hand and overwrites the user settings file in the cache folder;
     * it returns false if opening or writing fails. readUserSettings reads the file back through
     * parseUserSettingsXML, so attribute names here must stay in step with that reader.
     */
    public static boolean writeUserSettings(StateChangeListener.UserSettings userSettings) {
        Formatter formatter = new Formatter();
        formatter.format("<?xml version=\"1.0\" encoding=\"utf-16\"?>" +
                "<ASXiUserSettings units=\"%d\" clockUnits=\"%d\" rliCity1=\"%d\" rliCity2=\"%d\" makkahCity=\"%d\" defaultLayers=\"%d\" " +
                "language=\"%s\" menuOnRight=\"%s\" tickerVisibility=\"%d\" tickerSpeed=\"%d\" tickerPosition=\"%d\" ccGaugeSelections=\"%d\" departureGeoRefId=\"%d\" defaultAcType=\"%d\">\n", userSettings.getDisplayUnits(), userSettings.getClockUnits(), userSettings.getRLICity1(), userSettings.getRLICity2(), userSettings.getMakkahCity(),
                userSettings.getActiveLayers(), userSettings.getLanguage3Lett(), (Boolean.toString(userSettings.isMenuOnRight())).toLowerCase(Locale.US), userSettings.getTickerVisibility().getValue(), userSettings.getTickerSpeed().getValue(), userSettings.getTickerPosition().getValue(),
                userSettings.getCCGaugeSelections(), userSettings.getDepartureGeoRefId(), userSettings.getDefaultAcType().getValue());

        StringBuilder user_settings = new StringBuilder();
        user_settings.append(formatter.toString());
        formatter.close();

        // The timezone section is always written, even when empty, so getTimezoneCities must not
        // return null.
        user_settings.append("\n" + "<timezone_globe_placenames>");
        List<POIData> clist = userSettings.getTimezoneCities();
        for (int x = 0; x < clist.size(); x++) {
            formatter = new Formatter();
            formatter.format("<city>%d</city>\n", clist.get(x).getGeoID());
            user_settings.append(formatter.toString());
            formatter.close();
        }
        user_settings.append("\n" + "</timezone_globe_placenames>");

        // World clock cities are written only when there are some; readUserSettings then keeps its
        // defaults for them.
        if (userSettings.getWorldClockCities() != null && userSettings.getWorldClockCities().size() > 0) {
            user_settings.append("\n" + "<worldclock_cities>");
            List<Integer> wclist = userSettings.getWorldClockCities();
            for (int x = 0; x < wclist.size(); x++) {
                formatter = new Formatter();
                formatter.format("<city>%d</city>\n", wclist.get(x));
                user_settings.append(formatter.toString());
                formatter.close();
            }
            user_settings.append("\n" + "</worldclock_cities>");
        }

        user_settings.append("\n" + "</ASXiUserSettings>");

        boolean settingsWritten = false;
        try {
            String settings = user_settings.toString();
            File filePathUserSettings = new File(SystemUtilities.getASXiFilePath(SystemUtilities.ASXiFile.UserConfig));
            FileOutputStream fos = new FileOutputStream(filePathUserSettings, false);
            // getBytes encodes with the platform default charset.
            fos.write(settings.getBytes());
            fos.close();

            Log.d(TAG, "Wrote user settings to file: " + settings);
            settingsWritten = true;
        } catch (FileNotFoundException e) {
            Log.e(TAG, "Error writing log file: " + e.getMessage());
        } catch (IOException e) {
            Log.e(TAG, "Error writing log file: " + e.getMessage());
        }
        return settingsWritten;
    }

    /**
     * Chooses a resolution name from the resolution map in three passes. The first wants an exact
     * width and height match under static_maps. The second tests width against an inclusive min to
     * max range under dynamic_maps, and the third runs the same range test on res nodes directly
     * under res_maps. For 1280x800 with no exact entry, a dynamic res with min 1024 and max 1366
     * matches; if nothing matches, or the map is missing, the result is an empty string.
     */
    public static String getResolutionString(int screenWidth, int screenHeight) {
        String result = "";
        Document document = getXmlDocument(getASXiFilePath(ASXiFile.ResolutionMap));
        XPath xpath = XPathFactory.newInstance().newXPath();
        if (document != null) {
            try {
                //  First look for a Static Map, and an exact match
                NodeList result_nodes = (NodeList) xpath.compile("//res_maps/static_maps/res").evaluate(document, XPathConstants.NODESET);
                for (int i = 0; i < result_nodes.getLength(); i++) {
                    Node result_node = result_nodes.item(i);
                    NamedNodeMap result_attributes = result_node.getAttributes();
                    // A res node without one of these attributes makes getNamedItem return null
                    // and throw, and the catch then ends all passes.
                    int min_width_val = StringUtilities.ParseInteger(result_attributes.getNamedItem("width").getTextContent(), -1);
                    int max_width_val = StringUtilities.ParseInteger(result_attributes.getNamedItem("height").getTextContent(), -1);
                    if (screenWidth == min_width_val && screenHeight == max_width_val) {
                        result = result_nodes.item(i).getTextContent();
                        Log.e(TAG, "getResolutionString(%d, %d) Exact mapping to %s found", screenWidth, screenHeight, result);
                        break;
                    }
                }

                if (result.length() == 0) {
                    //  Didn't find an exact match, attempt a Dynamic Map
                    result_nodes = (NodeList) xpath.compile("//res_maps/dynamic_maps/res").evaluate(document, XPathConstants.NODESET);
                    for (int i = 0; i < result_nodes.getLength(); i++) {
                        Node result_node = result_nodes.item(i);
                        NamedNodeMap result_attributes = result_node.getAttributes();
                        int min_width_val = StringUtilities.ParseInteger(result_attributes.getNamedItem("min").getTextContent(), -1);
                        int max_width_val = StringUtilities.ParseInteger(result_attributes.getNamedItem("max").getTextContent(), -1);
                        // Only the width is tested; the height plays no part in range matches.
                        if (screenWidth >= min_width_val && screenWidth <= max_width_val) {
                            result = result_nodes.item(i).getTextContent();
                            Log.e(TAG, "getResolutionString(%d, %d) Dynamic mapping to %s found", screenWidth, screenHeight, result);
                            break;
                        }
                    }
                }

                if (result.length() == 0) {
                    //  STill didn't find anything, this could be a legacy Resolution Map where the Dynamic Maps section was flattened into res_maps
                    result_nodes = (NodeList) xpath.compile("//res_maps/res").evaluate(document, XPathConstants.NODESET);
                    for (int i = 0; i < result_nodes.getLength(); i++) {
                        Node result_node = result_nodes.item(i);
                        NamedNodeMap result_attributes = result_node.getAttributes();
                        int min_width_val = StringUtilities.ParseInteger(result_attributes.getNamedItem("min").getTextContent(), -1);
                        int max_width_val = StringUtilities.ParseInteger(result_attributes.getNamedItem("max").getTextContent(), -1);
                        if (screenWidth >= min_width_val && screenWidth <= max_width_val) {
                            result = result_nodes.item(i).getTextContent();
                            Log.e(TAG, "getResolutionString(%d, %d) Legacy map: dynamic mapping to %s found", screenWidth, screenHeight, result);
                            break;
                        }
                    }
                }

                if (result.length() == 0)
                    Log.e(TAG, "getResolutionString(%d, %d): Resolution map could not be found or parsed", screenWidth, screenHeight);
            } catch (Exception ex) {
                Log.e(TAG, "getResolutionString(%d, %d): " + ex.getMessage(), screenWidth, screenHeight);
            }
        } else {
            Log.e(TAG, "getResolutionString(%d, %d): Resolution map could not be found or parsed", screenWidth, screenHeight);
        }

        return result;
    }

    /**
     * Finds the res node whose text equals primaryResolution, checking static_maps, then
     * dynamic_maps, then res_maps/res, and returns the backup_res attribute of the first match. If
     * nothing matches it returns an empty string. A matching node without backup_res throws, which
     * is logged and also gives an empty string.
     */
    public static String getBackupResolutionString(String primaryResolution) {
        String bkpResolution = ""; //Initialization of the returned string
        Document document = getXmlDocument(getASXiFilePath(ASXiFile.ResolutionMap));
        XPath xpath = XPathFactory.newInstance().newXPath();
        if (document != null) {
            try {
                NodeList result_nodes = (NodeList) xpath.compile("//res_maps/static_maps/res").evaluate(document, XPathConstants.NODESET);
                for (int i = 0; i < result_nodes.getLength(); i++) {
                    Node result_node = result_nodes.item(i);
                    if (result_node.getTextContent().equals(primaryResolution)) {
                        bkpResolution = result_node.getAttributes().getNamedItem("backup_res").getTextContent();
                        Log.d(TAG, "getBackupResolutionString: static_maps bkpResolution is [%s]", bkpResolution);
                        return bkpResolution;
                    }
                }
                if(bkpResolution.isEmpty()) {
                    result_nodes = (NodeList) xpath.compile("//res_maps/dynamic_maps/res").evaluate(document, XPathConstants.NODESET);
                        for (int i = 0; i < result_nodes.getLength(); i++) {
                            Node result_node = result_nodes.item(i);
                            if (result_node.getTextContent().equals(primaryResolution)) {
                                bkpResolution = result_node.getAttributes().getNamedItem("backup_res").getTextContent();
                                Log.d(TAG, "getBackupResolutionString: dynamic_maps bkpResolution is [%s]", bkpResolution);
                                return bkpResolution;
                            }
                        }
                } if (bkpResolution.isEmpty()) {
                    result_nodes = (NodeList) xpath.compile("//res_maps/res").evaluate(document, XPathConstants.NODESET);
                    for (int i = 0; i < result_nodes.getLength(); i++) {
                        Node result_node = result_nodes.item(i);
                        if (result_node.getTextContent().equals(primaryResolution)) {
                            bkpResolution = result_node.getAttributes().getNamedItem("backup_res").getTextContent();
                            Log.d(TAG, "getBackupResolutionString: res_maps/res bkpResolution is [%s]", bkpResolution);
                            return bkpResolution;
                        }
                    }
                }
            } catch (Exception ex) {
                Log.e(TAG, "getResolutionString(%s, %s): " + ex.getMessage(), bkpResolution);
            }
        } else {
            Log.e(TAG, "getResolutionString(%s): Resolution map could not be found or parsed", "");
        }

        Log.d(TAG, "getBackupResolutionString: bkpResolution is [%s]", bkpResolution);
        return bkpResolution;
    }


    /**
     * The ticker is scripted when personality mode is on and its ticker flag is set, or when
     * personality mode is off and the mode definition asks for a scripted ticker.
     */
    public static boolean isScriptedTicker () {
        return (MainInitializer.getCustomConfig().getPersonalityEnabled() &&
                MainInitializer.getCustomConfig().getPersonalityTickerEnabled()) ||
                (!MainInitializer.getCustomConfig().getPersonalityEnabled() &&
                        MainInitializer.getCustomConfig().getModeDefScriptedTicker());
    }

    /**
     * Returns the value from parseASXiConfig, or the field default if the config did not set it.
     */
    public static String getStreetMapsServerIpAddress() {
        return _streetMapsServerIpAddress;
    }
    public static String getStreetMapsServerPort() {
        return _streetMapsServerPort;
    }
}
