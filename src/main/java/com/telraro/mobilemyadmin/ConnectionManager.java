/*
 * Keeps the saved connections in a static array with a separate count and stores them in Settings
 * under "Connections" as newline-joined six-line blocks. Load rebuilds the array from that string.
 * Add and Delete each build a new array one slot bigger or smaller and then call Save.
 */
package com.telraro.mobilemyadmin;

public class ConnectionManager
{
	private static ConnectionEntry[] connections = null;
	private static int connections_c = 0;
	
	public static void ConnectionManager()
	{
		// This static method does nothing but call Load.
		Load(); // load all connections
	}
	
	public static ConnectionEntry GetConnection( int i )
	{
		// Any index at or past the count gives null.
		if( i>=connections_c )
			return null;
		return connections[i];
	}	
	
	public static ConnectionEntry[] GetConnections()
	{
		return connections;
	}
	
	public static int GetConnectionCount()
	{
		return connections_c;
	}
	
	public static void Load()
	{
		int i,c=0;
		// Each connection is six lines, so 12 lines give two entries.
		String[] conns = Settings.getString("Connections").split("\n");
		
        connections_c = 0;
        
		// With fewer than six lines the count becomes 0 and the earlier array stays as it was.
		if( conns.length>=6 )
		{
			ConnectionEntry[] connections_ = new ConnectionEntry[ conns.length ];
			for( i=0; i<conns.length; i+=6 ) // a connection is 6 lines
			{
				ConnectionEntry connection = new ConnectionEntry();
				String encoded = "";
				for( c=0; c<6; c++ )
				{
					if( conns.length>(i+c) )
						encoded+=(conns[i+c] + "\n");
					else
						break;
				}
				// A block that does not decode is skipped, so the count can be lower than lines
				// divided by six.
				if( connection.Decode( encoded ) )
				{
					connections_[ connections_c++ ] = connection;
				}
			}
			
			// Only the entries that decoded are copied, into an array that exactly fits.
			connections = new ConnectionEntry[ connections_c ];
			for( i=0; i<connections_c; i++ )
			{
				connections[i] = connections_[i];
			}
		}
	}
	
	public static void Add( ConnectionEntry conn )
	{
		ConnectionEntry[] conns = new ConnectionEntry[ connections_c+1 ];
		int i;
		for( i=0; i<connections_c; i++ )
			conns[i] = connections[i];
		conns[ connections_c ] = conn;
		connections_c++;
		connections = conns;
		Save();
	}
	
	public static void Delete( int id )
	{
		// Every entry except the one at index id is copied, and the count drops by one.
		ConnectionEntry[] conns = new ConnectionEntry[ connections_c-1 ];
		int i,c=0;
		for( i=0; i<connections_c; i++ )
		{
			if( i!=id )
				conns[ c++ ] = connections[ i ];
		}
		connections_c--;
		connections = conns;
		Save();
	}
	
	public static void Save()
	{
		int i;
		String saveString = "";
		for( i=0; i<connections_c; i++ )
		{
			// An entry with an empty host is not written, so it is missing after the next Load.
			if( (connections[i]!=null) && (connections[i].host.length()>0) ) // skip 'null' connections
				saveString += (connections[i].toString() + "\n");
		}
		Settings.saveString("Connections", saveString);		
	}

}
