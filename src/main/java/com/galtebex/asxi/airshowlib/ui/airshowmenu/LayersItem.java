/*
 * A menu list entry tied to one map layer. It holds a title and checked and grayed flags, and
 * mirrors the checked flag to the layer's state in StateEngine. setLayerType reads the layer's
 * current state into the checked flag without changing the layer. setChecked stores the flag and
 * then turns the layer on or off through action. Set the layer type before calling setChecked, or
 * the change reaches no layer, because type none matches no case.
 */
package com.galtebex.asxi.airshowlib.ui.airshowmenu;

import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener;
import com.galtebex.asxi.airshowlib.ui.states.StateEngine;

public class LayersItem {
	/**
	 * Stays unchecked until setLayerType reads the real layer state.
	 */
	private boolean mChecked = false;
	/**
	 * In LayersListAdapter, grayed items show gray text and ignore clicks.
	 */
	private boolean mGrayed;
	private String mTitle = "";
	/**
	 * Mapped onto StateChangeListener.Layers in setLayerType and action; none maps to no layer.
	 */
	private ConstantsManager.AM_LAYERS mLayerType = ConstantsManager.AM_LAYERS.none;
	
	/**
	 * Passing the current value still sends it to StateEngine again.
	 */
	public void setChecked(boolean checked) {
		mChecked = checked;

		// Apply the new state to the layer
		action();
	}
	
	public boolean isChecked() {
		return mChecked;
	}
	
	public void setGrayed(boolean grayed) {
		mGrayed = grayed;
	}
	
	public boolean isGrayed() {
		return mGrayed;
	}
	
	/*
	 * These are the actual titles that appear in the menu list
	 */
	public String getTitle() {
		return mTitle;
	}
	
	public void setTitle(String title) {
		mTitle = title;
	}

	public void setLayerType(ConstantsManager.AM_LAYERS layer)
	{
		mLayerType = layer;
		// Only reads the layer state; no layer is turned on or off here. For none, mChecked keeps
		// its previous value.
		switch (mLayerType) {
			case distance_to_poi:			mChecked = StateEngine.isLayerActive(StateChangeListener.Layers.DistanceToPOI); 	break;
			case trackline:				mChecked = StateEngine.isLayerActive(StateChangeListener.Layers.Trackline); 		break;
			case compass:				mChecked = StateEngine.isLayerActive(StateChangeListener.Layers.AircraftCompass); 	break;
			case hud_overlay:			mChecked = StateEngine.isLayerActive(StateChangeListener.Layers.HUDOverlay); 		break;
			case night:					mChecked = StateEngine.isLayerActive(StateChangeListener.Layers.Night); 			break;
			case miqat:					mChecked = StateEngine.isLayerActive(StateChangeListener.Layers.Miqat);				break;
			case borders:				mChecked = StateEngine.isLayerActive(StateChangeListener.Layers.Borders); 			break;
			case north_indicator:		mChecked = StateEngine.isLayerActive(StateChangeListener.Layers.NorthIndicator); 	break;
			case fodors:				mChecked = StateEngine.isLayerActive(StateChangeListener.Layers.Fodors); 			break;
			case terrain:				mChecked = StateEngine.isLayerActive(StateChangeListener.Layers.Terrain); 			break;
			case pn_cities:				mChecked = StateEngine.isLayerActive(StateChangeListener.Layers.PN_Cities);			break;
			case pn_capitals:			mChecked = StateEngine.isLayerActive(StateChangeListener.Layers.PN_Capitals);		break;
			case pn_land_features:		mChecked = StateEngine.isLayerActive(StateChangeListener.Layers.PN_LandFeatures);	break;
			case pn_water_features:		mChecked = StateEngine.isLayerActive(StateChangeListener.Layers.PN_WaterFeatures);	break;
			case pn_airports:			mChecked = StateEngine.isLayerActive(StateChangeListener.Layers.PN_Airports); 		break;
		}
	}
	
	public void action()
	{
		// Sends the current flag for the mapped layer; none sends nothing. Each case returns at
		// once, so only one layer is touched.
		switch (mLayerType) {
			case distance_to_poi:			StateEngine.activateLayer(StateChangeListener.Layers.DistanceToPOI, mChecked); 		return;
			case trackline:					StateEngine.activateLayer(StateChangeListener.Layers.Trackline, mChecked); 			return;
			case compass:					StateEngine.activateLayer(StateChangeListener.Layers.AircraftCompass, mChecked); 	return;
			case hud_overlay:				StateEngine.activateLayer(StateChangeListener.Layers.HUDOverlay, mChecked); 		return;
			case night:						StateEngine.activateLayer(StateChangeListener.Layers.Night, mChecked); 				return;
			case miqat:						StateEngine.activateLayer(StateChangeListener.Layers.Miqat, mChecked);				return;
			case borders:					StateEngine.activateLayer(StateChangeListener.Layers.Borders, mChecked); 			return;
			case north_indicator:			StateEngine.activateLayer(StateChangeListener.Layers.NorthIndicator, mChecked); 	return;
			case fodors:					StateEngine.activateLayer(StateChangeListener.Layers.Fodors, mChecked); 			return;
			case terrain:					StateEngine.activateLayer(StateChangeListener.Layers.Terrain, mChecked); 			return;
			case pn_cities:					StateEngine.activateLayer(StateChangeListener.Layers.PN_Cities, mChecked); 			return;
			case pn_capitals:				StateEngine.activateLayer(StateChangeListener.Layers.PN_Capitals, mChecked); 		return;
			case pn_land_features:			StateEngine.activateLayer(StateChangeListener.Layers.PN_LandFeatures, mChecked); 	return;
			case pn_water_features:			StateEngine.activateLayer(StateChangeListener.Layers.PN_WaterFeatures, mChecked);	return;
			case pn_airports:				StateEngine.activateLayer(StateChangeListener.Layers.PN_Airports, mChecked);	return;
		}
	}
}
