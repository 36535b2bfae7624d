/*
 * Stand-in for the street-map server on the aircraft's network, which the app's street maps
 * (VectorTileView, MultiHttpDataStore, HttpMapFile, VectorMapDownloader) read their map data from.
 * A small HTTP server on the loopback interface only, serving a map of its own: one street and one
 * place name in downtown Los Angeles, written at start into a mapsforge .map file. It answers the
 * requests VectorMapDownloader makes:
 *   /ping            an empty answer while the server is up
 *   /info            the 52-byte summary: zoom levels, start position, bounding box
 *   /{z}/{x}/{y}.v   the vector tile: the map file's raw blocks for that tile
 *   /{z}/{x}/{y}.h   the raw header of the map file that holds that tile
 *   /uuid={date}     the raw header of the map file with that map date
 * The project's MultiVectorMapDataStore over a mapsforge MapFile gives the answers; anything else,
 * or a tile outside the map, gets 404. The port: the street_maps port that the content's
 * asxiconfig.xml names (startForContent), or the one given (0 takes a free one).
 */
package com.galtebex.asxi.streetmaps;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathFactory;

import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.Tile;
import org.mapsforge.core.util.MercatorProjection;
import org.mapsforge.map.reader.MapFile;
import org.mapsforge.map.reader.MultiVectorMapDataStore;
import org.mapsforge.map.reader.VectorTileBuffer;

public final class StreetMapServer implements HttpHandler {
	/** The map's date, which is also its uuid. */
	public static final long MAP_DATE = 1420070400000L;
	/** The map covers the zoom-12 tile around CENTER, at zoom levels 10 to 16. */
	public static final byte BASE_ZOOM = 12, ZOOM_MIN = 10, ZOOM_MAX = 16;
	public static final LatLong CENTER = new LatLong(34.0465, -118.2482);
	/** A place=suburb node, shown from zoom 12, and a highway=primary way, shown from zoom 10. */
	public static final String PLACE_NAME = "Downtown", STREET_NAME = "Main Street";
	public static final LatLong[] STREET = { new LatLong(34.0560, -118.2420), CENTER, new LatLong(34.0380, -118.2560) };
	private static final Pattern TILE = Pattern.compile("/(\\d+)/(\\d+)/(\\d+)\\.([vh])");

	private final HttpServer http;
	private final MapFile mapFile;
	private final MultiVectorMapDataStore store = new MultiVectorMapDataStore();
	private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	public StreetMapServer(int port) throws IOException {
		File file = File.createTempFile("streetmap", ".map");
		file.deleteOnExit();
		try (OutputStream out = new FileOutputStream(file)) {
			writeMap(out);
		}
		mapFile = new MapFile(file);
		store.addMapFile(mapFile);
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this);
		http.start();
	}

	/** A server on the port that the content's asxiconfig.xml names for the street maps. */
	public static StreetMapServer startForContent() throws Exception {
		File config = new File(System.getProperty("basedir", "."), "src/main/content/asxig/config/asxiconfig.xml");
		String port = XPathFactory.newInstance().newXPath().evaluate("//asxi_config/street_maps/@port",
				DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(config));
		return new StreetMapServer(Integer.parseInt(port));
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	/** The paths asked for so far, in order. */
	public List<String> getRequests() {
		synchronized (requests) {
			return new ArrayList<String>(requests);
		}
	}

	public void stop() {
		http.stop(0);
		mapFile.close();
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		requests.add(path);
		VectorTileBuffer answer = null;
		Matcher tile = TILE.matcher(path);
		if (path.equals("/ping")) {
			answer = new VectorTileBuffer(new byte[0], 0);
		} else if (path.equals("/info")) {
			answer = store.getInfo();
		} else if (path.startsWith("/uuid=")) {
			answer = store.getRawMapHeader(Long.parseLong(path.substring(6)));
		} else if (tile.matches()) {
			Tile t = new Tile(Integer.parseInt(tile.group(2)), Integer.parseInt(tile.group(3)),
					Byte.parseByte(tile.group(1)), 256);
			answer = tile.group(4).equals("v") ? store.readVectorTile(t) : store.getRawMapHeader(t);
		}
		if (answer == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			// -1: no body, with Content-Length 0
			exchange.sendResponseHeaders(200, answer.byteCount == 0 ? -1 : answer.byteCount);
			exchange.getResponseBody().write(answer.data, 0, answer.byteCount);
		}
		exchange.close();
	}

	/**
	 * The map in mapsforge's binary format, version 3: the header, then one sub-file (base zoom 12)
	 * of one block (the zoom-12 tile around CENTER) after its 5-byte index entry. In the block, the
	 * zoom table (POIs and ways that begin at each zoom level), the POIs' length, the POI and the
	 * way; positions in microdegrees from the block's north-west corner.
	 */
	static void writeMap(OutputStream file) throws IOException {
		int x = MercatorProjection.longitudeToTileX(CENTER.longitude, BASE_ZOOM);
		int y = MercatorProjection.latitudeToTileY(CENTER.latitude, BASE_ZOOM);
		double north = MercatorProjection.tileYToLatitude(y, BASE_ZOOM), south = MercatorProjection.tileYToLatitude(y + 1, BASE_ZOOM);
		double west = MercatorProjection.tileXToLongitude(x, BASE_ZOOM), east = MercatorProjection.tileXToLongitude(x + 1, BASE_ZOOM);

		Out poi = new Out().signed(micro(CENTER.latitude - north)).signed(micro(CENTER.longitude - west));
		// layer 0 (stored as 5) and one tag; tag 0; a name
		poi.number(0x51, 1).unsigned(0).number(0x80, 1).text(PLACE_NAME);
		Out way = new Out().number(0xffff, 2).number(0x51, 1).unsigned(0).number(0x80, 1).text(STREET_NAME);
		way.unsigned(1).unsigned(STREET.length).signed(micro(STREET[0].latitude - north)).signed(micro(STREET[0].longitude - west));
		for (int i = 1; i < STREET.length; i++) {
			way.signed(micro(STREET[i].latitude - STREET[i - 1].latitude)).signed(micro(STREET[i].longitude - STREET[i - 1].longitude));
		}
		Out block = new Out();
		for (int zoom = ZOOM_MIN; zoom <= ZOOM_MAX; zoom++) {
			block.unsigned(zoom == 12 ? 1 : 0).unsigned(zoom == ZOOM_MIN ? 1 : 0);
		}
		block.unsigned(poi.size()).append(poi).unsigned(way.size()).append(way);
		Out subFile = new Out().number(5, 5).append(block);

		// the header after the file size, up to the sub-file's address and size; no optional fields
		Out header = new Out().number(MAP_DATE, 8).number(micro(south) + 1, 4).number(micro(west) + 1, 4)
				.number(micro(north) - 1, 4).number(micro(east) - 1, 4).number(256, 2).text("Mercator").number(0, 1)
				.number(1, 2).text("place=suburb").number(1, 2).text("highway=primary")
				.number(1, 1).number(BASE_ZOOM, 1).number(ZOOM_MIN, 1).number(ZOOM_MAX, 1);
		int headerSize = 4 + 8 + header.size() + 16;
		long subFileStart = 20 + 4 + headerSize;
		Out map = new Out().append("mapsforge binary OSM".getBytes(StandardCharsets.US_ASCII)).number(headerSize, 4)
				.number(3, 4).number(subFileStart + subFile.size(), 8).append(header)
				.number(subFileStart, 8).number(subFile.size(), 8).append(subFile);
		map.writeTo(file);
	}

	private static int micro(double degrees) {
		return (int) Math.round(degrees * 1e6);
	}

	/** The number encodings of the format: fixed size big-endian, and variable byte (VBE). */
	private static final class Out extends ByteArrayOutputStream {
		Out number(long value, int bytes) {
			for (int i = bytes - 1; i >= 0; i--) {
				write((int) (value >> 8 * i));
			}
			return this;
		}

		Out unsigned(int value) {
			for (; value >= 0x80; value >>>= 7) {
				write(value & 0x7f | 0x80);
			}
			write(value);
			return this;
		}

		/** The last byte holds six bits and the sign. */
		Out signed(int value) {
			int rest = Math.abs(value);
			for (; rest >= 0x40; rest >>>= 7) {
				write(rest & 0x7f | 0x80);
			}
			write(rest | (value < 0 ? 0x40 : 0));
			return this;
		}

		Out text(String text) {
			return unsigned(text.getBytes(StandardCharsets.UTF_8).length).append(text.getBytes(StandardCharsets.UTF_8));
		}

		Out append(byte[] bytes) {
			write(bytes, 0, bytes.length);
			return this;
		}

		Out append(Out out) {
			return append(out.toByteArray());
		}
	}
}
