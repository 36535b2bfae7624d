/*
 * Gathers local map files and serves their data raw rather than decoded. It can return header
 * bytes chosen by tile or by map identifier, the largest tile buffer among the files that cover a
 * tile, and a 52-byte info block whose layout matches what MultiHttpDataStore decodes. addMapFile
 * keeps the combined zoom range, the union bounding box, and the start zoom and position of the
 * first file added. getInfo must run only after a start position and a bounding box exist, because
 * it dereferences both.
 */
package org.mapsforge.map.reader;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import org.mapsforge.core.model.BoundingBox;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.Tile;
import org.mapsforge.map.datastore.MapDataStore;

public class MultiVectorMapDataStore {
    public static final byte BIG_ENDIAN = 1;
    public static final byte LITTLE_ENDIAN = 0;
    private final DataPolicy dataPolicy = DataPolicy.RETURN_FIRST;
    private final List<MapFile> mapDatabases = new ArrayList<MapFile>();
    private MultiMapInfo info;

    public MultiVectorMapDataStore() {
        info = new MultiMapInfo();
        // The sentinels make the first file's values win the comparisons in addMapFile: a start
        // zoom of -1 means unset, and a maximum of -1 and a minimum of 127 are replaced at once.
        // For example, files with ranges 5–14 and 8–17 give 5–17.
        info.startZoomLevel = -1;
        info.zoomLevelMax = -1;
        info.zoomLevelMin = 127;
    }

    public void addMapFile(MapFile mapDatabase) {
        // Duplicates are found with equals and rejected before any state changes.
        if (mapDatabases.contains(mapDatabase)) {
            throw new IllegalArgumentException("Duplicate map database");
        }
        mapDatabases.add(mapDatabase);
        if (info.startZoomLevel == -1) {
            info.startZoomLevel = mapDatabase.startZoomLevel();
            info.startPosition = mapDatabase.startPosition();
        }
        // Only a higher maximum or a lower minimum changes the range, so it widens and never
        // shrinks as files are added.
        if (mapDatabase.getMapFileInfo().zoomLevelMax > info.zoomLevelMax) {
            info.zoomLevelMax = mapDatabase.getMapFileInfo().zoomLevelMax;
        }
        if (mapDatabase.getMapFileInfo().zoomLevelMin < info.zoomLevelMin) {
            info.zoomLevelMin = mapDatabase.getMapFileInfo().zoomLevelMin;
        }
        if (info.boundingBox == null) {
            info.boundingBox = mapDatabase.boundingBox();
        } else
            info.boundingBox = info.boundingBox.extendBoundingBox(mapDatabase.boundingBox());
    }

    public BoundingBox boundingBox() {
        return info.boundingBox;
    }

    public void close() {
        for (MapDataStore mapDatabase : mapDatabases) {
            mapDatabase.close();
        }
    }

    public LatLong startPosition() {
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

    public Byte startZoomLevel() {
        return info.startZoomLevel;
    }

    public void setStartZoomLevel(byte startZoomLevel) {
        info.startZoomLevel = startZoomLevel;
    }

    /**
     * True as soon as any file supports the tile; an empty store supports nothing.
     */
    public boolean supportsTile(Tile tile) {
        for (MapDataStore mapDatabase : this.mapDatabases) {
            if (mapDatabase.supportsTile(tile)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the header of the first file, in insertion order, that supports the tile, or null
     * when none does.
     */
    public VectorTileBuffer getRawMapHeader(Tile tile) throws IOException {
        for (MapFile mf : mapDatabases) {
            if (mf.supportsTile(tile)) {
                return mf.getRawMapHeader();
            }
        }
        return null;
    }

    /**
     * Selects the header by exact identifier match, or returns null when no file has that
     * identifier.
     */
    public VectorTileBuffer getRawMapHeader(long uuid) throws IOException {
        for (MapFile mf : mapDatabases) {
            if (mf.getUUID() == uuid) {
                return mf.getRawMapHeader();
            }
        }
        return null;
    }


    /**
     * Every supporting file is read, and the buffer with the most bytes is kept; on a tie the
     * earlier file wins. The result is null when no file covers the tile.
     */
    public VectorTileBuffer readVectorTile(Tile tile) {
        VectorTileBuffer result = null;
        for (MapFile mf : mapDatabases) {
            if (mf.supportsTile(tile)) {
                VectorTileBuffer mapReadResult = mf.readVectorTile(tile);
                if (result == null || mapReadResult.byteCount > result.byteCount)
                    result = mapReadResult;
            }
        }
        return result;
    }

    /**
     * ByteBuffer writes the double in its default big-endian order into the eight-byte array.
     */
    public static byte[] toByteArray(double value) {
        byte[] bytes = new byte[8];
        ByteBuffer.wrap(bytes).putDouble(value);
        return bytes;
    }

    public VectorTileBuffer getInfo() {
        byte[] result = new byte[52];
        // The first byte records the platform's native byte order as 1 or 0.
        result[0] = ByteOrder.nativeOrder().equals(ByteOrder.BIG_ENDIAN) ?
                BIG_ENDIAN : LITTLE_ENDIAN;
        result[1] = info.zoomLevelMin;
        result[2] = info.zoomLevelMax;
        result[3] = info.startZoomLevel;
        // The offset starts after the flag and three zoom bytes, then grows by 8 for each of the
        // six doubles and reaches 52, the buffer's length.
        int count = 4;
        byte[] tempBuffer = toByteArray(info.startPosition.latitude);
        System.arraycopy(tempBuffer, 0, result, count, tempBuffer.length);
        count += tempBuffer.length;
        tempBuffer = toByteArray(info.startPosition.longitude);
        System.arraycopy(tempBuffer, 0, result, count, tempBuffer.length);
        count += tempBuffer.length;
        tempBuffer = toByteArray(info.boundingBox.minLatitude);
        System.arraycopy(tempBuffer, 0, result, count, tempBuffer.length);
        count += tempBuffer.length;
        tempBuffer = toByteArray(info.boundingBox.maxLatitude);
        System.arraycopy(tempBuffer, 0, result, count, tempBuffer.length);
        count += tempBuffer.length;
        tempBuffer = toByteArray(info.boundingBox.minLongitude);
        System.arraycopy(tempBuffer, 0, result, count, tempBuffer.length);
        count += tempBuffer.length;
        tempBuffer = toByteArray(info.boundingBox.maxLongitude);
        System.arraycopy(tempBuffer, 0, result, count, tempBuffer.length);
        count += tempBuffer.length;
        return new VectorTileBuffer(result, count);
    }

    public enum DataPolicy {
        RETURN_FIRST,
        RETURN_ALL,
        DEDUPLICATE
    }
}
