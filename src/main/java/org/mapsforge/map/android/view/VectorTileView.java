/*
 * Map view that draws tiles rendered from a remote map data store at a set host and port. The host
 * and port come from the constructor or from the "host" and "port" layout attributes. create()
 * downloads the store's info on a background task. Only if that succeeds does it build the tile
 * cache, set the start position and zoom limits from the store, and add a renderer layer. Methods
 * that use mapViewPosition or dataStore need create() to have succeeded first.
 */
package org.mapsforge.map.android.view;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.MapPosition;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.android.rendertheme.AssetsRenderTheme;
import org.mapsforge.map.android.util.AndroidUtil;
import org.mapsforge.map.layer.Layer;
import org.mapsforge.map.layer.cache.TileCache;
import org.mapsforge.map.layer.renderer.TileRendererLayer;
import org.mapsforge.map.model.MapViewPosition;
import org.mapsforge.map.reader.MapFile;
import org.mapsforge.map.reader.MultiHttpDataStore;
import org.mapsforge.map.reader.TileServerStatus;
import org.mapsforge.map.rendertheme.InternalRenderTheme;
import org.mapsforge.map.rendertheme.XmlRenderTheme;
import org.mapsforge.map.scalebar.ImperialUnitAdapter;
import org.mapsforge.map.scalebar.MetricUnitAdapter;
import org.mapsforge.map.scalebar.NauticalUnitAdapter;

public class VectorTileView extends MapView {

	public static final String SETTING_SCALEBAR_BOTH = "both";
	public static final String SETTING_SCALEBAR_IMPERIAL = "imperial";
	public static final String SETTING_SCALEBAR_METRIC = "metric";
	public static final String SETTING_SCALEBAR_NAUTICAL = "nautical";
	public static final String SETTING_SCALEBAR_NONE = "none";

	protected static final int DEFAULT_TILE_SIZE = 256;

	protected String renderThemeFile = null;
	protected String renderThemePath = "";
	protected List<TileCache> tileCaches = new ArrayList<TileCache>();
	protected MapViewPosition mapViewPosition;

	protected MultiHttpDataStore dataStore;

	protected String host;
	protected int port;

	/**
	 * Used when inflated from a layout; host stays null if the attributes lack a "host" value.
	 */
	public VectorTileView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getServerFromAttributes(attrs);
	}

	public VectorTileView(Context context, String _host, int _port) {
		super(context);
		setHost(_host, _port);
	}

	protected String getPersistableId() {
		return this.getClass().getSimpleName();
	}

	protected File getMapFileDirectory() {
		return null;
	}

	/**
	 * Builds one cache from the display model's tile size, a screen ratio of 1 and the frame
	 * buffer overdraw factor. createTileLayer reads the first cache in the list, so this must run
	 * before it.
	 */
	protected void createTileCache() {
		TileCache cache = AndroidUtil.createTileCache(this.getContext(),
				this.getPersistableId(), this.getModel().displayModel
						.getTileSize(), this.getScreenRatio(),
				this.getModel().frameBufferModel.getOverdrawFactor(), true, 4,
				false);
		tileCaches.add(cache);
	}

	/**
	 * Needs dataStore and a cache to exist, as initDataStore and createTileCache set them up
	 * during create().
	 */
	protected void createTileLayer() {
		TileRendererLayer layer = AndroidUtil.createTileRendererLayer(
				tileCaches.get(0), this.getModel().mapViewPosition, dataStore,
				this.getRenderTheme(), false, true);
		this.getLayerManager().getLayers().add(layer);
	}

	/**
	 * Falls back to the built-in theme when no file is set or the asset can't be read. The asset
	 * is looked up as renderThemePath followed by renderThemeFile.
	 */
	protected XmlRenderTheme getRenderTheme() {
		if (renderThemeFile == null) {
			return InternalRenderTheme.OSMARENDERZY6;
		}
		try {
			return new AssetsRenderTheme(this.getContext(), renderThemePath,
					renderThemeFile, null);
		} catch (IOException e) {
			Log.e("VectorTileView", "cannot read render theme "
					+ renderThemePath + renderThemeFile, e);
			return InternalRenderTheme.OSMARENDERZY6;
		}
	}

	protected float getScreenRatio() {
		return 1f;
	}

	public void refresh() {
		this.purgeTileCaches();
		this.getLayerManager().redrawLayers();
	}

	/**
	 * The language is a static field on MapFile, so it is shared by all users of MapFile. Cached
	 * tiles are purged so they are redrawn in the new language.
	 */
	public void setPreferredLanguage(String preferredLang) {
		MapFile.preferredLang = preferredLang;
		this.purgeTileCaches();
		this.getLayerManager().redrawLayers();
	}

	public String getPreferredLanguage() {
		return MapFile.preferredLang;
	}

	/**
	 * Only stores the values; getRenderTheme reads them when createTileLayer runs, so set them
	 * before create().
	 */
	public void setRenderThemeFile(String mapRenderThemePath,
			String mapRenderTheme) {
		renderThemePath = mapRenderThemePath;
		renderThemeFile = mapRenderTheme;
	}

	public void setHost(String _host, int _port) {
		host = _host;
		port = _port;
	}

	private class AsyncInfoDownloadParam {
		public MultiHttpDataStore dataStore;
		public boolean result;

		AsyncInfoDownloadParam(MultiHttpDataStore dataStore) {
			this.dataStore = dataStore;
			result = false;
		}
	}

	private class AsyncInfoDownloader extends
			AsyncTask<AsyncInfoDownloadParam, Void, Void> {

		@Override
		protected Void doInBackground(AsyncInfoDownloadParam... params) {
			boolean result = false;
			try {
				result = params[0].dataStore.downloadInfo();
			} catch (IOException e) {
			}
			params[0].result = result;
			return null;
		}
	}

	/**
	 * Runs downloadInfo on an AsyncTask and blocks the caller for up to five seconds. An
	 * IOException inside the task yields false. A timeout or other failure while waiting also
	 * yields false and records the server as down in TileServerStatus.
	 */
	public boolean getDataStoreInfo(MultiHttpDataStore dataStore) {
		AsyncInfoDownloadParam param = new AsyncInfoDownloadParam(dataStore);

		AsyncInfoDownloader downloader = new AsyncInfoDownloader();
		downloader.execute(param);
		boolean rc = false;
		try {
			downloader.get(5, TimeUnit.SECONDS);
			rc = param.result;
		} catch (Exception e) {
			// mark the server as down
			TileServerStatus.setServerStatus(TileServerStatus.STATUS_DOWN);
		}
		return rc;
	}

	/**
	 * Replaces any earlier store with a new one for the current host and port, then reports
	 * whether its info download succeeded.
	 */
	protected boolean initDataStore() {

		dataStore = new MultiHttpDataStore(host, port);
		if (dataStore != null) {
			return getDataStoreInfo(dataStore);

		}
		return false;
	}

	/**
	 * Port defaults to 0 when its attribute is missing. Without a host attribute, both fields keep
	 * their earlier values.
	 */
	private void getServerFromAttributes(AttributeSet attrs) {
		if (attrs == null)
			return;

		String h = attrs.getAttributeValue(null, "host");
		if (h == null)
			return;

		host = h;
		port = attrs.getAttributeIntValue(null, "port", 0);
	}

	/**
	 * Uses the store's start position and zoom, defaulting the zoom to 12. With no start position,
	 * it centres on latitude 0, longitude 0 at zoom 12.
	 */
	protected MapPosition getInitialPosition() {

		if (dataStore.startPosition() != null) {

			Byte zoom = dataStore.startZoomLevel();
			if (zoom == null)
				zoom = new Byte((byte) 12);

			return new MapPosition(dataStore.startPosition(), zoom);
		} else {
			return new MapPosition(new LatLong(0.0, 0.0), (byte) 12);
		}
	}

	/**
	 * Returns false and builds nothing when the store info can't be fetched. Otherwise the store's
	 * zoom limits go to both the position model and the zoom controls, so the two agree.
	 */
	public boolean create() {
		if (initDataStore()) {
			this.createTileCache();
			mapViewPosition = this.getModel().mapViewPosition;
			mapViewPosition.setMapPosition(getInitialPosition());

			mapViewPosition.setZoomLevelMin(dataStore.zoomLevelMin());
			mapViewPosition.setZoomLevelMax(dataStore.zoomLevelMax());

			this.createTileLayer();

			this.getMapZoomControls().setZoomLevelMin(
					dataStore.zoomLevelMin());
			this.getMapZoomControls().setZoomLevelMax(
					dataStore.zoomLevelMax());
			return true;
		} else
			return false;
	}

	public void setZoomLevel(byte zoomLevel) {
		mapViewPosition.setZoomLevel(zoomLevel);
	}

	public byte getZoomLevelMin() {
		return dataStore.zoomLevelMin();
	}

	public byte getZoomLevelMax() {
		return dataStore.zoomLevelMax();
	}

	/**
	 * Sets the limit on both the position model and the zoom controls, overriding the store's
	 * limit applied in create().
	 */
	public void setZoomLevelMin(byte zoomLevelMin) {
		mapViewPosition.setZoomLevelMin(zoomLevelMin);
		this.getMapZoomControls().setZoomLevelMin(zoomLevelMin);
	}

	public void setZoomLevelMax(byte zoomLevelMax) {
		mapViewPosition.setZoomLevelMax(zoomLevelMax);
		this.getMapZoomControls().setZoomLevelMax(zoomLevelMax);
	}

	public void setCenter(LatLong latLong) {
		mapViewPosition.setCenter(latLong);
	}

	protected void destroyLayers() {
		for (Layer layer : this.getLayerManager().getLayers()) {
			this.getLayerManager().getLayers().remove(layer);
			layer.onDestroy();
		}
	}

	protected void destroyTileCaches() {
		for (TileCache tileCache : tileCaches) {
			tileCache.destroy();
		}
		tileCaches.clear();
	}

	/**
	 * Tears down in order: layers first, then tile caches, then the parent view, and finally the
	 * shared bitmap resource cache.
	 */
	@Override
	public void destroy() {
		this.destroyLayers();
		this.destroyTileCaches();
		super.destroy();
		AndroidGraphicFactory.clearResourceMemoryCache();
	}

	protected void purgeTileCaches() {
		for (TileCache tileCache : tileCaches) {
			tileCache.purge();
		}
	}

	/**
	 * An unknown or null setting leaves the scale bar as it is. "none" passes two null adapters,
	 * and "both" passes metric first and imperial second.
	 */
	public void setMapScaleBar(final String scaleBarSetting) {
		if (SETTING_SCALEBAR_NONE.equals(scaleBarSetting)) {
			AndroidUtil.setMapScaleBar(this, null, null);
		} else if (SETTING_SCALEBAR_BOTH.equals(scaleBarSetting)) {
			AndroidUtil.setMapScaleBar(this, MetricUnitAdapter.INSTANCE,
					ImperialUnitAdapter.INSTANCE);
		} else if (SETTING_SCALEBAR_METRIC.equals(scaleBarSetting)) {
			AndroidUtil.setMapScaleBar(this, MetricUnitAdapter.INSTANCE, null);
		} else if (SETTING_SCALEBAR_IMPERIAL.equals(scaleBarSetting)) {
			AndroidUtil.setMapScaleBar(this, ImperialUnitAdapter.INSTANCE,
					null);
		} else if (SETTING_SCALEBAR_NAUTICAL.equals(scaleBarSetting)) {
			AndroidUtil.setMapScaleBar(this, NauticalUnitAdapter.INSTANCE,
					null);
		}
	}

}
