package com.telraro.mobilemyadmin;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings, kept in its SharedPreferences. Settings(Context) must run before any
 * read or save; every save is written at once, so it survives a restart.
 */
public class Settings
{
	private static SharedPreferences preferences = null;
	
	/**
	 * This has a void return type, so it is a static method, not a constructor.
	 */
	public static void Settings( Context context )
	{
		preferences = context.getSharedPreferences( "settings", Context.MODE_PRIVATE );
	}
	
	/**
	 * Returns "" for a key never saved.
	 */
	public static String getString( String key )
	{
		return preferences.getString( key, "" );
	}
	
	/**
	 * Returns 0 for a key never saved.
	 */
	public static int getInt( String key )
	{
		return preferences.getInt( key, 0 );
	}
	
	public static void saveString( String key, String value )
	{
		preferences.edit().putString( key, value ).commit();
	}
	
	public static void saveInt( String key, int value )
	{
		preferences.edit().putInt( key, value ).commit();
	}
}
