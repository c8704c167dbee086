/*
 * Shows a short toast from either text or a string resource; the resource is resolved first and
 * then shown the same way.
 */
package net.melvono.wzdworks.magicday.view.base;

import android.content.Context;
import android.widget.Toast;

public class MaToast {

	public static void show(Context context, int resId) {
		show(context, context.getString(resId));
	}

	public static void show(Context context, CharSequence text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
