package org.mapsforge.map.layer.renderer;

import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.mapsforge.core.graphics.TileBitmap;
import org.mapsforge.map.layer.Layer;
import org.mapsforge.map.layer.cache.TileCache;
import org.mapsforge.map.layer.queue.JobQueue;
import org.mapsforge.map.util.PausableThread;

/**
 * A MapWorker uses a {@link DatabaseRenderer} to generate map tiles for display.
 */
public class MapWorker extends PausableThread {
	public static boolean DEBUG_TIMING = false;
	private static final Logger LOGGER = Logger.getLogger(MapWorker.class.getName());

	/**
	 * Null unless DEBUG_TIMING was set when this worker was constructed.
	 */
	private final AtomicLong totalTime;
	private final AtomicLong totalExecutions;

	private final TileCache tileCache;
	private final JobQueue<RendererJob> jobQueue;
	private final DatabaseRenderer databaseRenderer;
	private final Layer layer;

	/**
	 * @param tileCache
	 *            tile cache used to store generated tiles.
	 * @param jobQueue
	 *            queue from which render jobs are taken.
	 * @param databaseRenderer
	 *            renderer that generates tiles.
	 * @param layer
	 *            layer on which tiles are drawn.
	 */
	public MapWorker(TileCache tileCache, JobQueue<RendererJob> jobQueue, DatabaseRenderer databaseRenderer,
			Layer layer) {
		if (DEBUG_TIMING) {
			totalTime = new AtomicLong();
			totalExecutions = new AtomicLong();
		} else {
			totalTime = null;
			totalExecutions = null;
		}
		this.tileCache = tileCache;
		this.jobQueue = jobQueue;
		this.databaseRenderer = databaseRenderer;
		this.layer = layer;
	}

	@Override
	protected void doWork() throws InterruptedException {
		RendererJob rendererJob = this.jobQueue.get();
		try {
			// do not render tiles that are already in the cache unless
			// labels must be rendered into an existing tile
			if (!this.tileCache.containsKey(rendererJob) || rendererJob.labelsOnly)
				this.renderTile(rendererJob);
		} finally {
			// Runs even when rendering throws, so a failed job does not stay in the queue.
			this.jobQueue.remove(rendererJob);
		}
	}

	@Override
	protected ThreadPriority getThreadPriority() {
		return ThreadPriority.BELOW_NORMAL;
	}

	@Override
	protected boolean hasWork() {
		return true;
	}

	private void renderTile(RendererJob rendererJob) {
		long start = 0;

		if (DEBUG_TIMING) {
			start = System.currentTimeMillis();
		}

		TileBitmap bitmap = this.databaseRenderer.executeJob(rendererJob);

		// A tile finished after the thread was interrupted is not cached, but a redraw is still
		// requested.
		if (!isInterrupted() && bitmap != null) {
			this.tileCache.put(rendererJob, bitmap);
		}
		this.layer.requestRedraw();

		// Drops the reference obtained from executeJob, after caching and the redraw request.
		if (bitmap != null) {
			bitmap.decrementRefCount();
		}

		if (DEBUG_TIMING && totalTime != null) {
			long end = System.currentTimeMillis();
			long finalCount = totalExecutions.incrementAndGet();
			long finalTime = totalTime.addAndGet(end - start);
			// Logs the running average in whole milliseconds every 10 renders; for example, 10
			// jobs totalling 1234 ms log 123.0.
			if (finalCount % 10 == 0)
				LOGGER.log(Level.INFO, "TIMING " + Long.toString(finalCount) + " " + Double.toString(finalTime
						/ finalCount));
		}
	}
}
