// Stand-in for the ad push SDK: starting it does nothing.
package d.foy;

import android.content.Context;

public class yyn {
	public static void a(Context context) {
	}
}
