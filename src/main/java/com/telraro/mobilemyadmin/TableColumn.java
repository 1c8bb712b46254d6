/*
 * Holds one table column's description as strings and sorts its SQL type into a category.
 * getPureType reduces the type to its upper-cased base name. getTypeArbitary and getIconIdByType
 * run the same ordered checks on that name, one returning a category word, the other a drawable
 * id.
 */
package com.telraro.mobilemyadmin;

public class TableColumn {
	public String field = "";	 // id
	public String type = ""; // bigint(20) UNSIGNED
	public String Null = ""; // NO, text
	public String key = ""; // PRI, MUL
	public String Default = ""; // __default__
	public String extra = ""; // auto_increment
	public String sign = ""; // (UNSIGNED)
	
	public TableColumn(){}
	public TableColumn( String field, String type, String Null, String key, String Default, String extra, String sign){
		this.field = field;
		this.type = type;
		this.Null = Null;
		this.key = key;
		this.Default = Default;
		this.extra = extra;
		this.sign = sign;
	}
	
	/**
	 * For "bigint(20) UNSIGNED" this gives "BIGINT". With no parenthesis the whole upper-cased
	 * text is kept, so "int unsigned" stays "INT UNSIGNED", which does not end in INT.
	 */
	public String getPureType(){
		String puretype = type.toUpperCase();
		int parenthesis = puretype.indexOf("(");
		if(parenthesis > 0)
			puretype = puretype.substring(0, parenthesis);
		return puretype;
	}
	
	/**
	 * Returns one of numeric, text, real, bin, enum, space or unknown. Checks run in order and the
	 * first match wins, so any name ending in INT, other than POINT, is numeric before the later
	 * tests run.
	 */
	public String getTypeArbitary(){
		// Get pure type
		String puretype = getPureType();
		
		String rez = "unknown";
		
		// Names are upper-cased first, so endsWith works on any input case. TINYINT is numeric,
		// while MULTIPOINT skips this test and reaches the space test.
		if((puretype.endsWith("INT") && !puretype.endsWith("POINT")) || puretype.compareToIgnoreCase("BIT")==0 || puretype.compareToIgnoreCase("SERIAL")==0 || puretype.compareToIgnoreCase("BOOLEAN")==0)
			rez = "numeric";
		else if(puretype.endsWith("CHAR") || puretype.endsWith("TEXT"))
			rez = "text";
		else if(puretype.compareToIgnoreCase("DECIMAL")==0 || puretype.compareToIgnoreCase("FLOAT")==0 || puretype.compareToIgnoreCase("DOUBLE")==0 || puretype.compareToIgnoreCase("REAL")==0)
			rez = "real";
		else if(puretype.compareToIgnoreCase("DATETIME")==0)
			rez = "text";
		else if(puretype.startsWith("DATE") || puretype.startsWith("TIME") || puretype.compareToIgnoreCase("YEAR")==0)
			rez = "text";
		else if(puretype.endsWith("BINARY") || puretype.endsWith("BLOB"))
			rez = "bin";
		else if(puretype.compareToIgnoreCase("ENUM")==0 || puretype.compareToIgnoreCase("SET")==0)
			rez = "enum";
		else if(puretype.startsWith("GEOMETRY") || puretype.endsWith("POINT") || puretype.endsWith("LINESTRING") || puretype.endsWith("POLYGON"))
			rez = "space";

		return rez;
	}
	
	/**
	 * Uses the same order as getTypeArbitary, but all date and time names get type_date rather
	 * than counting as text.
	 */
	public int getIconIdByType(){
		// Get pure type
		String puretype = getPureType();
		
		// Any name that matches no test keeps this icon.
		int rez = R.drawable.type_unknown;
		
		if((puretype.endsWith("INT") && !puretype.endsWith("POINT")) || puretype.compareToIgnoreCase("BIT")==0 || puretype.compareToIgnoreCase("SERIAL")==0 || puretype.compareToIgnoreCase("BOOLEAN")==0)
			rez = R.drawable.type_num;
		else if(puretype.endsWith("CHAR") || puretype.endsWith("TEXT"))
			rez = R.drawable.type_text;
		else if(puretype.compareToIgnoreCase("DECIMAL")==0 || puretype.compareToIgnoreCase("FLOAT")==0 || puretype.compareToIgnoreCase("DOUBLE")==0 || puretype.compareToIgnoreCase("REAL")==0)
			rez = R.drawable.type_real;
		else if(puretype.startsWith("DATE") || puretype.startsWith("TIME") || puretype.compareToIgnoreCase("YEAR")==0)
			rez = R.drawable.type_date;
		else if(puretype.endsWith("BINARY") || puretype.endsWith("BLOB"))
			rez = R.drawable.type_bin;
		else if(puretype.compareToIgnoreCase("ENUM")==0 || puretype.compareToIgnoreCase("SET")==0)
			rez = R.drawable.type_enum;
		else if(puretype.startsWith("GEOMETRY") || puretype.endsWith("POINT") || puretype.endsWith("LINESTRING") || puretype.endsWith("POLYGON"))
			rez = R.drawable.type_space;

		return rez;
	}
}
