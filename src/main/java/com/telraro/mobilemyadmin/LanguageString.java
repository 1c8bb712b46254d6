/*
 * Holds one lookup key, its translated text and the language code it belongs to.
 */
package com.telraro.mobilemyadmin;

public class LanguageString
{
	public String key;
	public String translation;
	@SuppressWarnings("unused")
	private String language;
	
	public LanguageString(String k, String v, String l){
		key = k;
		translation = v;
		language = l;
	}
}
