package org.telratia.concordance.util;

import android.app.AlertDialog;
import android.content.Context;

public class Alerter {

	/**
	 * Shows an alert with the given title and message and an OK button that closes it.
	 */
	public static void displayAlert(Context context, String title, String message) {
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton("OK", null)
				.show();
	}
}
