/*
 * An immutable key that names a map block by zoom level and block number. Equality and hashing
 * both use the two fields, so it can serve as the key of the block cache.
 */
package org.mapsforge.map.reader;

class MapBlockSpec {
    public final byte zoom;
    public final long blockNumber;

    public MapBlockSpec(byte zoom, long blockNumber) {
        this.zoom = zoom;
        this.blockNumber = blockNumber;
    }

    @Override
    public boolean equals(Object dataLeft) {
        if (this == dataLeft)
            return true;
        if (!(dataLeft instanceof MapBlockSpec))
            return false;
        MapBlockSpec elem = (MapBlockSpec) dataLeft;

        if (this.zoom != elem.zoom)
            return false;

        return this.blockNumber == elem.blockNumber;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 31 * hash + this.zoom;
        // The 64-bit block number is folded into an int by xoring its high and low halves before
        // it is mixed into the hash.
        hash = 21 * hash + (int) (this.blockNumber ^ (this.blockNumber >>> 32));
        return hash;
    }
}
