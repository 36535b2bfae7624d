// Stand-in for the StandOut floating-window library (not served by any registry here): the window
// flags that StandOutWindow.getFlags returns.
package wei.mark.standout.constants;

public class StandOutFlags {
	/** The window never takes focus, so key input goes to the windows behind it. */
	public static final int FLAG_WINDOW_FOCUSABLE_DISABLE = 1;
}
