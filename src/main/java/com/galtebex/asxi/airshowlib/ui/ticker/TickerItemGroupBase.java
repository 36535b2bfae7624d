/*
 * Common base for ticker entries, letting the ticker fill, localize and count any group alike;
 * only ad views override isAd to return true.
 */
package com.galtebex.asxi.airshowlib.ui.ticker;

import android.content.Context;
import android.widget.RelativeLayout;

public abstract class TickerItemGroupBase extends RelativeLayout
{
    public abstract boolean setData(String[] data);
    public abstract void setRightToLeft(boolean r2l);
    public abstract void updateLanguage();
    public abstract int getItemCount();
    
    public boolean isAd() { return false; }

    public TickerItemGroupBase(Context context)
    {
        super(context);
    }
}
