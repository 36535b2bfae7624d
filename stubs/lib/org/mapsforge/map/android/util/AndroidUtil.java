/*
 * Stand-in for AndroidUtil of the modified mapsforge that the project's org.mapsforge files were
 * written against. It shadows the class in mapsforge-map-android 0.6.0 and is adapted from it
 * (LGPL-3.0, Copyright 2010-2013 mapsforge.org, 2014 Ludwig M Brinckmann, 2014-2015 devemux86),
 * keeping only the members that the project and 0.6.0's own classes call, with the modified
 * library's 8-argument createTileCache.
 */
package org.mapsforge.map.android.util;

import java.io.File;
import java.util.logging.Logger;

import org.mapsforge.core.model.Dimension;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.android.view.MapView;
import org.mapsforge.map.controller.FrameBufferController;
import org.mapsforge.map.datastore.MapDataStore;
import org.mapsforge.map.layer.cache.FileSystemTileCache;
import org.mapsforge.map.layer.cache.InMemoryTileCache;
import org.mapsforge.map.layer.cache.TileCache;
import org.mapsforge.map.layer.cache.TwoLevelTileCache;
import org.mapsforge.map.layer.renderer.TileRendererLayer;
import org.mapsforge.map.model.MapViewPosition;
import org.mapsforge.map.rendertheme.XmlRenderTheme;
import org.mapsforge.map.scalebar.DefaultMapScaleBar;
import org.mapsforge.map.scalebar.DistanceUnitAdapter;
import org.mapsforge.map.scalebar.MapScaleBar;

import android.content.Context;
import android.graphics.Point;
import android.os.Looper;
import android.os.StatFs;
import android.view.WindowManager;

public final class AndroidUtil {
	private static final Logger LOGGER = Logger.getLogger(AndroidUtil.class.getName());

	/**
	 * A memory cache of the tiles that cover screenRatio of the screen with overdraw, backed by a
	 * file cache in the subfolder id of the external cache folder when that has room for more
	 * tiles. 0.6.0's file cache has no threaded mode, so threaded and queueSize are not used.
	 */
	public static TileCache createTileCache(Context c, String id, int tileSize, float screenRatio,
			double overdraw, boolean threaded, int queueSize, boolean persistent) {
		Point p = new Point();
		((WindowManager) c.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(p);
		Dimension dimension = FrameBufferController.calculateFrameBufferDimension(new Dimension(p.x, p.y), overdraw);
		int firstLevelSize = (int) Math.max(4, screenRatio * (2 + (dimension.height / tileSize))
				* (2 + (dimension.width / tileSize)));
		TileCache firstLevelTileCache = new InMemoryTileCache(firstLevelSize);
		File cacheDir = c.getExternalCacheDir();
		if (cacheDir != null) {
			// cacheDir will be null if full
			File cacheDirectory = new File(cacheDir, id);
			if (cacheDirectory.exists() || cacheDirectory.mkdir()) {
				// 4 bytes a pixel per tile file, at most 2000 files
				long tileCacheFiles = Math.min(2000, new StatFs(cacheDirectory.getAbsolutePath()).getAvailableBytes()
						/ (4 * tileSize * tileSize));
				if (cacheDirectory.canWrite() && tileCacheFiles >= firstLevelSize) {
					try {
						TileCache secondLevelTileCache = new FileSystemTileCache((int) tileCacheFiles, cacheDirectory,
								AndroidGraphicFactory.INSTANCE, persistent);
						return new TwoLevelTileCache(firstLevelTileCache, secondLevelTileCache);
					} catch (IllegalArgumentException e) {
						LOGGER.warning(e.getMessage());
					}
				}
			}
		}
		return firstLevelTileCache;
	}

	public static TileRendererLayer createTileRendererLayer(TileCache tileCache, MapViewPosition mapViewPosition,
			MapDataStore mapFile, XmlRenderTheme renderTheme, boolean hasAlpha, boolean renderLabels) {
		TileRendererLayer tileRendererLayer = new TileRendererLayer(tileCache, mapFile, mapViewPosition, hasAlpha,
				renderLabels, AndroidGraphicFactory.INSTANCE);
		tileRendererLayer.setXmlRenderTheme(renderTheme);
		return tileRendererLayer;
	}

	/**
	 * @return true if the current thread is the UI thread, false otherwise.
	 */
	public static boolean currentThreadIsUiThread() {
		return Looper.getMainLooper().getThread() == Thread.currentThread();
	}

	/**
	 * No adapter: no scale bar; only a primary one: a single scale; both: a dual scale.
	 */
	public static void setMapScaleBar(MapView mapView, DistanceUnitAdapter primaryDistanceUnitAdapter,
			DistanceUnitAdapter secondaryDistanceUnitAdapter) {
		if (null == primaryDistanceUnitAdapter && null == secondaryDistanceUnitAdapter) {
			mapView.setMapScaleBar(null);
		} else {
			MapScaleBar scaleBar = mapView.getMapScaleBar();
			if (scaleBar == null) {
				scaleBar = new DefaultMapScaleBar(mapView.getModel().mapViewPosition, mapView.getModel().mapViewDimension,
						AndroidGraphicFactory.INSTANCE, mapView.getModel().displayModel);
				mapView.setMapScaleBar(scaleBar);
			}
			if (scaleBar instanceof DefaultMapScaleBar) {
				if (null != secondaryDistanceUnitAdapter) {
					((DefaultMapScaleBar) scaleBar).setScaleBarMode(DefaultMapScaleBar.ScaleBarMode.BOTH);
					((DefaultMapScaleBar) scaleBar).setSecondaryDistanceUnitAdapter(secondaryDistanceUnitAdapter);
				} else {
					((DefaultMapScaleBar) scaleBar).setScaleBarMode(DefaultMapScaleBar.ScaleBarMode.SINGLE);
				}
			}
			scaleBar.setDistanceUnitAdapter(primaryDistanceUnitAdapter);
		}
	}

	private AndroidUtil() {
	}
}
