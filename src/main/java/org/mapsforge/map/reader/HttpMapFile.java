/*
 * Acts as a map file whose header and tiles come over the network from a host and port instead of
 * from local storage. The header is fetched lazily: both supportsTile and readMapData try to
 * download and decode it by tile while mapFileHeader is still null, and only after that does
 * readMapData fetch tile bytes for the base class to decode. downloadRawTile instead hands back
 * the undecoded bytes. Failures come back as false or null, and most log lines appear only when
 * the debugDownload flag is set.
 */
package org.mapsforge.map.reader;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.mapsforge.core.MapsforgeConstants;
import org.mapsforge.core.model.Tile;
import org.mapsforge.map.datastore.MapReadResult;

public class HttpMapFile extends MapFile {
    private static final Logger LOGGER = Logger.getLogger(HttpMapFile.class.getName());
    /**
     * Created in the constructor with the host and port, and used for every header and tile
     * request this instance makes.
     */
    VectorMapDownloader downloader;

    public HttpMapFile(String host, int port) {
        downloader = new VectorMapDownloader(host, port);
    }

    @Override
    public boolean supportsTile(Tile tile) {
        try {
            // The && short-circuits, so the header download is attempted only while mapFileHeader
            // is null; a failed download or decode makes the tile unsupported.
            if (mapFileHeader == null && false == downloadHeader(tile)) {
                if (MapsforgeConstants.debugDownload)
                    LOGGER.severe("ERROR decoding header Z=" +
                            (int) tile.zoomLevel +
                            " X=" +
                            tile.tileX +
                            " Y=" +
                            tile.tileY);
                return false;
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, null, e);
        }
        // A tile counts as supported when its bounding box intersects the bounding box taken from
        // the decoded header.
        return tile.getBoundingBox().intersects(getMapFileInfo().boundingBox);
    }

    /**
     * Fetches the header bytes chosen by tile and decodes them into this instance; returns true
     * only when the download produced a buffer and decodeRawHeader accepted it.
     */
    public boolean downloadHeader(Tile tile) throws IOException {
        VectorTileBuffer tempBuffer = downloader.downloadRawHeader(tile);
        if (tempBuffer != null) {
            boolean result = decodeRawHeader(tempBuffer);
            if (MapsforgeConstants.debugDownload && result == false)
                LOGGER.severe("ERROR decoding header Z=" +
                        (int) tile.zoomLevel +
                        " X=" +
                        tile.tileX +
                        " Y=" +
                        tile.tileY);
            return result;
        } else {
            if (MapsforgeConstants.debugDownload)
                LOGGER.severe("ERROR downloading header Z=" +
                        (int) tile.zoomLevel +
                        " X=" +
                        tile.tileX +
                        " Y=" +
                        tile.tileY);
            return false;
        }
    }

    /**
     * Same as the tile variant but selects the header by map identifier; a failed download is
     * logged whether or not debugDownload is set.
     */
    public boolean downloadHeader(long uuid) throws IOException {
        VectorTileBuffer tempBuffer = downloader.downloadRawHeader(uuid);
        if (tempBuffer != null) {
            boolean result = decodeRawHeader(tempBuffer);
            if (MapsforgeConstants.debugDownload && result == false)
                LOGGER.severe("ERROR decoding header uuid=" + uuid);
            return result;
        } else {
            LOGGER.severe("ERROR downloading header uuid=" + uuid);
            return false;
        }
    }

    /**
     * Returns null when either the download or the decode fails; the caller must already have a
     * header so decodeVectorTile can interpret the bytes.
     */
    private MapReadResult downloadTile(Tile tile) throws
            IOException {
        VectorTileBuffer tempBuffer = downloader.downloadRawTile(tile);
        if (tempBuffer != null) {
            MapReadResult result = decodeVectorTile(tile, tempBuffer);
            if (MapsforgeConstants.debugDownload && result == null)
                LOGGER.severe("ERROR decoding tile Z=" +
                        (int) tile.zoomLevel +
                        " X=" +
                        tile.tileX +
                        " Y=" +
                        tile.tileY);
            return result;
        } else {
            if (MapsforgeConstants.debugDownload)
                LOGGER.severe("ERROR downloading tile Z=" +
                        (int) tile.zoomLevel +
                        " X=" +
                        tile.tileX +
                        " Y=" +
                        tile.tileY);
            return null;
        }
    }

    /**
     * Only fetches the bytes and runs no decode, so mapFileHeader is not consulted.
     */
    public VectorTileBuffer downloadRawTile(Tile tile) throws
            IOException {
        VectorTileBuffer tempBuffer = downloader.downloadRawTile(tile);
        if (MapsforgeConstants.debugDownload && tempBuffer == null)
            LOGGER.severe("ERROR downloading raw tile Z=" +
                    (int) tile.zoomLevel +
                    " X=" +
                    tile.tileX +
                    " Y=" +
                    tile.tileY);
        return tempBuffer;
    }

    @Override
    public MapReadResult readMapData(Tile tile) {
        try {
            // Returns null when no header is present and none can be obtained, so downloadTile
            // never runs without a header.
            if (mapFileHeader == null && false == downloadHeader(tile))
                return null;
            return downloadTile(tile);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, null, e);
        }
        return null;
    }
}
