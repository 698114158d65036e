/*
 * Validates a score field on every edit and moves focus to the next EditText below once the entry
 * is valid, so validation happens without the field losing focus. Entries shorter than minLength
 * are ignored. At maxLength the entry is checked with an alert. In between, a silent check decides
 * whether focus moves.
 */
package org.telratia.concordance.util;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

//validates after number typed without the Lose Focus action


public class ScoreInputWatcher implements TextWatcher {

	Context context;
    private ScoreValidator validator;
    private int minLength;
    private int maxLength;
	private TextView textView;
    

    public ScoreInputWatcher(int minLength, ScoreValidator validator, Context context, TextView textView) {
		// Fixed-length field: both bounds are the same, so only a complete entry is checked.
		this(minLength, minLength, validator, context, textView);
	}
    

    public ScoreInputWatcher(int minLength, int maxLength, ScoreValidator validator, Context context, TextView textView) {
		this.validator = validator;
		this.context = context;
		this.textView = textView;
		this.minLength = minLength;
		this.maxLength = maxLength;
	}
    

	@Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { 
	}  

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
	}  
	
	
    @Override
    public void afterTextChanged(Editable editable) {
       
    	String text = editable.toString();
    	
    	int length = text.length();

    	// Example with min 1 and max 3: "4" and "45" are checked silently, "450" is checked with
    	// an alert. An entry longer than max leaves isValid false, so nothing happens.
    	if (length >= minLength) {
    		boolean isValid = false;
    		if (length == maxLength) {
        		isValid = validator.validateWithMessage(text, context);
    		}
    		
    		else if (length < maxLength) {
    			isValid = validator.isValid(text);
    			if (!isValid) {
    				// alert only if no further digit could make the partial input valid; focus stays
    				validator.validateWithMessage(text + "0", context);
    			}
    		}
    		
    		if (isValid) {
    			
     	        View nextFocusDown = textView.focusSearch(View.FOCUS_DOWN);
    	        // Focus moves only while this field still has focus and the next view down is an
    	        // EditText.
    	        if (nextFocusDown != null && nextFocusDown instanceof EditText && textView.hasFocus()) {
    	        	nextFocusDown.requestFocus();
    	        }
    	        
    		}
    	}
    
    }  
    
    
}
