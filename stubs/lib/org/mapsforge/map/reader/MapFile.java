/*
 * Stand-in for MapFile of the modified mapsforge that the project's org.mapsforge files were
 * written against. It shadows the class in mapsforge-map-reader 0.6.0 and is adapted from it
 * (LGPL-3.0, Copyright 2010-2013 mapsforge.org, 2014-2015 Ludwig M Brinckmann, 2014-2015
 * devemux86, 2015 lincomatic): the block decoding is 0.6.0's. It adds what the project calls: the
 * no-argument constructor and protected state for subclasses, the static language, the raw header
 * and the vector tile.
 *
 * A vector tile holds the raw blocks of one tile query: 8 bytes map date (the uuid of its file),
 * 4 bytes length less 4, 2 bytes block count (bit 15 set when every block is water), then per
 * block 8 bytes row, 8 bytes column, 4 bytes size and the block as the map file stores it; all
 * big-endian, as SplitMapFile writes it too.
 */
package org.mapsforge.map.reader;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.mapsforge.core.model.BoundingBox;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.Tag;
import org.mapsforge.core.model.Tile;
import org.mapsforge.core.util.LatLongUtils;
import org.mapsforge.core.util.MercatorProjection;
import org.mapsforge.map.datastore.MapDataStore;
import org.mapsforge.map.datastore.MapReadResult;
import org.mapsforge.map.datastore.PoiWayBundle;
import org.mapsforge.map.datastore.PointOfInterest;
import org.mapsforge.map.datastore.Way;
import org.mapsforge.map.reader.header.MapFileException;
import org.mapsforge.map.reader.header.MapFileHeader;
import org.mapsforge.map.reader.header.MapFileInfo;
import org.mapsforge.map.reader.header.SubFileParameter;

/**
 * Reads binary map files, from a file or as downloaded raw header and vector tiles.
 */
public class MapFile extends MapDataStore {
	private static final Logger LOGGER = Logger.getLogger(MapFile.class.getName());
	private static final long BITMASK_INDEX_OFFSET = 0x7FFFFFFFFFL;
	private static final long BITMASK_INDEX_WATER = 0x8000000000L;
	private static final byte DEFAULT_START_ZOOM_LEVEL = 12;
	private static final int INDEX_CACHE_SIZE = 64;
	private static final String INVALID_FIRST_WAY_OFFSET = "invalid first way offset: ";
	private static final int POI_FEATURE_ELEVATION = 0x20;
	private static final int POI_FEATURE_HOUSE_NUMBER = 0x40;
	private static final int POI_FEATURE_NAME = 0x80;
	private static final int POI_LAYER_BITMASK = 0xf0;
	private static final int POI_LAYER_SHIFT = 4;
	private static final int POI_NUMBER_OF_TAGS_BITMASK = 0x0f;
	private static final String READ_ONLY_MODE = "r";
	private static final byte SIGNATURE_LENGTH_BLOCK = 32;
	private static final byte SIGNATURE_LENGTH_POI = 32;
	private static final byte SIGNATURE_LENGTH_WAY = 32;
	private static final String TAG_KEY_ELE = "ele";
	private static final String TAG_KEY_HOUSE_NUMBER = "addr:housenumber";
	private static final String TAG_KEY_NAME = "name";
	private static final String TAG_KEY_REF = "ref";
	private static final int WAY_FEATURE_DATA_BLOCKS_BYTE = 0x08;
	private static final int WAY_FEATURE_DOUBLE_DELTA_ENCODING = 0x04;
	private static final int WAY_FEATURE_HOUSE_NUMBER = 0x40;
	private static final int WAY_FEATURE_LABEL_POSITION = 0x10;
	private static final int WAY_FEATURE_NAME = 0x80;
	private static final int WAY_FEATURE_REF = 0x20;
	private static final int WAY_LAYER_BITMASK = 0xf0;
	private static final int WAY_LAYER_SHIFT = 4;
	private static final int WAY_NUMBER_OF_TAGS_BITMASK = 0x0f;
	private static final int VECTOR_HEADER_SIZE = 8 + 4 + 2;
	private static final int VECTOR_BLOCK_HEADER_SIZE = 8 + 8 + 4;
	// offset of the file size in a map header: magic bytes, header size, file version
	private static final int HEADER_FILE_SIZE_OFFSET = 20 + 4 + 4;

	public static boolean wayFilterEnabled = true;
	public static int wayFilterDistance = 20;

	/**
	 * Language of the names read by every map file; null takes each name's default.
	 */
	public static String preferredLang;

	protected IndexCache databaseIndexCache;
	protected long fileSize;
	protected RandomAccessFile inputFile;
	protected MapFileHeader mapFileHeader;
	protected byte[] vectorBuffer;
	protected int vectorBufferPos;
	/**
	 * Raw blocks by zoom and block number for subclasses that keep them; none by default.
	 */
	protected MapBlockCache blockCache;

	private ReadBuffer readBuffer;
	private final long timestamp;

	/**
	 * No file: the header comes through decodeRawHeader and the tiles through decodeVectorTile.
	 */
	protected MapFile() {
		this.timestamp = System.currentTimeMillis();
	}

	/**
	 * Opens the given map file, reads its header data and validates them.
	 *
	 * @throws MapFileException if the given map file is null or invalid.
	 */
	public MapFile(File mapFile) {
		if (mapFile == null) {
			throw new MapFileException("mapFile must not be null");
		}
		try {
			// check if the file exists and is readable
			if (!mapFile.exists()) {
				throw new MapFileException("file does not exist: " + mapFile);
			} else if (!mapFile.isFile()) {
				throw new MapFileException("not a file: " + mapFile);
			} else if (!mapFile.canRead()) {
				throw new MapFileException("cannot read file: " + mapFile);
			}

			// open the file in read only mode
			this.inputFile = new RandomAccessFile(mapFile, READ_ONLY_MODE);
			this.fileSize = this.inputFile.length();

			this.readBuffer = new ReadBuffer(this.inputFile);
			this.mapFileHeader = new MapFileHeader();
			this.mapFileHeader.readHeader(this.readBuffer, this.fileSize);
			this.databaseIndexCache = new IndexCache(this.inputFile, INDEX_CACHE_SIZE);

			this.timestamp = mapFile.lastModified();
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, e.getMessage(), e);
			// make sure that the file is closed
			closeFile();
			throw new MapFileException(e.getMessage());
		}
	}

	@Override
	public BoundingBox boundingBox() {
		return getMapFileInfo().boundingBox;
	}

	@Override
	public void close() {
		closeFile();
	}

	/**
	 * Closes the map file and destroys its index cache, if there are any.
	 */
	protected void closeFile() {
		try {
			if (this.databaseIndexCache != null) {
				this.databaseIndexCache.destroy();
			}
			if (this.inputFile != null) {
				this.inputFile.close();
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, e.getMessage(), e);
		}
	}

	/**
	 * Reads a map header as getRawMapHeader gives it; false if it does not decode.
	 */
	public boolean decodeRawHeader(VectorTileBuffer buffer) {
		try {
			MapFileHeader header = new MapFileHeader();
			// the header checks the file size it holds against the one passed
			header.readHeader(new ReadBuffer(buffer.data, buffer.byteCount),
					Deserializer.getLong(buffer.data, HEADER_FILE_SIZE_OFFSET));
			this.mapFileHeader = header;
			return true;
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, e.getMessage(), e);
			return false;
		}
	}

	/**
	 * Decodes a vector tile of this map file (see the top of this file) for the given tile.
	 *
	 * @return the map data, or null if the tile has no sub-file or the buffer is short.
	 */
	public synchronized MapReadResult decodeVectorTile(Tile tile, VectorTileBuffer buffer) {
		try {
			QueryParameters queryParameters = new QueryParameters();
			SubFileParameter subFileParameter = query(tile, queryParameters);
			if (subFileParameter == null) {
				return null;
			}

			this.readBuffer = new ReadBuffer(buffer.data, buffer.byteCount);
			if (!this.readBuffer.readFromFile(VECTOR_HEADER_SIZE)) {
				return null;
			}
			// skip map date and length
			this.readBuffer.skipBytes(8 + 4);
			int blocks = this.readBuffer.readShort();

			MapReadResult mapFileReadResult = new MapReadResult();
			for (int block = blocks & 0x7fff; block > 0; --block) {
				if (!this.readBuffer.readFromFile(VECTOR_BLOCK_HEADER_SIZE)) {
					return null;
				}
				long row = this.readBuffer.readLong();
				long column = this.readBuffer.readLong();
				int size = this.readBuffer.readInt();
				if (!this.readBuffer.readFromFile(size)) {
					LOGGER.warning("reading current block has failed: " + size);
					return null;
				}

				// calculate the top-left coordinates of the underlying tile
				double tileLatitude = MercatorProjection.tileYToLatitude(subFileParameter.boundaryTileTop + row,
						subFileParameter.baseZoomLevel);
				double tileLongitude = MercatorProjection.tileXToLongitude(subFileParameter.boundaryTileLeft + column,
						subFileParameter.baseZoomLevel);

				try {
					PoiWayBundle poiWayBundle = processBlock(queryParameters, subFileParameter, tile.getBoundingBox(),
							tileLatitude, tileLongitude);
					if (poiWayBundle != null) {
						mapFileReadResult.add(poiWayBundle);
					}
				} catch (ArrayIndexOutOfBoundsException e) {
					LOGGER.log(Level.SEVERE, e.getMessage(), e);
				}
			}
			mapFileReadResult.isWater = (blocks & 0x8000) != 0;
			return mapFileReadResult;
		} catch (IOException e) {
			LOGGER.log(Level.SEVERE, e.getMessage(), e);
			return null;
		}
	}

	private void decodeWayNodesDoubleDelta(LatLong[] waySegment, double tileLatitude, double tileLongitude) {
		double wayNodeLatitude = tileLatitude
				+ LatLongUtils.microdegreesToDegrees(this.readBuffer.readSignedInt());
		double wayNodeLongitude = tileLongitude
				+ LatLongUtils.microdegreesToDegrees(this.readBuffer.readSignedInt());
		waySegment[0] = new LatLong(wayNodeLatitude, wayNodeLongitude);
		double previousSingleDeltaLatitude = 0;
		double previousSingleDeltaLongitude = 0;
		for (int wayNodesIndex = 1; wayNodesIndex < waySegment.length; ++wayNodesIndex) {
			double doubleDeltaLatitude = LatLongUtils.microdegreesToDegrees(this.readBuffer.readSignedInt());
			double doubleDeltaLongitude = LatLongUtils.microdegreesToDegrees(this.readBuffer.readSignedInt());
			double singleDeltaLatitude = doubleDeltaLatitude + previousSingleDeltaLatitude;
			double singleDeltaLongitude = doubleDeltaLongitude + previousSingleDeltaLongitude;
			wayNodeLatitude = wayNodeLatitude + singleDeltaLatitude;
			wayNodeLongitude = wayNodeLongitude + singleDeltaLongitude;
			waySegment[wayNodesIndex] = new LatLong(wayNodeLatitude, wayNodeLongitude);
			previousSingleDeltaLatitude = singleDeltaLatitude;
			previousSingleDeltaLongitude = singleDeltaLongitude;
		}
	}

	private void decodeWayNodesSingleDelta(LatLong[] waySegment, double tileLatitude, double tileLongitude) {
		double wayNodeLatitude = tileLatitude
				+ LatLongUtils.microdegreesToDegrees(this.readBuffer.readSignedInt());
		double wayNodeLongitude = tileLongitude
				+ LatLongUtils.microdegreesToDegrees(this.readBuffer.readSignedInt());
		waySegment[0] = new LatLong(wayNodeLatitude, wayNodeLongitude);
		for (int wayNodesIndex = 1; wayNodesIndex < waySegment.length; ++wayNodesIndex) {
			wayNodeLatitude = wayNodeLatitude + LatLongUtils.microdegreesToDegrees(this.readBuffer.readSignedInt());
			wayNodeLongitude = wayNodeLongitude + LatLongUtils.microdegreesToDegrees(this.readBuffer.readSignedInt());
			waySegment[wayNodesIndex] = new LatLong(wayNodeLatitude, wayNodeLongitude);
		}
	}

	/**
	 * Returns the creation timestamp of the map file (for a downloaded one, when it was made).
	 */
	@Override
	public long getDataTimestamp(Tile tile) {
		return this.timestamp;
	}

	public MapFileInfo getMapFileInfo() {
		return this.mapFileHeader.getMapFileInfo();
	}

	/**
	 * The file's header as stored: magic bytes, header size and the header.
	 */
	public synchronized VectorTileBuffer getRawMapHeader() throws IOException {
		byte[] header = new byte[HEADER_FILE_SIZE_OFFSET - 4];
		this.inputFile.seek(0);
		this.inputFile.readFully(header);
		header = Arrays.copyOf(header, header.length + Deserializer.getInt(header, header.length - 4));
		this.inputFile.seek(0);
		this.inputFile.readFully(header);
		return new VectorTileBuffer(header, header.length);
	}

	/**
	 * The map date identifies a map file: it leads each of its vector tiles.
	 */
	public long getUUID() {
		return getMapFileInfo().mapDate;
	}

	@Override
	protected String extractLocalized(String s) {
		return MapDataStore.extract(s, preferredLang);
	}

	private PoiWayBundle processBlock(QueryParameters queryParameters, SubFileParameter subFileParameter,
			BoundingBox boundingBox, double tileLatitude, double tileLongitude) {
		if (!processBlockSignature()) {
			return null;
		}
		int[][] zoomTable = readZoomTable(subFileParameter);
		int zoomTableRow = queryParameters.queryZoomLevel - subFileParameter.zoomLevelMin;
		int poisOnQueryZoomLevel = zoomTable[zoomTableRow][0];
		int waysOnQueryZoomLevel = zoomTable[zoomTableRow][1];
		int firstWayOffset = this.readBuffer.readUnsignedInt();
		if (firstWayOffset < 0) {
			LOGGER.warning(INVALID_FIRST_WAY_OFFSET + firstWayOffset);
			return null;
		}
		firstWayOffset += this.readBuffer.getBufferPosition();
		if (firstWayOffset > this.readBuffer.getBufferSize()) {
			LOGGER.warning(INVALID_FIRST_WAY_OFFSET + firstWayOffset);
			return null;
		}
		boolean filterRequired = queryParameters.queryZoomLevel > subFileParameter.baseZoomLevel;
		List<PointOfInterest> pois = processPOIs(tileLatitude, tileLongitude, poisOnQueryZoomLevel, boundingBox, filterRequired);
		if (pois == null) {
			return null;
		}
		if (this.readBuffer.getBufferPosition() > firstWayOffset) {
			LOGGER.warning("invalid buffer position: " + this.readBuffer.getBufferPosition());
			return null;
		}
		this.readBuffer.setBufferPosition(firstWayOffset);
		List<Way> ways = processWays(queryParameters, waysOnQueryZoomLevel, boundingBox, filterRequired, tileLatitude, tileLongitude);
		if (ways == null) {
			return null;
		}
		return new PoiWayBundle(pois, ways);
	}

	private boolean processBlockSignature() {
		if (this.mapFileHeader.getMapFileInfo().debugFile) {
			String signatureBlock = this.readBuffer.readUTF8EncodedString(SIGNATURE_LENGTH_BLOCK);
			if (!signatureBlock.startsWith("###TileStart")) {
				LOGGER.warning("invalid block signature: " + signatureBlock);
				return false;
			}
		}
		return true;
	}

	private List<PointOfInterest> processPOIs(double tileLatitude, double tileLongitude, int numberOfPois, BoundingBox boundingBox, boolean filterRequired) {
		List<PointOfInterest> pois = new ArrayList<PointOfInterest>();
		Tag[] poiTags = this.mapFileHeader.getMapFileInfo().poiTags;
		for (int elementCounter = numberOfPois; elementCounter != 0; --elementCounter) {
			if (this.mapFileHeader.getMapFileInfo().debugFile) {
				String signaturePoi = this.readBuffer.readUTF8EncodedString(SIGNATURE_LENGTH_POI);
				if (!signaturePoi.startsWith("***POIStart")) {
					LOGGER.warning("invalid POI signature: " + signaturePoi);
					return null;
				}
			}
			double latitude = tileLatitude + LatLongUtils.microdegreesToDegrees(this.readBuffer.readSignedInt());
			double longitude = tileLongitude + LatLongUtils.microdegreesToDegrees(this.readBuffer.readSignedInt());
			byte specialByte = this.readBuffer.readByte();
			byte layer = (byte) ((specialByte & POI_LAYER_BITMASK) >>> POI_LAYER_SHIFT);
			byte numberOfTags = (byte) (specialByte & POI_NUMBER_OF_TAGS_BITMASK);
			List<Tag> tags = new ArrayList<Tag>();
			for (byte tagIndex = numberOfTags; tagIndex != 0; --tagIndex) {
				int tagId = this.readBuffer.readUnsignedInt();
				if (tagId < 0 || tagId >= poiTags.length) {
					LOGGER.warning("invalid POI tag ID: " + tagId);
					return null;
				}
				tags.add(poiTags[tagId]);
			}
			byte featureByte = this.readBuffer.readByte();
			boolean featureName = (featureByte & POI_FEATURE_NAME) != 0;
			boolean featureHouseNumber = (featureByte & POI_FEATURE_HOUSE_NUMBER) != 0;
			boolean featureElevation = (featureByte & POI_FEATURE_ELEVATION) != 0;
			if (featureName) {
				tags.add(new Tag(TAG_KEY_NAME, extractLocalized(this.readBuffer.readUTF8EncodedString())));
			}
			if (featureHouseNumber) {
				tags.add(new Tag(TAG_KEY_HOUSE_NUMBER, this.readBuffer.readUTF8EncodedString()));
			}
			if (featureElevation) {
				tags.add(new Tag(TAG_KEY_ELE, Integer.toString(this.readBuffer.readSignedInt())));
			}
			LatLong position = new LatLong(latitude, longitude);
			if (!filterRequired || boundingBox.contains(position)) {
				pois.add(new PointOfInterest(layer, tags, position));
			}
		}
		return pois;
	}

	private LatLong[][] processWayDataBlock(double tileLatitude, double tileLongitude, boolean doubleDeltaEncoding) {
		int numberOfWayCoordinateBlocks = this.readBuffer.readUnsignedInt();
		if (numberOfWayCoordinateBlocks < 1 || numberOfWayCoordinateBlocks > Short.MAX_VALUE) {
			LOGGER.warning("invalid number of way coordinate blocks: " + numberOfWayCoordinateBlocks);
			return null;
		}
		LatLong[][] wayCoordinates = new LatLong[numberOfWayCoordinateBlocks][];
		for (int coordinateBlock = 0; coordinateBlock < numberOfWayCoordinateBlocks; ++coordinateBlock) {
			int numberOfWayNodes = this.readBuffer.readUnsignedInt();
			if (numberOfWayNodes < 2 || numberOfWayNodes > Short.MAX_VALUE) {
				LOGGER.warning("invalid number of way nodes: " + numberOfWayNodes);
				return null;
			}
			LatLong[] waySegment = new LatLong[numberOfWayNodes];
			if (doubleDeltaEncoding) {
				decodeWayNodesDoubleDelta(waySegment, tileLatitude, tileLongitude);
			} else {
				decodeWayNodesSingleDelta(waySegment, tileLatitude, tileLongitude);
			}
			wayCoordinates[coordinateBlock] = waySegment;
		}
		return wayCoordinates;
	}

	private List<Way> processWays(QueryParameters queryParameters, int numberOfWays,
			BoundingBox boundingBox, boolean filterRequired, double tileLatitude, double tileLongitude) {
		List<Way> ways = new ArrayList<Way>();
		Tag[] wayTags = this.mapFileHeader.getMapFileInfo().wayTags;
		BoundingBox wayFilterBbox = boundingBox.extendMeters(wayFilterDistance);
		for (int elementCounter = numberOfWays; elementCounter != 0; --elementCounter) {
			if (this.mapFileHeader.getMapFileInfo().debugFile) {
				String signatureWay = this.readBuffer.readUTF8EncodedString(SIGNATURE_LENGTH_WAY);
				if (!signatureWay.startsWith("---WayStart")) {
					LOGGER.warning("invalid way signature: " + signatureWay);
					return null;
				}
			}
			int wayDataSize = this.readBuffer.readUnsignedInt();
			if (wayDataSize < 0) {
				LOGGER.warning("invalid way data size: " + wayDataSize);
				return null;
			}
			if (queryParameters.useTileBitmask) {
				int tileBitmask = this.readBuffer.readShort();
				if ((queryParameters.queryTileBitmask & tileBitmask) == 0) {
					this.readBuffer.skipBytes(wayDataSize - 2);
					continue;
				}
			} else {
				this.readBuffer.skipBytes(2);
			}
			byte specialByte = this.readBuffer.readByte();
			byte layer = (byte) ((specialByte & WAY_LAYER_BITMASK) >>> WAY_LAYER_SHIFT);
			byte numberOfTags = (byte) (specialByte & WAY_NUMBER_OF_TAGS_BITMASK);
			List<Tag> tags = new ArrayList<Tag>();
			for (byte tagIndex = numberOfTags; tagIndex != 0; --tagIndex) {
				int tagId = this.readBuffer.readUnsignedInt();
				if (tagId < 0 || tagId >= wayTags.length) {
					LOGGER.warning("invalid way tag ID: " + tagId);
					return null;
				}
				tags.add(wayTags[tagId]);
			}
			byte featureByte = this.readBuffer.readByte();
			boolean featureName = (featureByte & WAY_FEATURE_NAME) != 0;
			boolean featureHouseNumber = (featureByte & WAY_FEATURE_HOUSE_NUMBER) != 0;
			boolean featureRef = (featureByte & WAY_FEATURE_REF) != 0;
			boolean featureLabelPosition = (featureByte & WAY_FEATURE_LABEL_POSITION) != 0;
			boolean featureWayDataBlocksByte = (featureByte & WAY_FEATURE_DATA_BLOCKS_BYTE) != 0;
			boolean featureWayDoubleDeltaEncoding = (featureByte & WAY_FEATURE_DOUBLE_DELTA_ENCODING) != 0;
			if (featureName) {
				tags.add(new Tag(TAG_KEY_NAME, extractLocalized(this.readBuffer.readUTF8EncodedString())));
			}
			if (featureHouseNumber) {
				tags.add(new Tag(TAG_KEY_HOUSE_NUMBER, this.readBuffer.readUTF8EncodedString()));
			}
			if (featureRef) {
				tags.add(new Tag(TAG_KEY_REF, this.readBuffer.readUTF8EncodedString()));
			}
			LatLong labelPosition = readOptionalLabelPosition(tileLatitude, tileLongitude, featureLabelPosition);
			int wayDataBlocks = readOptionalWayDataBlocksByte(featureWayDataBlocksByte);
			if (wayDataBlocks < 1) {
				LOGGER.warning("invalid number of way data blocks: " + wayDataBlocks);
				return null;
			}
			for (int wayDataBlock = 0; wayDataBlock < wayDataBlocks; ++wayDataBlock) {
				LatLong[][] wayNodes = processWayDataBlock(tileLatitude, tileLongitude, featureWayDoubleDeltaEncoding);
				if (wayNodes != null) {
					if (filterRequired && wayFilterEnabled && !wayFilterBbox.intersectsArea(wayNodes)) {
						continue;
					}
					ways.add(new Way(layer, tags, wayNodes, labelPosition));
				}
			}
		}
		return ways;
	}

	private SubFileParameter query(Tile tile, QueryParameters queryParameters) {
		queryParameters.queryZoomLevel = this.mapFileHeader.getQueryZoomLevel(tile.zoomLevel);

		// get and check the sub-file for the query zoom level
		SubFileParameter subFileParameter = this.mapFileHeader.getSubFileParameter(queryParameters.queryZoomLevel);
		if (subFileParameter == null) {
			LOGGER.warning("no sub-file for zoom level: " + queryParameters.queryZoomLevel);
		} else {
			queryParameters.calculateBaseTiles(tile, subFileParameter);
			queryParameters.calculateBlocks(subFileParameter);
		}
		return subFileParameter;
	}

	/**
	 * Reads all map data for the area covered by the given tile at the tile zoom level.
	 */
	@Override
	public synchronized MapReadResult readMapData(Tile tile) {
		VectorTileBuffer buffer = readVectorTile(tile);
		return buffer == null ? null : decodeVectorTile(tile, buffer);
	}

	private LatLong readOptionalLabelPosition(double tileLatitude, double tileLongitude, boolean featureLabelPosition) {
		if (featureLabelPosition) {
			double latitude = tileLatitude + LatLongUtils.microdegreesToDegrees(this.readBuffer.readSignedInt());
			double longitude = tileLongitude + LatLongUtils.microdegreesToDegrees(this.readBuffer.readSignedInt());
			return new LatLong(latitude, longitude);
		}
		return null;
	}

	private int readOptionalWayDataBlocksByte(boolean featureWayDataBlocksByte) {
		if (featureWayDataBlocksByte) {
			return this.readBuffer.readUnsignedInt();
		}
		return 1;
	}

	private int[][] readZoomTable(SubFileParameter subFileParameter) {
		int rows = subFileParameter.zoomLevelMax - subFileParameter.zoomLevelMin + 1;
		int[][] zoomTable = new int[rows][2];
		int cumulatedNumberOfPois = 0;
		int cumulatedNumberOfWays = 0;
		for (int row = 0; row < rows; ++row) {
			cumulatedNumberOfPois += this.readBuffer.readUnsignedInt();
			cumulatedNumberOfWays += this.readBuffer.readUnsignedInt();
			zoomTable[row][0] = cumulatedNumberOfPois;
			zoomTable[row][1] = cumulatedNumberOfWays;
		}
		return zoomTable;
	}

	/**
	 * Collects the blocks of the given tile from the file into a vector tile (see the top of this
	 * file); blocks larger than ReadBuffer.MAXIMUM_BUFFER_SIZE are left out.
	 *
	 * @return the vector tile, or null if the tile has no sub-file or the file is damaged.
	 */
	public synchronized VectorTileBuffer readVectorTile(Tile tile) {
		try {
			QueryParameters queryParameters = new QueryParameters();
			SubFileParameter subFileParameter = query(tile, queryParameters);
			if (subFileParameter == null) {
				return null;
			}
			boolean queryIsWater = true;
			boolean queryReadWaterInfo = false;
			int blocks = 0;
			this.vectorBuffer = new byte[VECTOR_HEADER_SIZE];
			this.vectorBufferPos = VECTOR_HEADER_SIZE;

			// read all blocks from top to bottom and from left to right
			for (long row = queryParameters.fromBlockY; row <= queryParameters.toBlockY; ++row) {
				for (long column = queryParameters.fromBlockX; column <= queryParameters.toBlockX; ++column) {
					// calculate the actual block number of the needed block in the file
					long blockNumber = row * subFileParameter.blocksWidth + column;

					// get the current index entry
					long currentBlockIndexEntry = this.databaseIndexCache.getIndexEntry(subFileParameter, blockNumber);

					// check if the current query would still return a water tile
					if (queryIsWater) {
						// check the water flag of the current block in its index entry
						queryIsWater &= (currentBlockIndexEntry & BITMASK_INDEX_WATER) != 0;
						queryReadWaterInfo = true;
					}

					// get and check the current block pointer
					long currentBlockPointer = currentBlockIndexEntry & BITMASK_INDEX_OFFSET;
					if (currentBlockPointer < 1 || currentBlockPointer > subFileParameter.subFileSize) {
						LOGGER.warning("invalid current block pointer: " + currentBlockPointer);
						LOGGER.warning("subFileSize: " + subFileParameter.subFileSize);
						return null;
					}

					long nextBlockPointer;
					// check if the current block is the last block in the file
					if (blockNumber + 1 == subFileParameter.numberOfBlocks) {
						// set the next block pointer to the end of the file
						nextBlockPointer = subFileParameter.subFileSize;
					} else {
						// get and check the next block pointer
						nextBlockPointer = this.databaseIndexCache.getIndexEntry(subFileParameter, blockNumber + 1)
								& BITMASK_INDEX_OFFSET;
						if (nextBlockPointer > subFileParameter.subFileSize) {
							LOGGER.warning("invalid next block pointer: " + nextBlockPointer);
							LOGGER.warning("sub-file size: " + subFileParameter.subFileSize);
							return null;
						}
					}

					// calculate the size of the current block
					int currentBlockSize = (int) (nextBlockPointer - currentBlockPointer);
					if (currentBlockSize < 0) {
						LOGGER.warning("current block size must not be negative: " + currentBlockSize);
						return null;
					} else if (currentBlockSize == 0) {
						// the current block is empty, continue with the next block
						continue;
					} else if (currentBlockSize > ReadBuffer.MAXIMUM_BUFFER_SIZE) {
						// the current block is too large, continue with the next block
						LOGGER.warning("current block size too large: " + currentBlockSize);
						continue;
					} else if (currentBlockPointer + currentBlockSize > this.fileSize) {
						LOGGER.warning("current block larger than file size: " + currentBlockSize);
						return null;
					}

					this.vectorBuffer = Arrays.copyOf(this.vectorBuffer,
							this.vectorBufferPos + VECTOR_BLOCK_HEADER_SIZE + currentBlockSize);
					this.vectorBufferPos = put(this.vectorBufferPos, row, 8);
					this.vectorBufferPos = put(this.vectorBufferPos, column, 8);
					this.vectorBufferPos = put(this.vectorBufferPos, currentBlockSize, 4);

					// read the current block into the vector tile
					this.inputFile.seek(subFileParameter.startAddress + currentBlockPointer);
					if (this.inputFile.read(this.vectorBuffer, this.vectorBufferPos, currentBlockSize) != currentBlockSize) {
						LOGGER.warning("reading current block has failed: " + currentBlockSize);
						return null;
					}
					this.vectorBufferPos += currentBlockSize;
					++blocks;
				}
			}

			// the query is finished, was the water flag set for all blocks?
			if (queryIsWater && queryReadWaterInfo) {
				blocks |= 0x8000;
			}
			put(put(put(0, getMapFileInfo().mapDate, 8), this.vectorBufferPos - 4, 4), blocks, 2);
			return new VectorTileBuffer(this.vectorBuffer, this.vectorBufferPos);
		} catch (IOException e) {
			LOGGER.log(Level.SEVERE, e.getMessage(), e);
			return null;
		}
	}

	// writes the lowest bytes of value big-endian into vectorBuffer at position; returns the end
	private int put(int position, long value, int bytes) {
		for (int i = bytes - 1; i >= 0; --i) {
			this.vectorBuffer[position++] = (byte) (value >> (8 * i));
		}
		return position;
	}

	@Override
	public LatLong startPosition() {
		if (null != getMapFileInfo().startPosition) {
			return getMapFileInfo().startPosition;
		}
		return getMapFileInfo().boundingBox.getCenterPoint();
	}

	@Override
	public Byte startZoomLevel() {
		if (null != getMapFileInfo().startZoomLevel) {
			return getMapFileInfo().startZoomLevel;
		}
		return DEFAULT_START_ZOOM_LEVEL;
	}

	@Override
	public boolean supportsTile(Tile tile) {
		return tile.getBoundingBox().intersects(getMapFileInfo().boundingBox);
	}
}
