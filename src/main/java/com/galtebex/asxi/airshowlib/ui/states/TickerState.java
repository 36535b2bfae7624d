/*
 * Wraps a single AutoplayTickerState, built from an id, a message and a duration, and lets callers
 * read or replace it.
 */
package com.galtebex.asxi.airshowlib.ui.states;

import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.AutoplayTickerState;

public class TickerState
{


// private fields

    private AutoplayTickerState _apTickerState;


    public TickerState( int id, String message, int duration )
    {
        _apTickerState = new AutoplayTickerState( id, message, duration );
    }


    public AutoplayTickerState getAutoplayTickerState()
    {
        return _apTickerState;
    }


    public void setAutoplayTickerState( AutoplayTickerState tickerState )
    {
        _apTickerState = tickerState;
    }








}
