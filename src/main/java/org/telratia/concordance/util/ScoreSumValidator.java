/*
 * Checks that a total score equals the sum of two sub-scores. If not, it shows an alert whose text
 * comes from a MessageFormat pattern and reports the error.
 */
package org.telratia.concordance.util;

import android.content.Context;

import java.text.MessageFormat;

public class ScoreSumValidator {

	
	private String title;
	private MessageFormat messageFormat;
	private ValidationErrorListener validationErrorListener;
	
	
	public ScoreSumValidator(String title, String message, ValidationErrorListener validationErrorListener) {
		this.title = title;
		// The pattern is parsed once here; a {0} in it receives the total string.
		this.messageFormat = new MessageFormat(message);
		this.validationErrorListener = validationErrorListener;
	}

	
	public boolean validateWithMessage(Context context, String total, String sub1, String sub2) {
		
		// Each string must parse as an int, else NumberFormatException is thrown. Total "10" with
		// "4" and "6" passes; with "4" and "5" it fails.
		int totalInt = Integer.parseInt(total);
		int sub1Int = Integer.parseInt(sub1);
		int sub2Int = Integer.parseInt(sub2);
		
		boolean valuesAreValid = totalInt == sub1Int + sub2Int;

		if (!valuesAreValid) {
			String message = messageFormat.format(new Object[]{total});
			Alerter.displayAlert(context, title, message);
			validationErrorListener.notifyError();
		}
		
		return valuesAreValid;
	}
	
	
}
