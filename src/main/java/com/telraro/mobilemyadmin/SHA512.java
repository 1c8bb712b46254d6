package com.telraro.mobilemyadmin;

import java.security.MessageDigest;

public class SHA512
{
	/**
	 * The SHA-512 digest of the text's UTF-8 bytes, as 128 lower-case hex characters.
	 */
	public static String hashText( String text ) throws Exception
	{
		byte[] digest = MessageDigest.getInstance( "SHA-512" ).digest( text.getBytes( "UTF-8" ) );
		StringBuilder hex = new StringBuilder();
		for( byte b : digest )
			hex.append( String.format( "%02x", b & 0xff ) );
		return hex.toString();
	}
}
