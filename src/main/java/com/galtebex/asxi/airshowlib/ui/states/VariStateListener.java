/*
 * Callback that VariStateNotifier invokes with an id and an integer value.
 */
package com.galtebex.asxi.airshowlib.ui.states;

public interface VariStateListener
{

    void onVariNotify(int id, int value);

}
