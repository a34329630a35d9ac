/*
 * Stores integer, float and string settings in one private preferences file, which the renderer
 * hands to the native side. Each setter commits synchronously, and the getters return 0, 0.0f or
 * an empty string for missing keys.
 */
package com.abc.engine;

import android.content.Context;
import android.content.SharedPreferences;

public class ABCUserSettings {
	
	/**
	 * One editor is reused for every write.
	 */
	SharedPreferences.Editor mEditor;
	SharedPreferences mSharedPref;
	
	public ABCUserSettings(Context a_parent) {
		mSharedPref = a_parent.getSharedPreferences("abcGame", Context.MODE_PRIVATE);
		mEditor = mSharedPref.edit();
	}
	
	public void setInt(String a_key, int a_val) {
		mEditor.putInt(a_key, a_val);
		mEditor.commit();
	}

	public void setFloat(String a_key, float a_val) {
		mEditor.putFloat(a_key, a_val);
		mEditor.commit();
	}
	
	public void setString(String a_key, String a_val) {
		mEditor.putString(a_key, a_val);
		mEditor.commit();
	}
	
	public int getInt(String a_key) {
		return mSharedPref.getInt(a_key, 0);
	}
	
	public float getFloat(String a_key) {
		return mSharedPref.getFloat(a_key, 0.0f);
	}
	
	public String getString(String a_key) {
		return mSharedPref.getString(a_key, "");
	}
}
