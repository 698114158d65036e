/*
 * Reads and writes app settings in one private SharedPreferences file: a terms-accepted flag, the
 * time of the last data check, and user score data stored as a Gson JSON string. Each method opens
 * that file from the Context it is given, so the methods share state only through the file.
 */
package org.telratia.concordance.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import org.telratia.concordance.model.UserScoreData;

public class PreferencesHelper {

	private static final String PREFS_NAME = "AppPrefs";
	private static final String TERMS_ACCEPTED = "terms_accepted";
	private static final String LAST_DATA_CHECK_DATE = "lastDataCheckDate";
	private static final String USER_SCORE_DATA = "userScoreData";
	
	
	public static boolean isTermsAccepted(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// Stays false until markTermsAccepted has run.
		return prefs.getBoolean(TERMS_ACCEPTED, false);
	}
	
	
	public static void markTermsAccepted(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(TERMS_ACCEPTED, true);
		// commit writes to storage before returning, unlike apply.
		editor.commit();
	}
	
	
	public static Long getLastDataCheckDate(Context context) {
		
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// Returns 0 when no check time has been saved.
		return prefs.getLong(LAST_DATA_CHECK_DATE, 0L);
	}
	
	
	public static void saveLastDataCheckDate(Context context, Long millis) {
		
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// millis is unboxed here, so a null argument throws NullPointerException.
		editor.putLong(LAST_DATA_CHECK_DATE, millis);
		editor.commit();
		
	}
	
	
	public static UserScoreData getUserScoreData(Context context) {
		
		UserScoreData userScoreData;
		
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String json = prefs.getString(USER_SCORE_DATA, "");
		
		// A missing key yields the empty default, which gives a fresh UserScoreData without
		// parsing.
		if (json == null || json.length() == 0) {
			userScoreData = new UserScoreData();
		}
		else{
			try {
				Gson gson= new Gson();
				userScoreData = gson.fromJson(json, UserScoreData.class);
			} catch (JsonSyntaxException e) {
				userScoreData = new UserScoreData();
			}
		}
		
		return userScoreData;
		
	}
	
	
	public static void saveUserScoreData(Context context, UserScoreData userScoreData) {
		
		Gson gson = new Gson();
		String json = gson.toJson(userScoreData);
		
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(USER_SCORE_DATA, json);
		editor.commit();
		
	}
	
	
	
	
}
