package com.galtebex.asxi.airshowlib.diag;

import android.content.Context;
import android.widget.ScrollView;

/**
 * The discovery information page that MainApp brings to the front for the DiscoveryInfo scene when
 * it has one. Nothing constructs it: that scene shows the engine's discovery rows on the
 * diagnostics page.
 */
public class DiscoveryInfoLayout extends ScrollView
{
	public DiscoveryInfoLayout(Context context)
	{
		super(context);
	}
}
