/*
 * Checks that every given text field has non-whitespace content; on the first blank one it shows
 * the configured alert and reports the error.
 */
package org.telratia.concordance.util;

import android.content.Context;

public class BlankValidator {

	private String title;
	private String message;
	private ValidationErrorListener validationErrorListener;

	
	public BlankValidator(String title, String message, ValidationErrorListener validationErrorListener) {
		this.title = title;
		this.message = message;
		this.validationErrorListener = validationErrorListener;
	}

	
	/**
	 * Stops at the first blank field, so each call gives at most one alert; with no fields it
	 * returns true.
	 */
	public boolean validateWithMessage(Context context, String... fields) {
		
		for (String field : fields) {
			if (isBlank(field)) {
				Alerter.displayAlert(context, title, message);
				validationErrorListener.notifyError();
				return false;
			}
		}
		
		return true;
	}
	
	
	/**
	 * Whitespace counts as blank: "  " trims to length 0.
	 */
	public static boolean isBlank(String string) {
	    return string == null || string.trim().length() == 0;
	}
	
	
}
