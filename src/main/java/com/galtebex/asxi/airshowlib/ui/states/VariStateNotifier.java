/*
 * Keeps one static list of VariStateListener objects and calls each of them with an id and a value
 * whenever doNotify runs. The list is created in the static initializer, so it exists before any
 * method is called.
 */
package com.galtebex.asxi.airshowlib.ui.states;

import com.galtebex.asxi.airshowlib.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class VariStateNotifier
{


    private static List<VariStateListener>  m_variListeners;
    private static final String TAG ="VariStateNotifier";
    /**
     * Only the initial capacity; the list grows past it.
     */
    private static final int    INIT_ELEMENT_COUNT = 5;





    /**
     * Null is ignored, and the contains check and the add run together under the list's lock, so a
     * listener is added only once.
     */
    public static void register( VariStateListener listener )
    {
        if( listener != null )
        {
            synchronized ( m_variListeners )
            {
                if( !m_variListeners.contains( listener ) )
                    m_variListeners.add( listener );
            }
        }
    }


    public static void unregister( VariStateListener listener )
    {
        // Relies on the synchronized list's own locking, which uses the same lock that the other
        // methods hold.
        if( listener != null )
            m_variListeners.remove( listener );
    }


    public static void doNotify( int id, int value )
    {
        synchronized ( m_variListeners )
        {
            // Iterating over a copy lets a listener register or unregister during its callback
            // without breaking the loop; Java locks are reentrant, so the calling thread can do
            // this while holding the lock.
            Iterator<VariStateListener> itr = new ArrayList<VariStateListener>( m_variListeners ).iterator();
            while( itr.hasNext() )
            {
                VariStateListener listener = itr.next();
                try
                {
                    listener.onVariNotify( id, value );
                }
                catch( Exception e )
                {
                    // Iterating a copy lets the loop go on to the remaining listeners, and
                    // removing this listener from the list means it is not called again.
                    m_variListeners.remove( listener );
                    Log.e( TAG, "doNotify failed with exception: %s", e.getMessage() );
                }
            }
        }
    }




    static
    {
        m_variListeners = Collections.synchronizedList( new ArrayList<VariStateListener>(INIT_ELEMENT_COUNT) );
    }
}
