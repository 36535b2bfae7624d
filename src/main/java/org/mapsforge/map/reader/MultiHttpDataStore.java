/*
 * Combines several network-backed map files behind one MapDataStore. readMapData downloads a tile
 * first, reads the map identifier from its first eight bytes and routes the bytes to the file with
 * that identifier. An unknown identifier causes a header download into a new HttpMapFile, which is
 * kept only if it can decode the tile. addMapFile widens the shared info with each file's bounding
 * box, while decodeInfo can fill that same info from a 52-byte block fetched from the server;
 * supportsTile checks only the combined box.
 */
package org.mapsforge.map.reader;

import com.zy6.zy6util.PerfTimer;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import org.mapsforge.core.model.BoundingBox;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.Tile;
import org.mapsforge.map.datastore.MapDataStore;
import org.mapsforge.map.datastore.MapReadResult;

public class MultiHttpDataStore extends MapDataStore {
    public static final PerfTimer perfTimer = new PerfTimer(2);
    /**
     * It is final and set to RETURN_FIRST, so getDataTimestamp always takes the first-match
     * branch.
     */
    private final DataPolicy dataPolicy = DataPolicy.RETURN_FIRST;
    private final List<HttpMapFile> mapFiles = new ArrayList<HttpMapFile>();
    /**
     * Combined zoom levels, start position and bounding box; it is shared by addMapFile,
     * decodeInfo and every accessor.
     */
    private MultiMapInfo info;
    private VectorMapDownloader downloader;
    private String host;
    private int port;

    public MultiHttpDataStore(String host, int port) {
        this.host = host;
        this.port = port;
        downloader = new VectorMapDownloader(this.host, this.port);
        info = new MultiMapInfo();
    }

    public void addMapFile(HttpMapFile mapDatabase) {
        mapFiles.add(mapDatabase);
        // A start zoom of -1 means none has been taken yet, so start zoom and position come from
        // the first file that supplies them.
        if (info.startZoomLevel == -1) {
            info.startZoomLevel = mapDatabase.startZoomLevel();
            info.startPosition = mapDatabase.startPosition();
        }
        // The first file's box is taken as is, and each later box extends it, so the result covers
        // every file added.
        if (info.boundingBox == null) {
            info.boundingBox = mapDatabase.boundingBox();
        } else
            info.boundingBox = info.boundingBox.extendBoundingBox(mapDatabase.boundingBox());
    }

    @Override
    public BoundingBox boundingBox() {
        return info.boundingBox;
    }

    @Override
    public void close() {
        for (MapDataStore mapDatabase : mapFiles) {
            mapDatabase.close();
        }
    }

    @Override
    public long getDataTimestamp(Tile tile) {
        long maxTimestamp = 0;
        // RETURN_FIRST returns the timestamp of the first file that supports the tile and 0 if
        // none does; the other two policies return the largest timestamp among supporting files.
        switch (this.dataPolicy) {
            case RETURN_FIRST: {
                for (MapDataStore mapDatabase : this.mapFiles) {
                    if (mapDatabase.supportsTile(tile)) {
                        return mapDatabase.getDataTimestamp(tile);
                    }
                }
                break;
            }
            case RETURN_ALL:
            case DEDUPLICATE: {
                for (MapDataStore mapDatabase : this.mapFiles) {
                    if (mapDatabase.supportsTile(tile)) {
                        long timestamp = mapDatabase.getDataTimestamp(tile);
                        maxTimestamp = Math.max(maxTimestamp, timestamp);
                    }
                }
                break;
            }
            default: {
                throw new IllegalStateException("Invalid data policy for multi map database");
            }
        }
        return maxTimestamp;
    }

    @Override
    public MapReadResult readMapData(Tile tile) {
        try {
            // The tile is tested against the combined box before any download is made.
            if (supportsTile(tile) == false)
                return null;
            VectorTileBuffer tempBuffer = downloader.downloadRawTile(tile);
            if (tempBuffer == null)
                return null;
            // the first 8 bytes of a tile identify the map file it belongs to
            long uuid = Deserializer.getLong(tempBuffer.data, 0);
            if (!mapFiles.isEmpty()) {
                for (HttpMapFile mf : mapFiles) {
                    // The first file whose identifier equals the tile's identifier decodes the
                    // bytes, and its result is returned even if it is null.
                    if (mf.getUUID() == uuid) {
                        return mf.decodeVectorTile(tile, tempBuffer);
                    }
                }
            }
            // An identifier of -1 ends the lookup with null, and no header request is made.
            if (uuid == -1L)
                return null;
            // The file is registered only after its header downloads and the tile decodes, so a
            // file that fails either step is not kept.
            HttpMapFile httpMapFile = new HttpMapFile(host, port);
            if (httpMapFile.downloadHeader(uuid)) {
                MapReadResult mapReadResult = null;
                mapReadResult = httpMapFile.decodeVectorTile(tile, tempBuffer);
                if (mapReadResult != null) {
                    addMapFile(httpMapFile);
                }
                return mapReadResult;
            }

        } catch (Exception e) {
        }
        // Reached when the header download fails or an exception is swallowed above.
        return null;
    }

    @Override
    public LatLong startPosition() {
        // An explicitly set start position wins; otherwise the centre of the combined box is used,
        // and null is returned when neither exists.
        if (info.startPosition != null) {
            return info.startPosition;
        } else if (info.boundingBox != null) {
            return info.boundingBox.getCenterPoint();
        }
        return null;
    }

    public void setStartPosition(LatLong startPosition) {
        info.startPosition = startPosition;
    }

    @Override
    public Byte startZoomLevel() {
        return info.startZoomLevel;
    }

    public byte zoomLevelMin() {
        return info.zoomLevelMin;
    }

    public byte zoomLevelMax() {
        return info.zoomLevelMax;
    }

    public void setStartZoomLevel(byte startZoomLevel) {
        info.startZoomLevel = startZoomLevel;
    }

    @Override
    public boolean supportsTile(Tile tile) {
        return tile.getBoundingBox().intersects(info.boundingBox);
    }

    /**
     * Returns the value unchanged when the native order matches FROM_ENDIAN. Otherwise it reverses
     * the eight bytes with four swaps (0↔7, 1↔6, 2↔5, 3↔4) and reads them back through a
     * ByteBuffer in its default big-endian order.
     */
    public static double adjustEndian(double element, ByteOrder FROM_ENDIAN) {
        if (ByteOrder.nativeOrder().equals(FROM_ENDIAN)) {
            return element;
        }
        byte[] temp = MultiVectorMapDataStore.toByteArray(element);
        byte t = temp[7];
        temp[7] = temp[0];
        temp[0] = t;
        t = temp[6];
        temp[6] = temp[1];
        temp[1] = t;
        t = temp[5];
        temp[5] = temp[2];
        temp[2] = t;
        t = temp[4];
        temp[4] = temp[3];
        temp[3] = t;
        ByteBuffer buf = ByteBuffer.wrap(temp);
        return buf.getDouble();
    }

    public static double toDouble(byte[] buf, int pos, ByteOrder FROM_ENDIAN) {
        // The eight bytes starting at pos are read in ByteBuffer's default big-endian order;
        // FROM_ENDIAN is not consulted.
        return ByteBuffer.wrap(buf, pos, 8).getDouble();
    }

    // layout: byte order flag, min/max/start zoom, start position, bounding box
    private boolean decodeInfo(VectorTileBuffer buffer) {
        // 52 bytes is one order flag, three zoom bytes and six 8-byte doubles (1 + 3 + 6 × 8). A
        // buffer of any other size is rejected and info is left unchanged.
        if (buffer.byteCount == 52) {
            ByteOrder tempEndian;
            byte[] temp = buffer.data;
            // A flag of 1 selects big-endian, and any other value selects little-endian.
            if (temp[0] == 1)
                tempEndian = ByteOrder.BIG_ENDIAN;
            else
                tempEndian = ByteOrder.LITTLE_ENDIAN;

            info.zoomLevelMin = temp[1];
            info.zoomLevelMax = temp[2];
            info.startZoomLevel = temp[3];
            // The doubles sit at offsets 4 and 12 for the start position, 20 and 28 for latitude,
            // and 36 and 44 for longitude, so the last one ends at byte 52.
            double startLatitude = toDouble(temp, 4, tempEndian);
            double startLongitude = toDouble(temp, 12, tempEndian);
            info.startPosition = new LatLong(startLatitude, startLongitude);
            double minLatitude = toDouble(temp, 20, tempEndian);
            double maxLatitude = toDouble(temp, 28, tempEndian);
            double minLongitude = toDouble(temp, 36, tempEndian);
            double maxLongitude = toDouble(temp, 44, tempEndian);

            // The BoundingBox constructor takes the values in the order min latitude, min
            // longitude, max latitude, max longitude, which differs from the order in the buffer.
            info.boundingBox = new BoundingBox(minLatitude, minLongitude, maxLatitude, maxLongitude);
            return true;
        }
        return false;
    }

    /**
     * Returns false when nothing is downloaded or the size check fails; a true result means info
     * has been overwritten with the server's values.
     */
    public boolean downloadInfo() throws IOException {
        VectorTileBuffer tempBuffer = downloader.downloadInfo();
        if (tempBuffer != null) {
            return decodeInfo(tempBuffer);
        }
        return false;
    }

    public static enum DataPolicy {
        RETURN_FIRST,
        RETURN_ALL,
        DEDUPLICATE
    }
}
