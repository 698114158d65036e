/*
 * Tests score text against a regex that must match the whole string. validateWithMessage adds an
 * alert and error report on failure, while isValid stays silent, which lets ScoreInputWatcher
 * probe partial entries.
 */
package org.telratia.concordance.util;

import android.content.Context;

import java.util.regex.Pattern;

public class ScoreValidator {

	private Pattern regexPattern;
	private String title;
	private String message;
	private ValidationErrorListener validationErrorListener;
	
	
	public ScoreValidator(Pattern regexPattern, String title, String message, ValidationErrorListener validationErrorListener) {
		this.regexPattern = regexPattern;
		this.title = title;
		this.message = message;
		this.validationErrorListener = validationErrorListener;
	}

	
	public boolean isValid(String fieldContent) {
		// matches() requires the entire string to match, not a substring.
		return regexPattern.matcher(fieldContent).matches();
	}
	
	
	public boolean validateWithMessage(String fieldContent, Context context) {
		boolean valueIsValid = isValid(fieldContent);
		if (!valueIsValid) {
			Alerter.displayAlert(context, title, message);
			validationErrorListener.notifyError();
		}
		return valueIsValid;
	}
	
	
	
}
