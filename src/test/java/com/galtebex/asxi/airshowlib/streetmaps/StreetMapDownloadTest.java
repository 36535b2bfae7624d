/*
 * Runs a local street-map server on a free port around each test and points mapsforge's HTTP
 * readers at it. The tests check both what the readers return and the exact list of request paths
 * the server logged. tile() builds the tile over StreetMapServer.CENTER at a zoom, and path()
 * spells the path the server logs for it, so expected request lists are written from tiles. The
 * status test stops the server partway through.
 */
package com.galtebex.asxi.airshowlib.streetmaps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galtebex.asxi.streetmaps.StreetMapServer;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.mapsforge.core.model.BoundingBox;
import org.mapsforge.core.model.Tile;
import org.mapsforge.core.util.MercatorProjection;
import org.mapsforge.map.datastore.MapReadResult;
import org.mapsforge.map.datastore.PointOfInterest;
import org.mapsforge.map.datastore.Way;
import org.mapsforge.map.reader.HttpMapFile;
import org.mapsforge.map.reader.MultiHttpDataStore;
import org.mapsforge.map.reader.TileServerStatus;
import org.mapsforge.map.reader.TileServerStatusCallback;
import org.mapsforge.map.reader.VectorMapDownloader;

/**
 * The street maps' map data from the street-map server: the summary, tiles and headers as
 * MultiHttpDataStore, HttpMapFile and VectorMapDownloader fetch them, and the server status they
 * report when it is away.
 */
public class StreetMapDownloadTest {
    /**
     * Loopback host as a literal address string, used by every reader here.
     */
    private static final String HOST = InetAddress.getLoopbackAddress().getHostAddress();
    private StreetMapServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the server take any free port; the tests read it back with getPort().
        server = new StreetMapServer(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Takes the x and y of the tile holding CENTER at this zoom, with 256-pixel tiles.
     */
    private static Tile tile(byte zoom) {
        return new Tile(MercatorProjection.longitudeToTileX(StreetMapServer.CENTER.longitude, zoom),
                MercatorProjection.latitudeToTileY(StreetMapServer.CENTER.latitude, zoom), zoom, 256);
    }

    /**
     * Each entry is the values of a feature's first two tags joined by a space, points of interest
     * before ways, e.g. "suburb Downtown"; a feature with fewer than two tags makes get() throw.
     */
    private static String names(MapReadResult result) {
        List<String> names = new ArrayList<String>();
        for (PointOfInterest poi : result.pointOfInterests) names.add(poi.tags.get(0).value + " " + poi.tags.get(1).value);
        for (Way way : result.ways) names.add(way.tags.get(0).value + " " + way.tags.get(1).value);
        return names.toString();
    }

    /**
     * For zoom 14, x 2, y 5 and kind "v" this gives "/14/2/5.v"; the tests use "h" for a tile's
     * header and "v" for its data.
     */
    private static String path(Tile tile, String kind) {
        return "/" + tile.zoomLevel + "/" + tile.tileX + "/" + tile.tileY + "." + kind;
    }

    @Test
    public void summaryGivesTheServedZoomLevelsStartAndArea() throws Exception {
        MultiHttpDataStore store = new MultiHttpDataStore(HOST, server.getPort());

        assertTrue(store.downloadInfo());
        assertEquals(StreetMapServer.ZOOM_MIN, store.zoomLevelMin());
        assertEquals(StreetMapServer.ZOOM_MAX, store.zoomLevelMax());
        assertEquals(12, (int) store.startZoomLevel());
        BoundingBox area = store.boundingBox();
        assertTrue(area.contains(StreetMapServer.CENTER));
        // The area is about 0.073 degrees high and 0.088 wide, to within 0.001.
        assertEquals(0.073, area.maxLatitude - area.minLatitude, 0.001);
        assertEquals(0.088, area.maxLongitude - area.minLongitude, 0.001);
        assertEquals(area.getCenterPoint().latitude, store.startPosition().latitude, 1e-6);
        // Tile 0,0 at zoom 14 lies far outside the area, so it is not supported.
        assertFalse(store.supportsTile(new Tile(0, 0, (byte) 14, 256)));
    }

    @Test
    public void tilesOfAnUnknownMapFetchItsHeaderOnceByUuid() throws Exception {
        MultiHttpDataStore store = new MultiHttpDataStore(HOST, server.getPort());
        store.downloadInfo();

        MapReadResult result = store.readMapData(tile((byte) 14));
        assertEquals("[suburb Downtown, primary Main Street]", names(result));
        Way street = result.ways.get(0);
        assertEquals(StreetMapServer.STREET.length, street.latLongs[0].length);
        for (int i = 0; i < StreetMapServer.STREET.length; i++) {
            assertEquals(0, StreetMapServer.STREET[i].distance(street.latLongs[0][i]), 1e-6);
        }
        // zoom 11: the street only; the place name begins at zoom 12
        assertEquals("[primary Main Street]", names(store.readMapData(tile((byte) 11))));
        // a tile outside the map's area is not asked for
        assertNull(store.readMapData(new Tile(0, 0, (byte) 14, 256)));

        // The uuid header is fetched once, after the first tile, and not again for the zoom 11
        // tile; the out-of-area tile adds no request.
        assertEquals(Arrays.asList("/info", path(tile((byte) 14), "v"),
                "/uuid=" + StreetMapServer.MAP_DATE, path(tile((byte) 11), "v")),
                server.getRequests());
    }

    @Test
    public void anHttpMapFileFetchesTheHeaderOfTheTileFirst() throws Exception {
        HttpMapFile file = new HttpMapFile(HOST, server.getPort());

        // No summary is fetched first: the file asks for the tile's header, .h, then its data, .v.
        MapReadResult result = file.readMapData(tile((byte) 13));
        assertNotNull(result);
        assertEquals(2, result.pointOfInterests.size() + result.ways.size());
        assertFalse(file.supportsTile(new Tile(0, 0, (byte) 13, 256)));
        assertEquals(Arrays.asList(path(tile((byte) 13), "h"), path(tile((byte) 13), "v")), server.getRequests());
    }

    @Test
    public void statusTurnsDownWhenTheServerIsAwayAndTellsOnlyChanges() throws Exception {
        final List<Integer> told = new ArrayList<Integer>();
        TileServerStatusCallback callback = new TileServerStatusCallback() {
            @Override
            public void statusChanged(int status) {
                told.add(status);
            }
        };
        // The status is set through a static call, so it is reset first; the first read's move to
        // up then counts as a change.
        TileServerStatus.setServerStatus(TileServerStatus.STATUS_UNKNOWN);
        TileServerStatus status = new TileServerStatus();
        status.registerCallback(callback);
        MultiHttpDataStore store = new MultiHttpDataStore(HOST, server.getPort());
        VectorMapDownloader downloader = new VectorMapDownloader(HOST, server.getPort());
        try {
            assertTrue(store.downloadInfo());
            assertTrue(downloader.pingServer());
            assertNotNull(store.readMapData(tile((byte) 14)));
            assertEquals(TileServerStatus.STATUS_UP, status.getServerStatus());

            // From here each call fails to reach the server: the ping is false, and the read and
            // summary are null.
            server.stop();
            assertFalse(downloader.pingServer());
            assertNull(store.readMapData(tile((byte) 15)));
            assertNull(downloader.downloadInfo());
            assertEquals(TileServerStatus.STATUS_DOWN, status.getServerStatus());
            // Several failing calls follow one success, yet the callback hears each of the two
            // changes once.
            assertEquals(Arrays.asList(TileServerStatus.STATUS_UP, TileServerStatus.STATUS_DOWN), told);
        } finally {
            // Done in finally so that a failed assert above still removes the callback.
            status.unregisterCallback(callback);
        }
    }
}
