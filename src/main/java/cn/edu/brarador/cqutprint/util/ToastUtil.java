/*
 * Shows short, long and centred toasts through the running application's context, so callers need
 * no context of their own.
 */
package cn.edu.brarador.cqutprint.util;

import android.view.Gravity;
import android.widget.Toast;

/**
 * Toasts for the older screens, shown with the application's context.
 */
public class ToastUtil {

	public static void showShortToast(String msg) {
		Toast.makeText(MyApplication.getContext(), msg, Toast.LENGTH_SHORT).show();
	}

	public static void showLongToast(String msg) {
		Toast.makeText(MyApplication.getContext(), msg, Toast.LENGTH_LONG).show();
	}

	public static void showCenterToast(String msg) {
		Toast toast = Toast.makeText(MyApplication.getContext(), msg, Toast.LENGTH_SHORT);
		// Moves the toast from its default place near the bottom to the middle of the screen.
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
