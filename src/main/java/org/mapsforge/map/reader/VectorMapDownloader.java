/*
 * Fetches vector tiles, raw headers, server info and a ping reply over HTTP from one host and
 * port, with paths built under the root. Each fetch goes through download, which reads the whole
 * body into a VectorTileBuffer and reports the result to the shared TileServerStatus. A complete
 * read marks the server up; an empty reply, a short read or an exception marks it down. Failures
 * return null rather than throwing.
 */
package org.mapsforge.map.reader;

import com.zy6.zy6util.PerfTimer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.logging.Logger;
import java.util.zip.GZIPInputStream;

import org.mapsforge.core.MapsforgeConstants;
import org.mapsforge.core.model.Tile;
import org.mapsforge.core.util.IOUtils;

public class VectorMapDownloader {
    private static final Logger LOGGER = Logger.getLogger(VectorMapDownloader.class.getName());

    /**
     * Timeouts are in milliseconds: 5 seconds to connect and 10 seconds per read.
     */
    private static final int TIMEOUT_CONNECT = 5000;
    private static final int TIMEOUT_READ = 10000;

    private final String protocol;
    private final String baseUrl;
    private final String httpHost;
    private final int httpPort;

    public VectorMapDownloader(String httpHost, int httpPort) {
        this.protocol = "http";
        this.baseUrl = "/";
        this.httpHost = httpHost;
        this.httpPort = httpPort;
    }

    private static URLConnection getURLConnection(URL url) throws IOException {
        URLConnection conn = url.openConnection();
        conn.setConnectTimeout(TIMEOUT_CONNECT);
        conn.setReadTimeout(TIMEOUT_READ);
        return(conn);
    }

    /**
     * Bodies sent with content encoding gz or gzip are unpacked as they are read; any other
     * encoding is returned as sent.
     */
    private static InputStream getInputStream(URLConnection conn) throws IOException {
        String encoding = conn.getContentEncoding();
        if (encoding != null) {
            if (encoding.equals("gz") || encoding.equals("gzip")) {
                return(new GZIPInputStream(conn.getInputStream()));
            }
        }

        return(conn.getInputStream());
    }


    private URL getTileUrl(Tile tile) throws MalformedURLException {
        // The tile path is zoom/x/y.v, so tile x 8, y 5 at zoom 4 gives /4/8/5.v. Headers use the
        // same path ending in .h.
        return(new URL(protocol, httpHost, httpPort, baseUrl + tile.zoomLevel + "/" + tile.tileX + "/" + tile.tileY + ".v"));
    }

    private URL getHeaderUrl(Tile tile) throws MalformedURLException {
        return(new URL(protocol, httpHost, httpPort, baseUrl + tile.zoomLevel + "/" + tile.tileX + "/" + tile.tileY + ".h"));
    }

    /**
     * Headers can also be fetched by number through the path uuid=<number>.
     */
    private URL getHeaderUrl(long uuid) throws MalformedURLException {
        return(new URL(protocol, httpHost, httpPort, baseUrl + "uuid=" + uuid));
    }

    private URL getInfoUrl() throws MalformedURLException {
        return(new URL(protocol, httpHost, httpPort, baseUrl + "info"));
    }

    public VectorTileBuffer downloadInfo() throws IOException {
        return(download(getInfoUrl()));
    }

    private URL getPingUrl() throws MalformedURLException {
        return(new URL(protocol, httpHost, httpPort, baseUrl + "ping"));
    }

    public boolean pingServer() throws IOException {
        return(ping(getPingUrl()));
    }

    public VectorTileBuffer downloadRawHeader(Tile tile) throws IOException {
        return(download(getHeaderUrl(tile)));
    }

    public VectorTileBuffer downloadRawHeader(long uuid) throws IOException {
        return(download(getHeaderUrl(uuid)));
    }

    public VectorTileBuffer downloadRawTile(Tile tile) throws IOException {
        // The download time is recorded in slot 0 of the timer shared through MultiHttpDataStore.
        MultiHttpDataStore.perfTimer.start(0);
        VectorTileBuffer vectorBuffer = download(getTileUrl(tile));
        MultiHttpDataStore.perfTimer.stop(0);
        return(vectorBuffer);
    }

    /**
     * Returns a buffer whose byteCount equals the expected length, or null. Every exit path except
     * success marks the server down.
     */
    private VectorTileBuffer download(URL url) throws IOException {
        PerfTimer debugTimer = new PerfTimer(1);
        int byteCount = 0;
        int finalContentLength = 0;

        if (MapsforgeConstants.debugDownload) {
            debugTimer.enabled = true;
            debugTimer.start(0);
            LOGGER.warning("download: url=" + url.toString());
        }

        try {
            URLConnection connection = getURLConnection(url);
            InputStream inputStream = VectorMapDownloader.getInputStream(connection);
            int contentLength = connection.getContentLength();

            // A missing or zero Content-Length, reported as -1 or 0, counts as a failed request
            // and marks the server down.
            if (contentLength <= 0) {
                TileServerStatus.setServerStatus(TileServerStatus.STATUS_DOWN);
                if (MapsforgeConstants.debugDownload) {
                    LOGGER.warning("download: url=" + url.toString() + " content length <= 0");
                }
                IOUtils.closeQuietly(inputStream);
                return(null);
            }

            try {
                String origLength = connection.getHeaderField("Orig-Length");
                if (MapsforgeConstants.debugDownload) {
                    String encoding = connection.getHeaderField("Content-Encoding");
                    LOGGER.warning("download: url=" + url.toString() + " Content-Encoding " + (encoding != null ? encoding : "none"));
                    LOGGER.warning("download: url=" + url.toString() + " Orig-Length " + (origLength != null ? origLength : "none"));
                }

                // the uncompressed size, if the server sent one
                if (origLength != null) {
                    // Orig-Length, when present, replaces the expected length because a gzip
                    // stream yields more bytes than were sent. A malformed value throws and ends
                    // in the failure path.
                    contentLength = Integer.parseInt(origLength);
                }
                finalContentLength = contentLength;
                // Without Orig-Length, a gzip body has no known unpacked size, so the stream is
                // read until it ends and everything that arrived is accepted.
                boolean readToEnd = origLength == null && inputStream instanceof GZIPInputStream;

                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] chunk = new byte[8192];
                int bytesRemaining = readToEnd ? Integer.MAX_VALUE : contentLength;

                while (bytesRemaining > 0) {
                    // Reads at most 8192 bytes at a time and never past the expected length, so a
                    // 20000-byte body arrives as 8192, 8192 and 3616 bytes.
                    int n = inputStream.read(chunk, 0, Math.min(chunk.length, bytesRemaining));
                    if (n == -1) {
                        break;
                    }
                    out.write(chunk, 0, n);
                    bytesRemaining -= n;
                    byteCount += n;
                }

                if (readToEnd) {
                    contentLength = byteCount;
                    finalContentLength = byteCount;
                }

                // A stream that ended early leaves byteCount below the expected length, which
                // falls through to the failure path.
                if (byteCount == contentLength) {
                    byte[] buf = out.toByteArray();
                    TileServerStatus.setServerStatus(TileServerStatus.STATUS_UP);
                    if (MapsforgeConstants.debugDownload) {
                        debugTimer.stop(0);
                        LOGGER.warning("download: url=" + url.toString() + " success " + contentLength + " bytes " + debugTimer.getElapsed(0) / 1000 + "us");
                        // A successful download with debug output on also switches off the global
                        // PerfTimer.ENABLED flag.
                        PerfTimer.ENABLED = false;
                    }
                    return(new VectorTileBuffer(buf, contentLength));
                }
            } catch (Exception e) {
                // Inner failures are logged even without debug output; the stream is then closed
                // and the server marked down.
                debugTimer.stop(0);
                LOGGER.warning("download: url=" + url.toString() + " exception " + finalContentLength + " bytes " + debugTimer.getElapsed(0) / 1000 + "us");
            } finally {
                IOUtils.closeQuietly(inputStream);
            }
        } catch (Exception e) {
            if (MapsforgeConstants.debugDownload) {
                LOGGER.warning("download: url=" + url.toString() + " EXCEPTION");
            }
        }

        TileServerStatus.setServerStatus(TileServerStatus.STATUS_DOWN);
        if (MapsforgeConstants.debugDownload) {
            LOGGER.warning("download: url=" + url.toString() + " failed " + byteCount + "/" + finalContentLength);
        }

        return(null);
    }

    /**
     * The server counts as reachable when the reply reports a content length of zero or more, and
     * any exception gives false. The connection is disconnected afterwards when it is an HTTP one.
     */
    private boolean ping(URL url) throws IOException {
        URLConnection connection = null;
        try {
            connection = getURLConnection(url);
            if (connection.getContentLength() >= 0) {
                return(true);
            }
        } catch (Exception e) {
        } finally {
            if (connection instanceof HttpURLConnection) {
                ((HttpURLConnection) connection).disconnect();
            }
        }

        return(false);
    }

}
