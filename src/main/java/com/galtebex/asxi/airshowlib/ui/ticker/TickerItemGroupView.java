/*
 * Shows a row of ticker text items that share the width equally: three slots normally, or one
 * where HardwareCapabilities reports a phone. populateViews builds the row inside a LinearLayout
 * holder. setData fills or hides each slot from the given strings, and updateLanguage rebuilds the
 * row on the main thread so the new language and text direction take effect.
 */
package com.galtebex.asxi.airshowlib.ui.ticker;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.galtebex.asxi.airshowlib.MainApp;
import com.galtebex.asxi.airshowlib.util.HardwareCapabilities;

public class TickerItemGroupView extends TickerItemGroupBase
{
    private int numItemsOnScreen = 3;
    private TickerItemView[] tickerItemViews;
    private LinearLayout tickerItemsHolder;
    
    public TickerItemGroupView(Context context)
    {
        super(context);
        
        setPadding(0, 0, 0, 0);
        RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        rllp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rllp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        setBackgroundColor(Color.TRANSPARENT);
        
        tickerItemsHolder = new LinearLayout(context);
        addView(tickerItemsHolder, rllp);
        
        if(HardwareCapabilities.isPhone(context))
            numItemsOnScreen = 1;
        
        populateViews(context, numItemsOnScreen);
    }
    
    @Override
    public boolean setData(String[] data)
    {
        for(int i = 0; i < numItemsOnScreen; ++i)
        {
            // Slots beyond the supplied strings are hidden; for example, two strings with three
            // slots show slots 0 and 1 and hide slot 2, and null data hides every slot.
            if(data == null || i >= data.length)
            {
                tickerItemViews[i].setVisibility(View.GONE);
            }
            else
            {
                tickerItemViews[i].setVisibility(View.VISIBLE);
                tickerItemViews[i].setDelimitedText(data[i]);
            }
        }
        
        // True when at least one slot ended up visible.
        return getVisibleItemCount() != 0;
    }

    @Override
    public int getItemCount()
    {
        return numItemsOnScreen;
    }

    @Override
    public void setRightToLeft(boolean r2l)
    {
        for(TickerItemView view : tickerItemViews)
            view.setRightToLeft(r2l);
    }
    
    @Override
    public void updateLanguage()
    {
        // Reinitialize the ticker item views so the new language and text direction take effect.
        if(Looper.myLooper() == Looper.getMainLooper())
        {
            populateViews(MainApp.getAppContext(), numItemsOnScreen);
        }
        else
        {
            final TickerItemGroupView that = this;
            Handler uiHandler = new Handler(Looper.getMainLooper());
            uiHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // The rebuilt views are new objects, so text set earlier is gone until the
                    // next setData call.
                    populateViews(MainApp.getAppContext(), that.numItemsOnScreen);
                }
            });
        }
    }

    public int getVisibleItemCount()
    {
        int count = 0;
        
        // Counts only the first numItemsOnScreen slots, which matches the array length built by
        // populateViews.
        for(int i = 0; i < numItemsOnScreen; ++i)
            if(tickerItemViews[i].getVisibility() == View.VISIBLE)
                ++count;
        
        return count;
    }
    
    private void populateViews(Context context, int count)
    {
        tickerItemsHolder.removeAllViews();
        
        tickerItemViews = new TickerItemView[count];

        // Init the ticker items.
        for(int i = 0; i < count; ++i)
        {
            tickerItemViews[i] = new TickerItemView(context);
            // The ids are fixed at 100 + index, so each rebuild reuses the same ids 100, 101 and
            // 102.
            tickerItemViews[i].setId(100 + i);
            tickerItemViews[i].setPadding(10, 0, 10, 0);
            
            // Zero width plus an equal weight of 1/count makes the slots split the holder's width
            // evenly; with 3 slots each gets a weight of about 0.333.
            LinearLayout.LayoutParams rllp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f / count);
            tickerItemsHolder.addView(tickerItemViews[i], rllp);
        }
    }
}
