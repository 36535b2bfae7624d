/*
 * Holds mutable static settings shared process-wide: a default tile size, a thin-map mode picked
 * from three codes, and debug and vector-tile flags.
 */
package org.mapsforge.core;

public class MapsforgeConstants {

	public static int DEFAULT_TILE_SIZE = 256;

	public static int THIN_MAP_NO = 0;
	public static int THIN_MAP_THN = 1;
	public static int THIN_MAP_THS = 2;
	public static int thinMap = THIN_MAP_NO;
	public static boolean osmMagicIsThin = false;

	public static boolean debugDownload = false;

	public static boolean useVectorTiles = false;

}
