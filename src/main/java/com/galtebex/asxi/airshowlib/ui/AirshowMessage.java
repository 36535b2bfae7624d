/*
 * Pairs a MessageType with an untyped payload that is handed to
 * AirshowMessageHandler.processMessage; both fields can be changed after construction.
 */
package com.galtebex.asxi.airshowlib.ui;

public class AirshowMessage
{
	private MessageType		_type;
	/**
	 * The payload is a plain Object, so a receiver must cast it according to the type; nothing
	 * here checks that the two match.
	 */
	private Object			_data;
	
	public AirshowMessage(MessageType type, Object data)
	{
		_type	= type;
		_data	= data;
	}

	public MessageType getType() 
	{
		return _type;
	}

	public void setType(MessageType type) 
	{
		this._type = type;
	}

	public Object getData() 
	{
		return _data;
	}

	public void setData(Object data) 
	{
		this._data = data;
	}
	
	// Message types
	public enum MessageType
	{
		Toast,
		SwitchView,
		SceneChange,
		ViewModeChange,
		LayerChange,
		UIElementsChange,
		FlightDataNotify,
		TapContextNotify,
		SettingsChange,
		AutoplayChange,
		FlightDataChange,
		TapContextSearchNotify,
		CommandCenterPageUpdate,
		UserDialogNotify,
		GLReady,
		TickerSceneChange,
		ExitApp,
		RoamCameraForStreetMapsCrossFade,	
		EnterStreetMapsMode,
		ExitStreetMapsMode,
		FirstSceneStarted,
		StartTicker,
		IntentSceneChange,
		EnableTimezoneRecenterButton
	}
}
