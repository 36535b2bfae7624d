/*
 * Stand-in for InternalRenderTheme of the modified mapsforge that the project's org.mapsforge files
 * were written against. It shadows the enum in mapsforge-map 0.6.0 and is adapted from it
 * (LGPL-3.0, Copyright 2010-2013 mapsforge.org). The modified library's own OSMARENDERZY6 theme
 * cannot be had, so that name gives 0.6.0's osmarender theme.
 */
package org.mapsforge.map.rendertheme;

import java.io.InputStream;

/**
 * Enumeration of all internal rendering themes.
 */
public enum InternalRenderTheme implements XmlRenderTheme {
	OSMARENDERZY6("/osmarender/", "osmarender.xml");

	private final String absolutePath;
	private final String file;

	private InternalRenderTheme(String absolutePath, String file) {
		this.absolutePath = absolutePath;
		this.file = file;
	}

	@Override
	public XmlRenderThemeMenuCallback getMenuCallback() {
		return null;
	}

	@Override
	public String getRelativePathPrefix() {
		return this.absolutePath;
	}

	@Override
	public InputStream getRenderThemeAsStream() {
		return getClass().getResourceAsStream(this.absolutePath + this.file);
	}
}
