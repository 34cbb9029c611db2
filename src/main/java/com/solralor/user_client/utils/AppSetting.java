package com.solralor.user_client.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solralor.user_client.R;

import java.util.regex.Pattern;

/**
 * The app's popups (alert, wait, toast) and the checks every screen makes before it calls the
 * server.
 */
public class AppSetting {
	/**
	 * Only one wait popup is tracked. Showing another closes the one before it.
	 */
	private static Dialog waitDialog;

	/**
	 * Shows a message in the alert popup.
	 *
	 * @param warning
	 *            true shows the warning logo, false the success one
	 * @param closable
	 *            shows the close button
	 * @param cancelable
	 *            a touch outside or the back key closes it
	 */
	public static void showAlertPopup(Context context, String message, boolean warning, boolean closable,
			boolean cancelable) {
		View view = LayoutInflater.from(context).inflate(R.layout.alert_popup, null);
		((TextView) view.findViewById(R.id.message)).setText(message);
		// The layout's own logo is the warning one, and only the success case replaces it.
		if (!warning) {
			((ImageView) view.findViewById(R.id.imageLogo)).setImageResource(R.drawable.succeed);
		}
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.setCancelable(cancelable);
		dialog.setCanceledOnTouchOutside(cancelable);
		View close = view.findViewById(R.id.imageClose);
		close.setVisibility(closable ? View.VISIBLE : View.GONE);
		close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		dialog.show();
		dialog.getWindow().setContentView(view);
	}

	public static void showWaitPopup(Context context, String message) {
		closeWaitPopup();
		View view = LayoutInflater.from(context).inflate(R.layout.wait_popup, null);
		((TextView) view.findViewById(R.id.message)).setText(message);
		waitDialog = new AlertDialog.Builder(context).create();
		// A touch outside does not close it. The back key still can, because cancelable keeps its
		// default.
		waitDialog.setCanceledOnTouchOutside(false);
		waitDialog.show();
		waitDialog.getWindow().setContentView(view);
	}

	/** Closes the wait popup; callable from any thread. */
	public static void closeWaitPopup() {
		// Taken and cleared first, so a second call finds null and does not dismiss the dialog
		// twice.
		Dialog dialog = waitDialog;
		waitDialog = null;
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	public static void showMyToast(Context context, String message) {
		View view = LayoutInflater.from(context).inflate(R.layout.my_toast, null);
		((TextView) view.findViewById(R.id.TextViewInfo)).setText(message);
		Toast toast = new Toast(context);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(view);
		toast.show();
	}

	public static boolean isNetworkAvailable(Context context) {
		return getAPNType(context) != -1;
	}

	/**
	 * @return the type of the connected network (ConnectivityManager.TYPE_*), -1 when there is none
	 */
	public static int getAPNType(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No manager, or no active network, counts as none.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		// A network that exists but is still connecting also counts as none.
		if (info == null || !info.isConnected()) {
			return -1;
		}
		return info.getType();
	}

	/** A mainland mobile number: 11 digits starting 13, 14, 15, 17 or 18. */
	public static boolean isMobileNO(String mobile) {
		// Null gives false. 13000000000 passes; 12000000000 fails, and so does the ten-digit
		// 1300000000.
		return mobile != null && Pattern.matches("^1[34578]\\d{9}$", mobile);
	}
}
