/*
 * Reports a validation failure to two analytics services: an Adobe Mobile action and an Answers
 * custom event, each named at construction.
 */
package org.telratia.concordance.util;

import com.adobe.mobile.Analytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

public class ValidationErrorListener {

	private String analyticsActionName;
	private String fabricEventName;
	
	
	public ValidationErrorListener(String analyticsActionName, String fabricEventName) {
		this.analyticsActionName = analyticsActionName;
		this.fabricEventName = fabricEventName;
	}
	
	
	public void notifyError() {
		
		// The action is sent with no context data.
		Analytics.trackAction(analyticsActionName, null);
		
		Answers.getInstance().logCustom(new CustomEvent(fabricEventName));
		
	}
	
	
	
}
