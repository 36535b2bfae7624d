package com.galtebex.asxi.airshowlib.util;

import com.galtebex.asxi.airshowlib.NativeInterface;
import com.galtebex.asxi.airshowlib.ui.Size;

import java.util.LinkedList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.microedition.khronos.opengles.GL10;

/*
 * This class is a singleton that is responsible for the generation of Bitmaps and Textures whose
 *    information is handed on via the NativeInterface object.
 * The bitmaps are generated first and queued; textures are later created from the queue on the GL thread.
 */
public class PoiTextGenerator {
 	private final static String TAG = "PoiTextGenerator";
	/**
	 * Volatile is required for the double-checked locking in getInstance, so other threads never
	 * see a partly built instance.
	 */
	private static volatile PoiTextGenerator _instance = null;
	private Lock _mainListLock = new ReentrantLock();
	private Lock _ccListLock = new ReentrantLock();
	private LinkedList<PoiText> _mainTextToRender = new LinkedList<PoiText>();
	private LinkedList<PoiText> _ccTextToRender = new LinkedList<PoiText>();
	
	public static PoiTextGenerator getInstance() {
		if (_instance == null) {
			synchronized (PoiTextGenerator.class) {
				if (_instance == null) {
					_instance = new PoiTextGenerator();
				}
			}
		}
		return _instance;
	}
	
	private PoiTextGenerator() {
	}
	
	/**
	 * Results go out through NativeInterface.textExtents, not a return value. A length mismatch
	 * sends nothing, and a null extent is reported as 0x0 so indexes stay aligned with texts.
	 */
	public void getTextExtents(String [] texts, int [] fontIds) {
		if (texts.length != fontIds.length) {
			Log.w(TAG, "getTextExtents: parameter lengths are not equal!");
			return;
		}
		
		int [] widths = new int [texts.length];
		int [] heights = new int [texts.length];
		for (int i = 0; i < texts.length; i++) {
			Log.d(TAG, "getTextExtents: getting record for text:" + texts[i] + " and font id:" + fontIds[i]);
			Size size = PoiText.getTextExtents(texts[i], fontIds[i]);
			if (size == null) {
				size = new Size(0, 0);
			}
			widths[i] = size.getWidth();
			heights[i] = size.getHeight();
		}
		// Pass the extents on via NativeInterface
		NativeInterface.textExtents(widths, heights);
	}
	/**
	 * Same as getTextExtents but measured by font size; the result arrays follow the same index
	 * and 0x0 rules.
	 */
	public void getTextExtents2(String [] texts, float [] fontSizes) {
		if (texts.length != fontSizes.length) {
			Log.w(TAG, "getTextExtents2: parameter lengths are not equal!");
			return;
		}
		
		int [] widths = new int [texts.length];
		int [] heights = new int [texts.length];
		for (int i = 0; i < texts.length; i++) {
			Log.d(TAG, "getTextExtents: getting record for text:" + texts[i] + " and font size:" + fontSizes[i]);
			Size size = PoiText.getTextExtents2(texts[i], fontSizes[i]);
			if (size == null) {
				size = new Size(0, 0);
			}
			widths[i] = size.getWidth();
			heights[i] = size.getHeight();
		}
		// Pass the extents on via NativeInterface
		NativeInterface.textExtents(widths, heights);
	}

	public void generateCCBitmaps(String [] texts, int [] fontIds, long [] poiIds) {
		generateBitmaps(_ccListLock, _ccTextToRender, texts, fontIds, poiIds);
	}
	public void generateMainBitmaps(String [] texts, int [] fontIds, long [] poiIds) {
		generateBitmaps(_mainListLock, _mainTextToRender, texts, fontIds, poiIds);
	}
	/**
	 * A length mismatch drops the whole batch. Each text is queued as soon as its bitmap exists,
	 * so the GL thread may take part of a batch before the rest is added.
	 */
	public void generateBitmaps(Lock listLock, LinkedList<PoiText> renderList, String [] texts, int [] fontIds, long [] poiIds) {
		if ((texts.length != fontIds.length) || (fontIds.length != poiIds.length)) {
			Log.w(TAG, "generateBitmaps: parameter lengths are not equal!");
			return;
		}
		
		// Create the bitmaps outside the lock; only adding to the list is locked
		for (int i =0; i < texts.length; i++) {
			PoiText newText = new PoiText(texts[i], fontIds[i], poiIds[i]);
			newText.createBitmap();
			
			listLock.lock();
			try {
				renderList.add(newText);
			} finally {
				listLock.unlock();
			}
		}
	}
	
	public void generateMainBitmaps(String [] texts, String [] fontNames, int [] fontSizes, int [] fontStyles, int [] fontColors, int [] fontShadowColors, long [] poiIds) {
		generateBitmaps(_mainListLock, _mainTextToRender, texts, fontNames, fontSizes, fontStyles, fontColors, fontShadowColors, poiIds);
	}
	public void generateCCBitmaps(String [] texts, String [] fontNames, int [] fontSizes, int [] fontStyles, int [] fontColors, int [] fontShadowColors, long [] poiIds) {
		generateBitmaps(_ccListLock, _ccTextToRender, texts, fontNames, fontSizes, fontStyles, fontColors, fontShadowColors, poiIds);
	}
	/**
	 * Same queueing rules as the font id overload: one mismatched array drops the whole batch.
	 */
	public void generateBitmaps(Lock listLock, LinkedList<PoiText> renderList, String [] texts, String [] fontNames, int [] fontSizes, int [] fontStyles, int [] fontColors, int [] fontShadowColors, long [] poiIds) {
		
		if ((texts.length != fontNames.length) || (fontNames.length != fontSizes.length) || (fontSizes.length != fontStyles.length) || (fontStyles.length != fontColors.length) || (fontColors.length != fontShadowColors.length) || (fontShadowColors.length != poiIds.length)) {
			Log.w(TAG, "generateBitmaps: parameter lengths are not equal!");
			return;
		}
		
		// Create the bitmaps outside the lock; only adding to the list is locked
		for (int i =0; i < texts.length; i++) {
			PoiText newText = new PoiText(texts[i], fontNames[i], fontSizes[i], fontStyles[i], fontColors[i], fontShadowColors[i], poiIds[i]);
			newText.createBitmap();
			
			listLock.lock();
			try {
				renderList.add(newText);
			} finally {
				listLock.unlock();
			}
		}
	}
	
	/**
	 * Only texts still queued are dropped; those already taken by generateTextures are still
	 * reported.
	 */
	public void clearPendingMainBitmaps() {
		_mainListLock.lock();
		try{
			_mainTextToRender.clear();
		} finally {
			_mainListLock.unlock();
		}
	}
	
	public void clearPendingCCBitmaps() {
		Log.w(TAG, "Clearing ccTextToRender");
		_ccListLock.lock();
		try {
			_ccTextToRender.clear();
		} finally {
			_ccListLock.unlock();
		}
	}
	
	
	public void generateCCTextures(GL10 gl) {
		generateTextures(gl, _ccListLock, _ccTextToRender);
	}
	public void generateMainTextures(GL10 gl) {
		generateTextures(gl, _mainListLock, _mainTextToRender);
	}
	/**
	 * Runs on the GL thread and sends at most two textures per call. For example, five queued
	 * texts take three calls (2, 2, 1). An empty queue or a busy lock sends nothing.
	 */
	public void generateTextures(GL10 gl, Lock listLock, LinkedList<PoiText> renderList) {
		// Lock the list in a non-blocking call
		if (listLock.tryLock()) {	// Non-blocking
			
			int [] textureIds = null;
			int [] widths = null;
			int [] heights = null;
			long [] associatedPoiIds = null;
			
			try { 
				// Texturize if we have anything in the list
				if (!renderList.isEmpty()) {
					// Remove only up to (2) at a time
					int size = renderList.size();
					if (size > 2) {
						size = 2;
					}
					textureIds = new int[size];
					widths = new int[size];
					heights = new int[size];
					associatedPoiIds = new long[size];
					
					// remove and render the samples in the list
					for (int i = 0; i < size; i++) {
						PoiText currentText = renderList.remove();
						currentText.createTexture(gl);
						// Collect the values to pass on after all textures have been created
						textureIds[i] = currentText.getTextureId();
						// Guard against incomplete references
						if (currentText.getBitmapSize() != null) {
							widths[i] = currentText.getBitmapSize().getWidth();
							heights[i] = currentText.getBitmapSize().getHeight();
						} else {
							widths[i] = 0;
							heights[i] = 0;
						}
						associatedPoiIds[i] = currentText.getPoiId();
					}
					
				}
				
			} finally {
				listLock.unlock();
			}
			// Send the texture ids on via NativeInterface
			if (textureIds != null) {
				// The target is picked by lock identity, so any lock other than _ccListLock is
				// reported as main text.
				if (listLock == _ccListLock) {
					NativeInterface.ccTextTextureIds(textureIds, widths, heights, associatedPoiIds);
				} else {
					NativeInterface.mainTextTextureIds(textureIds, widths, heights, associatedPoiIds);
				}
			}
			
		}
	}

}
