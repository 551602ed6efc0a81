/*
 * Static helpers for a random int in a range and a short toast.
 */
package ixvirix.sharelin;

import android.content.Context;
import android.widget.Toast;

import java.util.Random;

public class SketchwareUtil {
	
	/**
	 * Both bounds are inclusive: min 3, max 5 gives nextInt(3) + 3, so 3 to 5; max below min
	 * throws.
	 */
	public static int getRandom(int _min, int _max) {
		Random random = new Random();
		return random.nextInt(_max - _min + 1) + _min;
	}
	
	public static void showMessage(Context _context, String _s) {
		Toast.makeText(_context, _s, Toast.LENGTH_SHORT).show();
	}
}
