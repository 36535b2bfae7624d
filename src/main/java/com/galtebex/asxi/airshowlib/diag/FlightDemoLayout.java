/*
 * Builds every control once, with box and font copying each style sheet entry before scaling it
 * and place pinning each view by margins. After that, updateState rereads the simulator through
 * NativeInterface and sets every control from that state. m_nSelectedProfile is shared between the
 * route clicks, Start and updateState. Each click handler first calls NativeInterface and then
 * updateState, so the page shows what the simulator reports rather than what was asked for.
 */
package com.galtebex.asxi.airshowlib.diag;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtebex.asxi.airshowlib.NativeInterface;
import com.galtebex.asxi.airshowlib.NativeInterface.FlightSimProfile;
import com.galtebex.asxi.airshowlib.NativeInterface.FlightSimSpeed;
import com.galtebex.asxi.airshowlib.NativeInterface.FlightSimState;
import com.galtebex.asxi.airshowlib.ui.FontRecordInfo;
import com.galtebex.asxi.airshowlib.ui.Rectangle;
import com.galtebex.asxi.airshowlib.ui.Utilities;
import com.galtebex.asxi.airshowlib.util.LanguageUtilities;

/**
 * The flight demo page of the hidden settings: pick one of the simulator's routes and start it,
 * then change its speed, pause or stop it. The page shows the simulator's own state, read again
 * after every action and whenever the page is shown. Boxes and fonts come from
 * HiddenSettingsLayout's sheet, in its 1920x1080 layout.
 */
public class FlightDemoLayout extends RelativeLayout
{
	/**
	 * Kept parallel to ROUTE_PROFILES: index i names profile i, and route i takes its box and font
	 * from FlightDemoRoute(i+1)Button.
	 */
	private static final String[] ROUTE_NAMES = { "Los Angeles - New York", "London - Dubai", "Sydney - Hong Kong" };
	private static final int[] ROUTE_PROFILES = { FlightSimProfile.SIM_LA_NY, FlightSimProfile.SIM_LONDON_DUBAI, FlightSimProfile.SIM_SYDNEY_HK };

	private Context m_Context;
	private String m_strLanguage;
	private RadioButton[] m_RouteButtons = new RadioButton[ROUTE_PROFILES.length];
	/**
	 * Stays SIM_OFF until a route is clicked or a running simulator reports its profile; while it
	 * is SIM_OFF, Start is disabled.
	 */
	private int m_nSelectedProfile = FlightSimProfile.SIM_OFF;
	private Button m_StartButton;
	private TextView m_PlayingText;
	private Button m_SpeedButton;
	private Button m_StopButton;
	private Button m_PauseButton;

	public FlightDemoLayout(Context context)
	{
		super(context);

		m_Context = context;
		m_strLanguage = LanguageUtilities.getLanguageTwoLett();

		// Must come before updateState, which dereferences every button and route view that
		// createViews builds.
		createViews();
		updateState();
	}

	/**
	 * Copies before scaling: the parser keeps its entries, and scaling works in place.
	 */
	private Rectangle box(String element)
	{
		Rectangle rect = new Rectangle(HiddenSettingsLayout.m_CssParser.getBoxInfo(m_strLanguage, element));
		HiddenSettingsLayout.scaleRectangle(rect);
		return rect;
	}

	private FontRecordInfo font(String element)
	{
		FontRecordInfo fontInfo = new FontRecordInfo(HiddenSettingsLayout.m_CssParser.getFontInfo(m_strLanguage, element));
		HiddenSettingsLayout.scaleFont(fontInfo);
		return fontInfo;
	}

	private void place(View view, Rectangle rect)
	{
		// The inherited RelativeLayout parameters, so each view is positioned only by its margins
		// and never relative to another view.
		LayoutParams params = new LayoutParams(rect.getWidth(), rect.getHeight());
		params.leftMargin = rect.GetLeft();
		params.topMargin = rect.GetTop();
		addView(view, params);
	}

	/**
	 * Pixel units, since scaleFont has already produced device pixels.
	 */
	private void style(TextView view, FontRecordInfo fontInfo, String text)
	{
		view.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontInfo.getFontSize());
		view.setTextColor(fontInfo.getFontColor());
		view.setTypeface(Utilities.getTypeFace(fontInfo));
		view.setText(text);
		// Clears any transformation the widget's theme applies, such as capitalising button text,
		// so the text shows as given.
		view.setTransformationMethod(null);
	}

	private TextView createLabel(String element, String text)
	{
		TextView label = new TextView(m_Context);
		style(label, font(element), text);
		place(label, box(element));
		return label;
	}

	private static GradientDrawable gradient(int top, int bottom, float radius)
	{
		GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { top, bottom });
		drawable.setCornerRadius(radius);
		return drawable;
	}

	private Button createButton(Rectangle rect, FontRecordInfo fontInfo, String text, float radius)
	{
		Button button = new Button(m_Context);
		style(button, fontInfo, text);
		button.setPadding(0, 0, 0, 0);

		StateListDrawable background = new StateListDrawable();
		// The pressed state is added before the empty state set because the drawable uses the
		// first entry that matches, and the empty set matches every state.
		background.addState(new int[] { android.R.attr.state_pressed }, gradient(0xFF9E9F99, 0xFF747578, radius));
		background.addState(new int[] {}, gradient(0xFFDFDFD0, 0xFFABADB1, radius));
		button.setBackground(background);

		place(button, rect);
		return button;
	}

	private void createViews()
	{
		createLabel("DemoRoutesHeadingLabel", "Demo Routes");

		// Only the box's width is used, as the left text padding of each route.
		int indent = box("RouteButtonTextIndent").getWidth();
		for (int i = 0; i < m_RouteButtons.length; i++)
		{
			String element = "FlightDemoRoute" + (i + 1) + "Button";
			RadioButton route = new RadioButton(m_Context);
			// No radio circle: the checked route is shown by its background.
			route.setButtonDrawable(new StateListDrawable());
			style(route, font(element), ROUTE_NAMES[i]);
			route.setPadding(indent, 0, 0, 0);

			StateListDrawable background = new StateListDrawable();
			// Only the checked state has a drawable, so an unchecked route shows no background at
			// all.
			background.addState(new int[] { android.R.attr.state_checked },
					new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[] { 0xFF1481B7, 0xFF0A3347 }));
			route.setBackground(background);

			// A final copy for the listener, so each route's listener keeps its own profile rather
			// than reading the loop index.
			final int profile = ROUTE_PROFILES[i];
			route.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only changes the local choice; the simulator is not touched until Start is
					// pressed. Routes are disabled while the simulator runs or is paused.
					m_nSelectedProfile = profile;
					updateState();
				}
			});
			place(route, box(element));
			m_RouteButtons[i] = route;
		}

		View separator = new View(m_Context);
		separator.setBackgroundColor(0xFF78AFFF);
		place(separator, box("FlightDemoSeparator"));

		createLabel("FlightDemoHeading", "Flight Demo");
		createLabel("FlightDemoInstructions", "Select a route, then press Start.");

		// A box width reused as the corner radius, in the same scaled pixels.
		float radius = box("FlightDemoButtonCornerRadius").getWidth();
		FontRecordInfo buttonFont = font("FlightDemoStartButton");

		m_StartButton = createButton(box("FlightDemoStartButton"), buttonFont, "Start", radius);
		// Overrides the zero padding that createButton set, so Start alone gets a left inset.
		m_StartButton.setPadding(box("FlightDemoStartButtonPadding").getWidth(), 0, 0, 0);
		m_StartButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Start is enabled only when a route is selected, so SIM_OFF is not sent from
				// here.
				NativeInterface.setFlightSimProfile(m_nSelectedProfile);
				updateState();
			}
		});

		m_PlayingText = new TextView(m_Context);
		// Starts empty; updateState fills in its text before the page is first shown.
		style(m_PlayingText, font("FlightDemoInstructions"), "");
		place(m_PlayingText, box("FlightDemoPlayingImage"));

		m_SpeedButton = createButton(box("FlightDemoSpeedButton"), buttonFont, "", radius);
		m_SpeedButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 1X, 2X, 3X, 4X, then back to 1X.
				NativeInterface.setFlightSimSpeed((currentSpeed() % FlightSimSpeed.SIM_4X) + 1);
				// The speed label is not set here: updateState reads the speed back and labels the
				// button with whatever the simulator accepted.
				updateState();
			}
		});

		m_StopButton = createButton(box("FlightDemoStopButton"), buttonFont, "Stop", radius);
		m_StopButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				NativeInterface.stopFlightSim();
				updateState();
			}
		});

		m_PauseButton = createButton(box("FlightDemoPauseButton"), buttonFont, "", radius);
		m_PauseButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes true while the simulator is running and false while it is paused, so one
				// button both pauses and resumes.
				NativeInterface.pauseFlightSim(NativeInterface.getFlightSimState() == FlightSimState.SIM_RUNNING);
				updateState();
			}
		});
	}

	private static int currentSpeed()
	{
		int speed = NativeInterface.getFlightSimSpeed();
		// A speed below SIM_1X is shown and stepped from as SIM_1X, so the button never shows a
		// speed below 1X.
		return (speed < FlightSimSpeed.SIM_1X) ? FlightSimSpeed.SIM_1X : speed;
	}

	private static void enable(View view, boolean enabled)
	{
		view.setEnabled(enabled);
		// The dimming is needed because the button backgrounds have no disabled state, so a
		// disabled control would otherwise look the same as an enabled one.
		view.setAlpha(enabled ? 1.0f : 0.4f);
	}

	/**
	 * While the simulator runs or is paused its route is shown checked and the routes are locked;
	 * Start takes the place of the playing text only when it is stopped.
	 */
	private void updateState()
	{
		int state = NativeInterface.getFlightSimState();
		boolean stopped = (state == FlightSimState.SIM_STOPPED);
		// Once the simulator is running or paused, its own profile replaces the local pick. When
		// it is stopped, the user's last click is kept.
		if (!stopped)
		{
			m_nSelectedProfile = NativeInterface.getFlightSimProfile();
		}

		// Stays empty if the profile matches none of the routes, for example SIM_OFF, and the text
		// then reads just "Playing: ".
		String routeName = "";
		for (int i = 0; i < m_RouteButtons.length; i++)
		{
			m_RouteButtons[i].setChecked(ROUTE_PROFILES[i] == m_nSelectedProfile);
			enable(m_RouteButtons[i], stopped);
			if (ROUTE_PROFILES[i] == m_nSelectedProfile)
			{
				routeName = ROUTE_NAMES[i];
			}
		}

		// INVISIBLE rather than GONE, so Start and the playing text can swap in and out without
		// changing the layout of any other view.
		m_StartButton.setVisibility(stopped ? View.VISIBLE : View.INVISIBLE);
		enable(m_StartButton, m_nSelectedProfile != FlightSimProfile.SIM_OFF);
		m_PlayingText.setVisibility(stopped ? View.INVISIBLE : View.VISIBLE);
		m_PlayingText.setText(((state == FlightSimState.SIM_PAUSED) ? "Paused: " : "Playing: ") + routeName);

		m_SpeedButton.setText(currentSpeed() + "X");
		m_PauseButton.setText((state == FlightSimState.SIM_PAUSED) ? "Resume" : "Pause");
		enable(m_SpeedButton, !stopped);
		enable(m_StopButton, !stopped);
		enable(m_PauseButton, !stopped);
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility)
	{
		super.onVisibilityChanged(changedView, visibility);
		// The simulator may have finished its route or been driven from elsewhere meanwhile.
		if ((visibility == View.VISIBLE) && (m_PauseButton != null))
		{
			updateState();
		}
	}
}
