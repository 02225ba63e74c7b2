/*
 * Implements RecyclerView.o_2 to vet each view passed to a(View): both layout dimensions must
 * equal MATCH_PARENT or an IllegalStateException with a table-decoded message is thrown, while
 * b(View) does nothing.
 */
package app.widget;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

public class MatchParentChecker implements RecyclerView.o_2
{
	private static short[] encoded = {8564, 8517, 8515, 8513, 8535, 8452, 8521, 8529, 8535, 8528, 8452, 8514, 8525,
			8520, 8520, 8452, 8528, 8524, 8513, 8452, 8531, 8524, 8523, 8520, 8513, 8452, 8562, 8525, 8513, 8531, 8564,
			8517, 8515, 8513, 8534, 8470, 8452, 8460, 8529, 8535, 8513, 8452, 8521, 8517, 8528, 8519, 8524, 8571, 8532,
			8517, 8534, 8513, 8522, 8528, 8461};

	private static   String decodeChars(int start, int end, int key)
	{
		char[] chars = new char[end - start];
		int i;
		for (i = 0; i < end - start; ++i)
		{
			chars[i] = (char)(encoded[start + i] ^ key);
		}
		return new String(chars);
	}
	public MatchParentChecker(final ViewPager2 vp)
	{
	}
	// Rejects child views whose width or height is not MATCH_PARENT (-1).
	@Override
	public void a(View view)
	{
		// The cast throws ClassCastException if the view's layout params are not a
		// RecyclerView.n_2; only width and height are read afterwards.
		final ViewGroup.MarginLayoutParams lp = (RecyclerView.n_2) view.getLayoutParams();
		if (lp.width != -1 || lp.height != -1)
		{
			// The message decodes all 55 table entries with a single key, so the table and the end
			// index must change together.
			throw new IllegalStateException(decodeChars(0, 55, 8484));
		}
	}

	@Override
	public void b(View view)
	{
	}
}
