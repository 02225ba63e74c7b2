package app.color;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import fileio.a_2;

public class ColorUtils
{

	public static final int[] STATE_PRESSED = {android.R.attr.state_pressed};
	public static final int[] STATE_SELECTED_PRESSED = {android.R.attr.state_selected, android.R.attr.state_pressed};
	public static final int[] STATE_SELECTED = {android.R.attr.state_selected};
	public static final int[] STATE_ENABLED_PRESSED = {android.R.attr.state_enabled, android.R.attr.state_pressed};
	public static final String TAG = ColorUtils.class.getSimpleName();

	/**
	 * Apply twice the alpha value of a {@link ColorStateList} for the specified
	 * {@code states}.
	 *
	 * @param colorStateList the {@link ColorStateList} to retrieve the color
	 *                       from
	 * @param states         the states that must be applied when retrieving
	 *                       the color
	 * @return the color for the given {@code states} with its alpha value
	 * twice.
	 */
	public static int getAlphaBoostedColor(ColorStateList colorStateList, int[] states)
	{
		// With a null list the color stays 0, whose alpha 0 doubles to 0, so the result is fully
		// transparent.
		int color = 0;

		if (colorStateList != null)
			color = colorStateList.getColorForState(states, colorStateList.getDefaultColor());

		// Doubling is capped at 255: alpha 100 becomes 200, while alpha 200 would give 400 and
		// becomes 255.
		int alpha = Color.alpha(color) * 2;
		alpha = Math.min(alpha, 255);

		return a_2.c(color, alpha);
	}


	public static ColorStateList fixColorStateList(ColorStateList colorStateList)
	{
		if (colorStateList != null)
		{
			// Warn when the default color is transparent but the enabled and
			// pressed state is not.
			if (Build.VERSION.SDK_INT <= 27 && Color.alpha(colorStateList.getDefaultColor()) == 0 &&
					Color.alpha(colorStateList.getColorForState(STATE_ENABLED_PRESSED, 0)) != 0)
				Log.w(TAG, decodeString(0, 97, 8808));

			// The list comes back unchanged; the check above only logs.
			return colorStateList;
		}

		// A null list becomes one that yields color 0 for every state.
		return ColorStateList.valueOf(0);
	}


	// determine if the state set contains the enabled state together with
	// a pressed, focused or hovered state
	public static boolean isInteractiveEnabled(int[] states)
	{
		boolean hasEnable = false;
		boolean hasInteraction = false;

		// Order and duplicates in states do not matter; an empty array returns false.
		for (int state : states)
		{
			if (state == android.R.attr.state_enabled)
				hasEnable = true;
			else if (state == android.R.attr.state_pressed ||
					state == android.R.attr.state_focused ||
					state == android.R.attr.state_hovered)
				hasInteraction = true;
		}

		return hasEnable && hasInteraction;
	}

	// Encoded character data
	private static short[] ENCODED_CHARS = { 8765, 8731, 8717, 8776, 8713, 8776, 8710, 8711, 8710, 8773, 8732, 8730, 8713, 8710, 8731, 8728,
			8713, 8730, 8717, 8710, 8732, 8776, 8715, 8711, 8708, 8711, 8730, 8776, 8718, 8711, 8730, 8776, 8732, 8704, 8717, 8776, 8716, 8717,
			8718, 8713, 8733, 8708, 8732, 8776, 8715, 8711, 8708, 8711, 8730, 8776, 8713, 8731, 8776, 8705, 8732, 8776, 8735, 8705, 8708, 8708,
			8776, 8714, 8717, 8776, 8733, 8731, 8717, 8716, 8776, 8732, 8711, 8776, 8718, 8705, 8710, 8705, 8731, 8704, 8776, 8730, 8705, 8728,
			8728, 8708, 8717, 8776, 8713, 8710, 8705, 8709, 8713, 8732, 8705, 8711, 8710, 8731, 8774 };

	/**
	 * Retrieve an obfuscated char array and decode to a String
	 * 
	 * @param start the char array start index
	 * @param end the char array end index
	 * @param key the char array key
	 * 
	 * @return the decoded String
	 */
	private static String decodeString(int start, int end, int key) {
		// Each char is the stored entry XORed with key; start is inclusive, end exclusive, and
		// both must lie within ENCODED_CHARS.
		var c = new char[end-start];
		for(int i = 0; i < end-start; i++)
		{
			c[i]=(char) (ENCODED_CHARS[start+i] ^ key);
		}
		return new String(c);
	}
}
