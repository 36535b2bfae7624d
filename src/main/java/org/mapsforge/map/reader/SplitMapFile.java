/*
 * Reads vector tiles from a map split across two files: the inherited MapFile handles the POI
 * file, while this class opens the way file with its own header and index cache. readVectorTile
 * takes the query zoom level from the POI header, fetches the matching sub-file from both headers
 * and derives the block range from the way sub-file. makeVectorTile then walks that range and
 * packs each block's POI bytes followed by its way bytes into one buffer behind a 14-byte header.
 * readMapData decodes that buffer into a MapReadResult, and both files stay open until closeFile
 * releases them.
 */
package org.mapsforge.map.reader;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.mapsforge.core.model.BoundingBox;
import org.mapsforge.core.model.Tile;
import org.mapsforge.map.datastore.MapReadResult;
import org.mapsforge.map.reader.header.MapFileException;
import org.mapsforge.map.reader.header.MapFileHeader;
import org.mapsforge.map.reader.header.SubFileParameter;

/**
 * Each block number is looked up in both index caches, so the POI and way sub-files for a zoom
 * level must share one block grid.
 */
public class SplitMapFile extends MapFile
{
    private static final Logger LOGGER = Logger.getLogger(SplitMapFile.class.getName());

    /**
     * Way file handle, kept open for the life of the object and read with seek plus read for each
     * block.
     */
    protected RandomAccessFile inputFileWay;
    protected long fileSizeWay;
    /**
     * Header of the way file, parsed once in the constructor and used only for its sub-file
     * parameters.
     */
    protected MapFileHeader mapFileHeaderWay;
    /**
     * Index cache over the way file; closeFile destroys it before closing the file.
     */
    protected IndexCache databaseIndexCacheWay;

    /**
     * The superclass opens the POI file first. The way file must exist, be a regular file and be
     * readable, or a MapFileException is thrown.
     */
    public SplitMapFile(File mapFile, File wayFile)
    {
        super(mapFile);

        if (wayFile == null)
        {
            throw new MapFileException("wayFile must not be null");
        }

        try
        {
            if (!wayFile.exists())
            {
                throw new MapFileException("file does not exist: " + wayFile);
            }
            else if (!wayFile.isFile())
            {
                throw new MapFileException("not a file: " + wayFile);
            }
            else if (!wayFile.canRead())
            {
                throw new MapFileException("cannot read file: " + wayFile);
            }

            this.inputFileWay = new RandomAccessFile(wayFile, "r");
            this.fileSizeWay = this.inputFileWay.length();

            ReadBuffer readBuffer = new ReadBuffer(this.inputFileWay);
            this.mapFileHeaderWay = new MapFileHeader();
            this.mapFileHeaderWay.readHeader(readBuffer, this.fileSizeWay);

            this.databaseIndexCacheWay = new IndexCache(this.inputFileWay, 64);
        }
        catch (Exception e)
        {
            // Any failure after the POI file was opened, including a header that cannot be parsed,
            // closes both files and is rethrown as a MapFileException that carries only the
            // message.
            LOGGER.log(Level.SEVERE, null, e);
            closeFile();
            throw new MapFileException(e.getMessage());
        }
    }

    public SplitMapFile(String mapFileName, String wayFileName)
    {
        this(new File(mapFileName), new File(wayFileName));
    }

    /**
     * Closes the POI file through the superclass, then the way index cache and way file. Errors
     * here, including a way file that was never opened, are logged rather than thrown.
     */
    @Override
    protected void closeFile()
    {
        super.closeFile();
        try
        {
            if (this.databaseIndexCacheWay != null)
            {
                this.databaseIndexCacheWay.destroy();
            }
            this.inputFileWay.close();
        }
        catch (Exception e)
        {
            LOGGER.log(Level.SEVERE, null, e);
        }
    }

    /**
     * Returns null when no buffer could be built or when building or decoding throws; exceptions
     * are logged as warnings and never reach the caller.
     */
    @Override
    public MapReadResult readMapData(Tile tile)
    {
        try
        {
            VectorTileBuffer buffer = readVectorTile(tile);
            if (buffer != null)
            {
                return decodeVectorTile(tile, buffer);
            }
        }
        catch (Exception e)
        {
            LOGGER.log(Level.WARNING, null, e);
        }

        return null;
    }

    @Override
    public VectorTileBuffer readVectorTile(Tile tile)
    {
        try
        {
            QueryParameters queryParameters = new QueryParameters();
            // The zoom level mapping comes only from the POI header, and the way header must offer
            // a sub-file for that same level.
            queryParameters.queryZoomLevel = this.mapFileHeader.getQueryZoomLevel(tile.zoomLevel);

            SubFileParameter subFileParameters = this.mapFileHeader.getSubFileParameter(queryParameters.queryZoomLevel);
            if (subFileParameters == null)
            {
                LOGGER.warning("no sub-file for POI zoom level: " + queryParameters.queryZoomLevel);
                return null;
            }

            SubFileParameter subFileParametersWay = this.mapFileHeaderWay.getSubFileParameter(queryParameters.queryZoomLevel);
            if (subFileParametersWay == null)
            {
                LOGGER.warning("no sub-file for way zoom level: " + queryParameters.queryZoomLevel);
                return null;
            }

            // Base tiles and the block range are computed from the way sub-file, and
            // makeVectorTile uses the same range for the POI sub-file.
            queryParameters.calculateBaseTiles(tile, subFileParametersWay);
            queryParameters.calculateBlocks(subFileParametersWay);

            return makeVectorTile(queryParameters, subFileParameters, subFileParametersWay, tile.getBoundingBox());
        }
        catch (IOException e)
        {
            LOGGER.log(Level.SEVERE, null, e);
        }

        return null;
    }

    /**
     * Output layout, all big-endian: 8 bytes map date, 4 bytes holding the final position minus 4,
     * and 2 bytes block count. Then, for each non-empty block, 8 bytes row, 8 bytes column, 4
     * bytes payload size, and a payload of POI bytes followed by way bytes. Any invalid pointer,
     * negative size or short read aborts with null. The buffer and its write position live in
     * inherited fields, so calls must not overlap.
     */
    protected VectorTileBuffer makeVectorTile(QueryParameters queryParameters, SubFileParameter subFileParameter, SubFileParameter subFileParameterWay, BoundingBox boundingBoxWGS84) throws IOException
    {
        this.vectorBufferPos = 0;
        vectorBuffer = null;

        long curRow = queryParameters.fromBlockY;
        // The water flag stays 1 only while every visited way index entry has bit 39 set. anyBlock
        // records that at least one block was visited, so an empty range never sets the flag.
        int waterHeader = 1;
        int anyBlock = 0;
        short blocks = 0;

        while (curRow <= queryParameters.toBlockY)
        {
            long curColumn = queryParameters.fromBlockX;
            while (curColumn <= queryParameters.toBlockX)
            {
                // Row-major block index: with blocksWidth 10, row 3 and column 4 give block 34.
                long blockNumber = subFileParameterWay.blocksWidth * curRow + curColumn;

                long indexEntryPointer = this.databaseIndexCache.getIndexEntry(subFileParameter, blockNumber);
                long indexEntryPointerWay = this.databaseIndexCacheWay.getIndexEntry(subFileParameterWay, blockNumber);

                // Empty blocks are tested here too, before the skip further down, so they count
                // toward the water flag.
                if (waterHeader != 0)
                {
                    waterHeader &= (indexEntryPointerWay & 0x8000000000L) != 0L ? 1 : 0;
                    anyBlock = 1;
                }

                // The lower 39 bits of an index entry hold the block offset inside the sub-file.
                // An offset of zero, or one beyond the sub-file size, is rejected.
                long currentBlockPointer = indexEntryPointer & 0x7fffffffffL;
                if (currentBlockPointer < 1L || currentBlockPointer > subFileParameter.subFileSize)
                {
                    LOGGER.warning("invalid current POI block pointer: " + currentBlockPointer);
                    LOGGER.warning("subFileSize: " + subFileParameter.subFileSize);
                    return null;
                }

                long currentBlockPointerWay = indexEntryPointerWay & 0x7fffffffffL;
                if (currentBlockPointerWay < 1L || currentBlockPointerWay > subFileParameterWay.subFileSize)
                {
                    LOGGER.warning("invalid current way block pointer: " + currentBlockPointerWay);
                    LOGGER.warning("subFileSize: " + subFileParameterWay.subFileSize);
                    return null;
                }

                long nextBlockPointer;
                // The last block ends at the sub-file size. Any other block ends where the next
                // index entry begins, so entries 500 and 740 give a 240-byte block.
                if (blockNumber + 1L == subFileParameter.numberOfBlocks)
                {
                    nextBlockPointer = subFileParameter.subFileSize;
                }
                else
                {

                    nextBlockPointer = this.databaseIndexCache.getIndexEntry(subFileParameter, blockNumber + 1L) & 0x7fffffffffL;
                    if (nextBlockPointer > subFileParameter.subFileSize)
                    {
                        LOGGER.warning("invalid next POI block pointer: " + nextBlockPointer);
                        LOGGER.warning("sub-file size: " + subFileParameter.subFileSize);
                        return null;
                    }
                }

                long nextBlockPointerWay;
                if (blockNumber + 1L == subFileParameterWay.numberOfBlocks)
                {
                    nextBlockPointerWay = subFileParameterWay.subFileSize;
                }
                else
                {
                    nextBlockPointerWay = this.databaseIndexCacheWay.getIndexEntry(subFileParameterWay, blockNumber + 1L) & 0x7fffffffffL;
                    if (nextBlockPointerWay > subFileParameterWay.subFileSize)
                    {
                        LOGGER.warning("invalid next way block pointer: " + nextBlockPointerWay);
                        LOGGER.warning("sub-file size: " + subFileParameterWay.subFileSize);
                        return null;
                    }
                }

                int currentBlockSizeWay = (int)(nextBlockPointerWay - currentBlockPointerWay);
                int currentBlockSize = (int)(nextBlockPointer - currentBlockPointer);
                int totalCurrentHeaderBlockSize = currentBlockSize + currentBlockSizeWay;
                // A block is skipped only when both parts are empty; it then writes no record and
                // does not add to the block count.
                if (totalCurrentHeaderBlockSize == 0)
                {
                    // current block is empty, continue with next block
                    ++curColumn;
                    continue;
                }
                else if (currentBlockSize < 0)
                {
                    LOGGER.warning("current POI block size must not be negative: " + currentBlockSize);
                    return null;
                }
                int zoomTableSize = 0;
                // An empty POI part is replaced by zoomLevelMax - zoomLevelMin + 2 zero bytes. For
                // levels 12 to 14 that is 4 bytes, so a 120-byte way block becomes a 124-byte
                // payload.
                if (currentBlockSize == 0)
                {
                    // this POI block has no POIs, but we need room to store the zoom table blocks
                    zoomTableSize = subFileParameter.zoomLevelMax - subFileParameter.zoomLevelMin + 2;
                    currentBlockSize += zoomTableSize;
                    totalCurrentHeaderBlockSize += zoomTableSize;
                }
                else if (currentBlockSize + currentBlockPointer > this.fileSize)
                {
                    LOGGER.warning("current POI block larger than file size: " + currentBlockSize);
                    return null;
                }

                if (currentBlockSizeWay < 0)
                {
                    LOGGER.warning("current Way block size must not be negative: " + currentBlockSizeWay);
                    return null;
                }
                else if ((currentBlockSizeWay != 0 && (currentBlockSizeWay + currentBlockPointerWay) > this.fileSizeWay))
                {
                    LOGGER.warning("current Way block larger than file size: " + currentBlockSizeWay);
                    return null;
                }

                // The first record allocates 14 bytes of tile header, 20 bytes of record header
                // and the payload. The position starts at 14 because the header is filled in at
                // the end.
                if (vectorBuffer == null)
                {
                    // first block: allocate room for the file header as well
                    vectorBuffer = new byte[totalCurrentHeaderBlockSize + 8 + 4 + 2 + 8 + 8 + 4];
                    this.vectorBufferPos = (8 + 4 + 2);
                }
                else if (vectorBuffer.length < (this.vectorBufferPos + totalCurrentHeaderBlockSize))
                {
                    // resize vectorBuf
                    byte[] tempBuf = new byte[this.vectorBufferPos + totalCurrentHeaderBlockSize + 8 + 8 + 4];
                    // Growth allocates exactly the bytes written so far plus this record's header
                    // and payload, and copies only the bytes already written.
                    System.arraycopy(vectorBuffer, 0, tempBuf, 0, this.vectorBufferPos);
                    vectorBuffer = tempBuf;
                }

                // store block row and column
                vectorBuffer[this.vectorBufferPos++] = (byte)(curRow >> 56);
                // Row and column are written as 8-byte big-endian values so the decoder can locate
                // each block.
                vectorBuffer[this.vectorBufferPos++] = (byte)(curRow >> 48);
                vectorBuffer[this.vectorBufferPos++] = (byte)(curRow >> 40);
                vectorBuffer[this.vectorBufferPos++] = (byte)(curRow >> 32);
                vectorBuffer[this.vectorBufferPos++] = (byte)(curRow >> 24);
                vectorBuffer[this.vectorBufferPos++] = (byte)(curRow >> 16);
                vectorBuffer[this.vectorBufferPos++] = (byte)(curRow >> 8);
                vectorBuffer[this.vectorBufferPos++] = (byte)curRow;

                vectorBuffer[this.vectorBufferPos++] = (byte)(curColumn >> 56);
                vectorBuffer[this.vectorBufferPos++] = (byte)(curColumn >> 48);
                vectorBuffer[this.vectorBufferPos++] = (byte)(curColumn >> 40);
                vectorBuffer[this.vectorBufferPos++] = (byte)(curColumn >> 32);
                vectorBuffer[this.vectorBufferPos++] = (byte)(curColumn >> 24);
                vectorBuffer[this.vectorBufferPos++] = (byte)(curColumn >> 16);
                vectorBuffer[this.vectorBufferPos++] = (byte)(curColumn >> 8);
                vectorBuffer[this.vectorBufferPos++] = (byte)curColumn;

                // store block size
                vectorBuffer[this.vectorBufferPos++] = (byte)(totalCurrentHeaderBlockSize >> 24);
                // This payload size covers the POI and way bytes together, including any
                // zero-filled zoom table.
                vectorBuffer[this.vectorBufferPos++] = (byte)(totalCurrentHeaderBlockSize >> 16);
                vectorBuffer[this.vectorBufferPos++] = (byte)(totalCurrentHeaderBlockSize >> 8);
                vectorBuffer[this.vectorBufferPos++] = (byte)totalCurrentHeaderBlockSize;

                MapBlockSpec blockSpec = null;
                byte[] cachedBlock = null;
                if (blockCache != null)
                {
                    // Cache entries are keyed by the way sub-file's base zoom level and the block
                    // number and hold the combined payload, so a hit skips both file reads.
                    blockSpec = new MapBlockSpec(subFileParameterWay.baseZoomLevel, blockNumber);
                    cachedBlock = blockCache.get(blockSpec);
                    if (cachedBlock != null)
                    {
                        System.arraycopy(cachedBlock, 0, vectorBuffer, this.vectorBufferPos, totalCurrentHeaderBlockSize);
                    }
                }
                if (cachedBlock == null)
                {
                    // With an empty POI part, the zoom table bytes are set to zero instead of
                    // reading the POI file.
                    if (zoomTableSize != 0)
                    {
                        // zero-fill the zoom table
                        for (int i = 0; i < zoomTableSize; i++)
                        {
                            vectorBuffer[this.vectorBufferPos + i] = 0;
                        }
                    }
                    else
                    {
                        // read current POI block into Buffer
                        this.inputFile.seek(subFileParameter.startAddress + currentBlockPointer);
                        // The POI block is read at the sub-file start address plus its offset. A
                        // single read that returns fewer bytes than requested aborts the tile.
                        if (this.inputFile.read(vectorBuffer, this.vectorBufferPos, currentBlockSize) != currentBlockSize)
                        {
                            LOGGER.warning("reading current POI block has failed: " + currentBlockSize);
                            return null;
                        }
                    }

                    // read current way block into Buffer
                    this.inputFileWay.seek(subFileParameterWay.startAddress + currentBlockPointerWay);
                    // Way bytes go directly after the POI part, or after the zoom table, in the
                    // same record.
                    if (this.inputFileWay.read(vectorBuffer, this.vectorBufferPos + currentBlockSize, currentBlockSizeWay) != currentBlockSizeWay)
                    {
                        LOGGER.warning("reading current Way block has failed: " + currentBlockSizeWay);
                        return null;
                    }
                    if (blockCache != null)
                    {
                        // store the raw block in the cache
                        byte[] copyOfBlock = new byte[totalCurrentHeaderBlockSize];
                        // The cache gets its own copy, so later writes to the tile buffer cannot
                        // change the cached block.
                        System.arraycopy(vectorBuffer, this.vectorBufferPos, copyOfBlock, 0, totalCurrentHeaderBlockSize);
                        blockCache.put(blockSpec, copyOfBlock);
                    }
                }

                // increment buffer position to the end of the current block
                this.vectorBufferPos += totalCurrentHeaderBlockSize;
                // Only blocks that wrote a record are counted, so the count matches the records in
                // the buffer.
                ++blocks;

                ++curColumn;
            }

            ++curRow;
        }

        // With no records, the buffer holds only the 14-byte header and the size field becomes 10.
        if (vectorBuffer == null)
        {
            // no block had data: allocate room for the file header only
            vectorBuffer = new byte[8 + 4 + 2];
            this.vectorBufferPos = (8 + 4 + 2);
        }

        // Bit 15 of the block count carries the water flag, which leaves the low 15 bits for the
        // count itself.
        if (waterHeader != 0 && anyBlock != 0)
        {
            blocks |= 0x8000;
        }

        // file header: map date, payload size, block count with water flag
        int fileHeaderSize = this.vectorBufferPos - 4;
        // Example: one record with a 100-byte payload ends at position 14 + 20 + 100 = 134, so the
        // size field is 130.
        long mapDate = getMapFileInfo().mapDate;

        vectorBuffer[0] = (byte)(mapDate >> 56);
        vectorBuffer[1] = (byte)(mapDate >> 48);
        vectorBuffer[2] = (byte)(mapDate >> 40);
        vectorBuffer[3] = (byte)(mapDate >> 32);
        vectorBuffer[4] = (byte)(mapDate >> 24);
        vectorBuffer[5] = (byte)(mapDate >> 16);
        vectorBuffer[6] = (byte)(mapDate >> 8);
        vectorBuffer[7] = (byte)(mapDate);

        vectorBuffer[8] = (byte)(fileHeaderSize >> 24);
        vectorBuffer[9] = (byte)(fileHeaderSize >> 16);
        vectorBuffer[10] = (byte)(fileHeaderSize >> 8);
        vectorBuffer[11] = (byte)(fileHeaderSize);

        vectorBuffer[12] = (byte)(blocks >> 8);
        vectorBuffer[13] = (byte)(blocks);

        return new VectorTileBuffer(vectorBuffer, this.vectorBufferPos);
    }

}
