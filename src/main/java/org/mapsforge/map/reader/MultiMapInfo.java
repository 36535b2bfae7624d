package org.mapsforge.map.reader;

import org.mapsforge.core.model.BoundingBox;
import org.mapsforge.core.model.LatLong;

/**
 * What several map files give together. startZoomLevel is -1 until the first file added (or the
 * server info) sets it.
 */
public class MultiMapInfo {
    public byte startZoomLevel = -1;
    public byte zoomLevelMin;
    public byte zoomLevelMax;
    public LatLong startPosition;
    public BoundingBox boundingBox;
}
