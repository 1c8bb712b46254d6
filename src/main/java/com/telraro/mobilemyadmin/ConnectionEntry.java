/*
 * Holds one saved connection and turns it into, or reads it back from, six newline-separated
 * lines: title, host, username, password, database, port.
 */
package com.telraro.mobilemyadmin;

public class ConnectionEntry
{
	public String title = "";
	public String host = "";
	public String username = "";
	public String password = "";
	public String database = "";
	/**
	 * 3306 is the default port, and Decode keeps the current port when the port token can't be
	 * parsed.
	 */
	public int port = 3306;
	
	/**
	 * constructor
	 */
	public ConnectionEntry(){}
	
	public ConnectionEntry( String title, String host, String username, String password, String database, int port )
	{
		this.title = title;
		this.host = host;
		this.username = username;
		this.password = password;
		this.database = database;
		this.port = port;
	}
	
	public void Copy( ConnectionEntry ce )
	{
		this.title = ce.title;
		this.host = ce.host;
		this.username = ce.username;
		this.password = ce.password;
		this.database = ce.database;
		this.port = ce.port;
	}
	
	public boolean Decode( String encoded )
	{
		boolean decoded = false;
		String[] tokens = encoded.split("\n"); // key tokens seperated by \n
		// Exactly six tokens are needed. String.split drops trailing empty strings, so one
		// trailing newline does no harm.
		if( tokens.length==6 )
		{
			title = tokens[0];
			host = tokens[1];
			username = tokens[2];
			password = tokens[3];
			database = tokens[4];
			try { port = Integer.parseInt(tokens[5]); } catch(Exception e) { e.getLocalizedMessage(); }
			
			// The stored title is replaced. For example, user root, host host1 and port 3307 give
			// "root@host1:3307", while port 3306 gives just "root@host1".
			title = username + "@" + host;
			if( port!=3306 )
				title += ":" + tokens[5];
			
			decoded = true; // successfully decoded so can be added to connections list
		}
		return decoded;
	}
	
	@Override
	public String toString()
	{
		// The fields are written in the order Decode reads them, with no newline at the end.
		return title + "\n" + host + "\n" + username + "\n" + password + "\n" + database + "\n" + port;
	}
	
}
