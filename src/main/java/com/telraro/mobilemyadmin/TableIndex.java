/*
 * Describes one index: its name, one column and whether it is unique.
 */
package com.telraro.mobilemyadmin;

public class TableIndex {
	public String name = ""; 
	public String column = "";
	public boolean unique = false;
	
	public TableIndex(){}
	
	public TableIndex( String name, String column, boolean unique){
		this.name = name;
		this.column = column;
		this.unique = unique;
	}
}
