/*
 * Pairs a byte array with the number of its leading bytes that hold data.
 */
package org.mapsforge.map.reader;

public class VectorTileBuffer {
    public byte[] data;
    public int byteCount;

    public VectorTileBuffer() {
        this.data = null;
        this.byteCount = 0;
    }

    public VectorTileBuffer(byte[] data, int byteCount) {
        this.data = data;
        this.byteCount = byteCount;
    }
}
