/*
 * Serializable row of values with its primary key column and value.
 */
package com.telraro.mobilemyadmin;

import java.io.Serializable;

public class TableDataRow implements Serializable {
	String[] values = null;
	String primary_column = "";
	String primary_value = "";
}
