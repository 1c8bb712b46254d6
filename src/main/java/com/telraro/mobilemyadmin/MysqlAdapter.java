package com.telraro.mobilemyadmin;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * This class represents a single MySQL connection and its current status such as the database, table, view etc...
 * It can be used to query the database and alter the table structures and content.
 *
 */
public class MysqlAdapter {
	/**
	 * The hostname for this connection.
	 */
	public static String host = "";
	
	/**
	 * The name of of the currently selected database.
	 */
	public static String database = "";
	
	/**
	 * The name of the currently selected table of the database.
	 */
	public static String table = "";
	
	/**
	 * The name of the primary column if this table has one. Otherwise "".
	 */
	public static String table_primary = "";
	
	/**
	 * currently unused
	 */
	public static String view = "";
	
	/**
	 * array of TableColumn objects, representing all columns of the current table.
	 */
	public static TableColumn[] columns = null;
	
	/**
	 * array of TableIndex objects, representing all indexes of the current table.
	 */
	public static TableIndex[] indexes = null;
	
	/**
	 * a static flag to indicate that the db driver is already loaded
	 */
	protected static boolean driver_loaded = false;
	
	/**
	 * the connection URI, for jdbc.
	 */
	protected static String uri = "";
	
	/**
	 * the static connection, used by all methods *
	 */
	private static Connection conn = null;
	
	/**
	 * the static error string for any SQL errors
	 * most methods of this class will reset this String on execution and leave it empty if no error occured.
	 */
	private static String sqlerror = "";
	
	/**
	 * TODO: we probably could avoid this at all
	 */
	public static String last_data_query = "";
	
	public static TableDataRow[] data_rows = null;
	
	/**
	 * This method loads the mysql-connector-java driver, this is necessary for the next steps.
	 */
	private static String loaddriver() {
		if (driver_loaded)
			return "";

		try {
			// Loading the class runs the driver's static initializer, which registers it with
			// DriverManager. The flag is set only on success, so a failed load is retried on the
			// next Connect.
			Class.forName("com.mysql.jdbc.Driver").newInstance();
			driver_loaded = true;
			return "";
		}
		catch (ClassNotFoundException ex) {
			sqlerror = resolveError(ex.getMessage());
			return ex.getMessage();
		}
		catch (InstantiationException ex) {
			sqlerror = resolveError(ex.getMessage());
			return ex.getMessage();
		}
		catch (IllegalAccessException ex) {
			sqlerror = resolveError(ex.getMessage());
			return ex.getMessage();
		}
	}


	public static void setConnection(ConnectionEntry entry) {
		host = entry.host;
		database = entry.database;
		// This only builds the uri and sets the fields. It opens no connection and runs no USE;
		// the first method that finds conn null or closed connects through Reconnect.
		uri = "jdbc:mysql://" + entry.host + ":" + entry.port + "/?user=" + entry.username + "&password=" + entry.password;
	}
	
	/**
	 * This functions shows all databases from the connected host.
	 * @return a String[] array, containing all available databases (or null if the query failed)
	 */
	public static String[] ShowDatabases() {
		String[] ret;
		sqlerror = "";
		try {
			// no connection ...lets try
			if (conn == null || conn.isClosed()) {
				if (!Reconnect())
					return null;
			}
			Statement st = conn.createStatement();
			ResultSet res = st.executeQuery("SHOW DATABASES");
			last_data_query = "SHOW DATABASES";
			// The row count is taken from the position of the last row, so the array can be sized
			// before it is filled. beforeFirst rewinds the cursor so the loop's next() starts at
			// the first row.
			res.last();
			int number_of_rows = res.getRow();
			res.beforeFirst();
			if (number_of_rows > 0) {
				ret = new String[number_of_rows];
				for (int i = 0; res.next(); i++) {
					ret[i] = res.getString(1);
				}
			} else {
				ret = new String[0];
			}
		}
		catch (SQLException ex) {
			sqlerror = resolveError(ex.getMessage());
			ret = null;
		}
		return ret;
	}
	
	/**
	 * Selects a single Database which can be used for queries on tables, views etc.
	 * @param db name of the database
	 * @return true for success otherwise false
	 */
	public static boolean UseDatabase(String db) {
		sqlerror = "";
		try {
			// no connection ...lets try
			if (conn == null || conn.isClosed()) {
				if (!Reconnect())
					return false;
			}
			Statement st = conn.createStatement();
			// database changes only after USE succeeds, and a failed USE clears it, so later
			// unqualified queries do not use a stale name.
			st.executeUpdate("USE `" + db + "`");

			database = db;

			return true;
		}
		catch (SQLException ex) {
			database = "";
			sqlerror = resolveError(ex.getMessage());
		}

		return false;
	}
	
	/**
	 * This function queries the tables of the currently selected database.
	 * If no database is selected, it probably just returns null.
	 * @return a String[] array, containing all available tables (or null if the query failed)
	 */
	public static String[] ShowTables() {
		sqlerror = "";
		return ShowTables(database);
	}
	
	/**
	 * @see ShowTablesWithRowCounts(String)
	 * This method calls ShowTablesWithRowCounts for the currently selected database. If no database is selected the query will fail.
	 * @return this method returns an array of 2 element arrays, one for each table.
	 * the [][] array contains Strings at the following places: TABLE NAME - NUMBER OF ROWS
	 */
	public static String[][] ShowTablesWithRowCounts() {
		sqlerror = "";
		return ShowTablesWithRowCounts(database);
	}

	/**
	 * This method queries all table names and row counts from the database specified by _database.
	 * @param _database name of the database you want to query
	 * @return this method returns an array of 2 element arrays, one for each table.
	 * the [][] array contains Strings at the following places: TABLE NAME - NUMBER OF ROWS
	 */
	public static String[][] ShowTablesWithRowCounts(String _database) {
		String[][] ret;
		sqlerror = "";
		try {
			// no connection ...lets try
			if (conn == null || conn.isClosed()) {
				if (!Reconnect())
					return null;
			}
			Statement st = conn.createStatement();
			// table_rows comes from INFORMATION_SCHEMA and can be null, for example for views. The
			// second element of each pair may therefore be null.
			String q = "SELECT table_name, table_rows FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = '"+_database+"'";
			ResultSet res = st.executeQuery(q);
			
			last_data_query = "SHOW TABLES IN `" + _database + "`";
			res.last();
			int number_of_rows = res.getRow();
			res.beforeFirst();
			if (number_of_rows > 0) {
				ret = new String[number_of_rows][];
				for (int i = 0; res.next(); i++) {
					ret[i] = new String[2];
					ret[i][0] = res.getString(1);
					ret[i][1] = res.getString(2);
				}
			} else {
				ret = new String[0][];
			}
		}
		catch (SQLException ex) {
			sqlerror = resolveError(ex.getMessage());
			ret = null;
		}
		return ret;
	}
	
	/**
	 * This method queries the table names from the database specified by _database.
	 * @param _database name of the database you want to query
	 * @return this method returns an array of tablenames from the requested database.
	 */
	public static String[] ShowTables(String _database) {
		String[] ret;
		sqlerror = "";
		try {
			// no connection ...lets try
			if (conn == null || conn.isClosed()) {
				if (!Reconnect())
					return null;
			}
			Statement st = conn.createStatement();
			String sql = "SHOW TABLES IN `" + _database + "`";
			ResultSet res = st.executeQuery(sql);
			last_data_query = sql;
			res.last();
			int number_of_rows = res.getRow();
			res.beforeFirst();
			if (number_of_rows > 0) {
				ret = new String[number_of_rows];
				for (int i = 0; res.next(); i++) {
					ret[i] = res.getString(1);
				}
			} else {
				ret = new String[0];
			}
		}
		catch (SQLException ex) {
			sqlerror = resolveError(ex.getMessage());
			return null;
		}
		return ret;
	}
	

	/**
	 * Creates a new Database on the server with the specified database name.
	 * @param db the database to be created.
	 * @return true on success, false otherwise.
	 */
	public static boolean CreateDatabase(String db) {
		sqlerror = "";
		try {
			// no connection ...lets try
			if (conn == null || conn.isClosed()) {
				if (!Reconnect())
					return false;
			}
			Statement st = conn.createStatement();
			st.executeUpdate("CREATE DATABASE `" + db + "`");
			return true;
		}
		catch (SQLException ex) {
			sqlerror = resolveError(ex.getMessage());
		}

		return false;
	}
	
	/**
	 * deletes this database from the connected MySQL Host
	 * @return true for success otherwise false
	 */
	public static boolean DropDatabase() {
		sqlerror = "";
		return DropDatabase(database);
	}
	
	/**
	 * deletes the database specified by _database from the connected MySQL Host
	 * @param _database the name of the database you want to delete
	 * @return true for success otherwise false
	 */
	public static boolean DropDatabase(String _database) {
		sqlerror = "";
		// An empty name returns false without setting an error message.
		if (_database.length() != 0) {
			try {
				// no connection ...lets try
				if (conn == null || conn.isClosed()) {
					if (!Reconnect())
						return false;
				}
				Statement st = conn.createStatement();
				st.executeUpdate("DROP DATABASE `" + _database + "`");
				return true;
			}
			catch (SQLException ex) {
				sqlerror = resolveError(ex.getMessage());
			}
		}

		return false;
	}
	
	/**
	 * renames a database on the server
	 * @param old_name current name of the database
	 * @param new_name new name of the database
	 * @return true for success otherwise false
	 */
	public static boolean RenameDatabase(String old_name, String new_name) {
		// Empty names return false before Error() is reset, so the previous message is still
		// reported.
		if (old_name.length() == 0 || new_name.length() == 0)
			return false;
		
		// Generate table rename statements
		sqlerror = "";
		try {
			// no connection ...lets try
			if (conn == null || conn.isClosed()) {
				if (!Reconnect())
					return false;
			}
			// Order matters: the new database must exist before tables are renamed into it, and
			// the old one is dropped only after every table has moved. A failure part way can
			// leave both databases in place.
			conn.setAutoCommit(false);
			PreparedStatement pst = conn.prepareStatement("CREATE DATABASE `" + new_name + "`");
			pst.executeUpdate();
			String[] tables = ShowTables(old_name);
			if (tables != null) {
				for (int i = 0; i < tables.length; i++) {
					pst = conn.prepareStatement("RENAME TABLE `" + old_name + "`.`" + tables[i] + "` TO `" + new_name + "`.`" + tables[i] + "`");
					pst.executeUpdate();
				}
			}
			pst = conn.prepareStatement("DROP DATABASE `" + old_name + "`");
			pst.executeUpdate();
			conn.commit();
			conn.setAutoCommit(true);
			return true;
		}
		catch (SQLException ex) {
			sqlerror = resolveError(ex.getMessage());
			try {
				conn.rollback();
				conn.setAutoCommit(true);
			}
			catch (Exception e) {
			}
		}
		return false;
	}
	
	/**
	 * renames any table on the current database
	 * @param old_name the current name of the table
	 * @param new_name the new name of the table
	 * @return true for success otherwise false
	 */
	public static boolean RenameTable(String old_name, String new_name) {
		sqlerror = "";
		try {
			// no connection ...lets try
			if (conn == null || conn.isClosed()) {
				if (!Reconnect())
					return false;
			}
			Statement st = conn.createStatement();
			st.executeUpdate("RENAME TABLE `" + database + "`.`" + old_name + "` TO `" + database + "`.`" + new_name + "`");
			return true;
		}
		catch (SQLException ex) {
			sqlerror = resolveError(ex.getMessage());
		}

		return false;
	}
	
	/**
	 * creates a new table in the current database
	 * @param table_name name of the table to be created.
	 * @return true for success otherwise false
	 */
	public static boolean CreateTable(String table_name) {
		sqlerror = "";
		try {
			// no connection ...lets try
			if (conn == null || conn.isClosed()) {
				if (!Reconnect())
					return false;
			}
			Statement st = conn.createStatement();
			// The new table gets an auto-increment primary key named after it, so "orders" gets
			// `orders_id` INT(10).
			st.executeUpdate("CREATE TABLE `" + table_name + "` (`" + table_name + "_id` INT(10) NOT NULL AUTO_INCREMENT PRIMARY KEY) ENGINE = InnoDB");
			return true;
		}
		catch (SQLException ex) {
			sqlerror = resolveError(ex.getMessage());
		}

		return false;
	}

	/**
	 * this deletes all rows from the currently selected table, not the table itself.
	 * it is a way to delete all data from a table without deleting the table or view referenced.
	 * @return true for success otherwise false
	 */
	public static boolean TruncateTable() {
		sqlerror = "";
		// try to truncate the table specified by the member variable
		return TruncateTable(table);
	}
	
	/**
	 * this deletes the specified table's rows from the currently selected database, not the database itself.
	 * it is a way to delete all data from a table without deleting the table or view referenced.
	 * @param _table the name of the table you want to truncate.
	 * @return true for success otherwise false
	 */
	public static boolean TruncateTable(String _table) {
		sqlerror = "";
		if (_table.length() != 0) {
			try {
				// no connection ...lets try
				if (conn == null || conn.isClosed()) {
					if (!Reconnect())
						return false;
				}
				Statement st = conn.createStatement();
				// The table name is not qualified, so it resolves against the database chosen with
				// USE on the current connection.
				st.executeUpdate("TRUNCATE `" + _table + "`");
				return true;
			}
			catch (SQLException ex) {
				sqlerror = resolveError(ex.getMessage());
			}
		}

		return false;
	}
	
	/**
	 * deletes the member variable "table" from the selected database
	 * @return true for success otherwise false
	 */
	public static boolean DropTable() {
		sqlerror = "";
		return DropTable(table);
	}
	
	/**
	 * deletes the table specified by _table from the selected database.
	 * @param _table the name of the table you want to delete
	 * @return true for success otherwise false
	 */
	public static boolean DropTable(String _table) {
		sqlerror = "";
		if (_table.length() != 0) {
			try {
				// no connection ...lets try
				if (conn == null || conn.isClosed()) {
					if (!Reconnect())
						return false;
				}
				Statement st = conn.createStatement();
				st.executeUpdate("DROP TABLE `" + _table + "`");
				return true;
			}
			catch (SQLException ex) {
				sqlerror = resolveError(ex.getMessage());
			}
		}

		return false;
	}
	
	/**
	 * This method queries the indexes of the member variable table.
	 * @return array of TableIndex Objects, representing each index of the displayed table.
	 */
	public static TableIndex[] ShowIndexes() {
		return ShowIndexes(database, table);
	}
	
	/**
	 * This method queries the indexes of the table specified by the param _table in the database specified by _database.
	 * @param _database the database which is selected
	 * @param _table the table which you want to query
	 * @return array of TableIndex Objects, representing each index of the displayed table.
	 */
	public static TableIndex[] ShowIndexes(String _database, String _table) {
		sqlerror = "";
		TableIndex[] ret;
		try {
			// no connection ...lets try
			if (conn == null || conn.isClosed()) {
				if (!Reconnect())
					return null;
			}
			Statement st = conn.createStatement();
			ResultSet res = st.executeQuery("SHOW INDEXES FROM `" + _table + "` FROM `" + _database + "`");
			res.last();
			int number_of_rows = res.getRow();
			res.beforeFirst();
			if (number_of_rows > 0) {
				ret = new TableIndex[number_of_rows];
				for (int i = 0; res.next(); i++) {
					ret[i] = new TableIndex();
					ret[i].name = res.getString("Key_name");
					ret[i].column = res.getString("Column_name");
					// SHOW INDEXES returns one row per indexed column, so a multi-column index
					// appears several times under the same name. A Non_unique value of "0" marks a
					// unique index.
					ret[i].unique = res.getString("Non_unique").equals("0");
				}
				
				//Update public indexes array
				indexes = ret.clone();
			} else {
				ret = indexes = new TableIndex[0];
			}
		}
		catch (SQLException ex) {
			sqlerror = resolveError(ex.getMessage());
			ret = null;
		}
		return ret;
	}
	
	/**
	 * searches for the index on which it executes an update query with the "where" clause
	 * every table should have a primary index but if not it returns the first unique index.
	 * @return the found TableIndex or null if non found
	 */
	
	public static TableIndex getTableIndex() {
		return getTableIndex(database, table);
	}
	
	/**
	 * searches for the index on which it executes an update query with the "where" clause
	 * every table should have a primary index but if not it returns the first unique index.
	 * @param _database name of the database
	 * @param _table name of the table
	 * @return the found TableIndex or null if non found
	 */
	public static TableIndex getTableIndex(String _database, String _table) {
		ShowIndexes(_database, _table);
		if (Error().length() > 0 || indexes == null)
			return null;
		else {
			// Find the best key or first unique key
			TableIndex first_unique = null;
			for (int i = 0; i < indexes.length; i++) {
				// The primary key is returned as soon as it is seen. Otherwise the first unique
				// index in SHOW INDEXES order wins, and null means there is neither.
				if (indexes[i].name.equalsIgnoreCase("PRIMARY"))
					return indexes[i];

				if (indexes[i].unique && first_unique == null)
					first_unique = indexes[i];
			}
			return first_unique;
		}
	}
	
	/**
	 * Returns the number of rows in the currently selected table.
	 * @return -1 on error, otherwise number of rows.
	 */
	public static int NumOfRows() {
		return NumOfRows(database, table);
	}
	
	/**
	 * Returns the number of rows in the specified table of the currently selected database.
	 * @return -1 on error, otherwise number of rows.
	 */
	public static int NumOfRows(String _table) {
		return NumOfRows(database, _table);
	}
	
	/**
	 * This method calculates and returns the number of rows in the database specified by _database and table _table.
	 * @param _database database name to be used
	 * @param _table table name to be used
	 * @return -1 on error, otherwise number of rows.
	 */
	public static int NumOfRows(String _database, String _table) {
		int ret = -1;
		sqlerror = "";
		ResultSet res;
		try {
			// no connection ...lets try
			if (conn == null || conn.isClosed()) {
				if (!Reconnect())
					return ret;
			}
			String sql = "SELECT COUNT(*) FROM `" + _database + "`.`" + _table + "`";
			Statement st = conn.createStatement();
			res = st.executeQuery(sql);
			// COUNT(*) always yields one row. The else branch only guards against an empty result,
			// and -1 remains the error value.
			if (res.next())
				ret = res.getInt(1);
			else
				ret = 0;
		}
		catch (SQLException ex) {
			sqlerror = resolveError(ex.getMessage());
		}
		return ret;
	}

	/**
	 * Runs a select query on the currently selected table using the columns specified by the param where as WHERE clause and order as ORDER BY
	 * clause
	 * @param where WHERE clause to be used
	 * @param where_values the values of the ? placeholders in where, in order
	 * @param order ORDER BY clause to be used
	 * @param limit LIMIT clause to be used
	 * @return array of TableDataRow objects representing each returned row
	 */
	public static TableDataRow[] SelectRows(String where, String[] where_values, String order, String limit) {
		sqlerror = "";
		return SelectRows(table, where, where_values, order, limit);
	}
	
	/**
	 * Runs a select query on the specified table using the columns specified by the param where as WHERE clause and orderby as ORDER BY clause
	 * @param _table the table name to be used
	 * @param where WHERE clause to be used
	 * @param where_values the values of the ? placeholders in where, in order
	 * @param orderby ORDER BY clause to be used
	 * @param limit LIMIT clause to be used
	 * @return array of TableDataRow objects representing each returned row
	 */
	public static TableDataRow[] SelectRows(String _table, String where, String[] where_values, String orderby, String limit ) {
		TableDataRow[] ret;
		sqlerror = "";
		TableColumn[] columns = MysqlAdapter.columns;
		if (!_table.equalsIgnoreCase(table))
			ShowColumns(_table);
		// Empty where, orderby or limit strings omit their clause, and non-empty ones are inserted
		// as given. For example, where "id=5" and limit "0,30" give "SELECT * FROM `db`.`t` WHERE
		// id=5 LIMIT 0,30 ".
		String sql = "SELECT * FROM `" + database + "`.`" + _table + "` ";
		if (where.length() > 0)
			sql += "WHERE " + where + " ";
		if (orderby.length() > 0)
			sql += "ORDER BY " + orderby + " ";
		if (limit.length() > 0)
			sql += "LIMIT " + limit + " ";
		try {
			// no connection ...lets try
			if (conn == null || conn.isClosed()) {
				if (!Reconnect())
					return null;
			}
			ResultSet res = prepare(sql, where_values).executeQuery();
			last_data_query = sql;
			res.last();
			int number_of_rows = res.getRow();
			// The width of each row comes from the static column array, not from the result set,
			// so that array must describe the queried table. Values are stored by column position.
			int number_of_cols = MysqlAdapter.columns.length;
			res.beforeFirst();
			if (number_of_rows > 0) {
				ret = new TableDataRow[number_of_rows];
				int i = 0;
				for (i = 0; res.next(); i++) {
					ret[i] = new TableDataRow();
					ret[i].values = new String[number_of_cols];
					for (int c = 1; c <= number_of_cols; c++) {
						// Each cell is read on its own so that one unreadable value does not abort
						// the whole select. Zero dates raise an SQLException in the driver and are
						// replaced by zero strings. Other failing types leave the cell null.
						try {
							ret[i].values[c - 1] = res.getString(c);
						}
						catch (SQLException ex) {
							// zero dates cannot be read, show them as zero values
							if (MysqlAdapter.columns[c-1].type.equalsIgnoreCase("DATE")) {
								ret[i].values[c-1] = "0000-00-00";
							} else if (MysqlAdapter.columns[c-1].type.equalsIgnoreCase("DATETIME") || MysqlAdapter.columns[c-1].type.equalsIgnoreCase("TIMESTAMP")) {
								ret[i].values[c-1] = "0000-00-00 00:00";
							}
						}
					}
				}
			} else {
				ret = new TableDataRow[0];
			}
		}
		catch (SQLException ex) {
			sqlerror = resolveError(ex.getMessage());
			return null;
		}
		return ret;
	}
	
	/**
	 * This method runs an delete query with the at the currently selected table using the where parameter as WHERE clause.
	 * @param where WHERE clause to be used
	 * @param where_values the values of the ? placeholders in where, in order
	 * @return true for success otherwise false
	 */
	public static boolean DeleteRow(String where, String[] where_values) {
		return DeleteRow(table, where, where_values);
	}
	
	/**
	 * This method runs an delete query with the vspecified table using the where parameter as WHERE clause.
	 * @param _table name of the table to be used
	 * @param where WHERE clause to be used
	 * @param where_values the values of the ? placeholders in where, in order
	 * @return true for success otherwise false
	 */
	public static boolean DeleteRow(String _table, String where, String[] where_values) {
		sqlerror = "";
		String sql = "";
		try {
			// no connection ...lets try
			if (conn == null || conn.isClosed()) {
				if (!Reconnect())
					return false;
			}
			sql = "DELETE FROM `" + _table + "` WHERE " + where + " ";
			prepare(sql, where_values).executeUpdate();
			return true;
		}
		catch (SQLException ex) {
			sqlerror = resolveError(ex.getMessage());
		}
		return false;
	}
	
	/**
	 * This method inserts a new row using a TableDataRow object given as param into the currently selected table
	 * @param row TableDataRow which has been filled with data before
	 * @return true for success otherwise false
	 */
	public static boolean Insert(TableDataRow row) {
		return Insert(table, row);
	}
	
	/**
	 * This method inserts a new row using a TableDataRow object given as param into the table specified by _table
	 * @param row TableDataRow which has been filled with data
	 * @return true for success otherwise false
	 */
	public static boolean Insert(String _table, TableDataRow row) {
		sqlerror = "";
		String sql = "";
		try {
			// no connection ...lets try
			if (conn == null || conn.isClosed()) {
				if (!Reconnect())
					return false;
			}
			// The column list is refreshed from the table. If that query fails, nothing is
			// inserted and false is returned with Error() set.
			ShowColumns(_table);
			if (Error().length() > 0) {
			}
			else {
				String keys = "";
				String values = "";
				String[] params = new String[columns.length];
				for (int i = 0; i < columns.length; i++) {
					keys += " `" + columns[i].field.replace("`", "``") + "` ";
					// Every column is sent as a string parameter. row.values needs an entry for
					// every column, in the order of the columns array; null writes NULL.
					values += " ? ";
					params[i] = row.values[i];
					if (i < columns.length - 1) {
						keys += ",\n";
						values += ",\n";
					}
				}
				sql = "INSERT INTO `" + _table + "` (" + keys + ") VALUES (" + values + ")";
				prepare(sql, params).executeUpdate();
				return true;
			}
		}
		catch (SQLException ex) {
			sqlerror = resolveError(ex.getMessage());
		}
		return false;
	}
	
	/**
	 * This method updates a row or multiple rows in the currently selected table with the TableDataRow parameter using the where parameter as WHERE
	 * clause.
	 * @param row the TableDataRow containing the new values for the rows
	 * @param where the WHERE clause to be used
	 * @param where_values the values of the ? placeholders in where, in order
	 * @return number of updated rows, -1 on error
	 */
	public static int Update(TableDataRow row, String where, String[] where_values) {
		return Update(table, row, where, where_values);
	}
	
	/**
	 * This method updates a row or multiple rows in the table specified by _table with the TableDataRow parameter using the where parameter as WHERE
	 * clause.
	 * @param row the TableDataRow containing the new values for the row(s)
	 * @param where the WHERE clause to be used
	 * @param where_values the values of the ? placeholders in where, in order
	 * @return number of updated rows, -1 on error
	 */
	public static int Update(String _table, TableDataRow row, String where, String[] where_values) {
		sqlerror = "";
		String sql = "";
		int ret = -1;
		try {
			// no connection ...lets try
			if (conn == null || conn.isClosed()) {
				if (!Reconnect())
					return ret;
			}
			sql = "UPDATE `" + _table + "` SET ";
			ShowColumns(_table);
			// If the column query fails, no UPDATE runs and -1 is returned.
			if (Error().length() > 0) {
			}
			else {
				String[] params = new String[columns.length];
				for (int i = 0; i < columns.length; i++) {
					// This gives " `a` = ? ,  `b` = ? ". Every column is set, so row.values must
					// hold a value per column, in column order.
					sql += " `" + columns[i].field.replace("`", "``") + "` = ? ";
					params[i] = row.values[i];
					if (i < columns.length - 1)
						sql += ", ";
				}
				// The where clause is inserted as given. Without a condition it would match every
				// row, and the return value is the number of rows changed.
				sql += " WHERE " + where + " ";
				ret = prepare(sql, params, where_values).executeUpdate();
			}
		}
		catch (SQLException ex) {
			sqlerror = resolveError(ex.getMessage());
		}
		return ret;
	}
	
	/**
	 * queries the columns of the currently selected table and saves them into the column array as TableColumns
	 * @return the array of TableColumn objects representing the table structure
	 */
	public static TableColumn[] ShowColumns() {
		return ShowColumns(table);
	}
	
	/**
	 * queries the columns of the specified table and saves them into the column array as TableColums
	 * @param _table name of the table
	 * @return the array of TableColumn objects representing the table structure
	 */
	public static TableColumn[] ShowColumns(String _table) {
		TableColumn[] ret;
		sqlerror = "";
		try {
			// no connection ...lets try
			if (conn == null || conn.isClosed()) {
				if (!Reconnect())
					return null;
			}
			Statement st = conn.createStatement();
			String sql = "SHOW COLUMNS FROM `" + _table + "` FROM `" + database + "`";
			ResultSet res = st.executeQuery(sql);
			last_data_query = sql;
			res.last();
			int number_of_rows = res.getRow();
			res.beforeFirst();
			if (number_of_rows > 0) {
				ret = new TableColumn[number_of_rows];
				table_primary = "";
				for (int i = 0; res.next(); i++) {
					ret[i] = new TableColumn();
					ret[i].field = res.getString("Field");
					ret[i].type = res.getString("Type");
					ret[i].Null = res.getString("Null");
					ret[i].key = res.getString("Key");
					ret[i].Default = res.getString("Default");
					ret[i].extra = res.getString("Extra");
					// if unsigned, split the full type
					if (ret[i].type.toLowerCase().contains("unsigned")) {
						ret[i].type = ret[i].type.replace(" unsigned", "");
						ret[i].sign = "unsigned";
					}
					// The short codes from SHOW COLUMNS are translated to the words used by
					// AlterTable and addIndex. With a composite primary key, the last PRI column
					// ends up in table_primary.
					if (ret[i].key.equalsIgnoreCase("PRI")) {
						ret[i].key = "PRIMARY";
						table_primary = ret[i].field;
					}
					else if (ret[i].key.equalsIgnoreCase("MUL"))
						ret[i].key = "INDEX";
					else if (ret[i].key.equalsIgnoreCase("UNI"))
						ret[i].key = "UNIQUE";
				}
				// This is a shallow copy, so the returned array and the static one share the same
				// TableColumn objects.
				columns = ret.clone();
			} else {
				// A table without columns returns null and leaves the static columns untouched.
				ret = null;
			}
		}
		catch (SQLException ex) {
			sqlerror = resolveError(ex.getMessage());
			return null;
		}
		return ret;
	}
	
	/**
	 * This method alters a column on the currently selected table with the column_id used to identify it and the parameters to change the properties of
	 * the column.
	 * @param column_id the id of the column in the global column array, -1 adds a new column
	 * @param field the name of the column
	 * @param type the field type (INT(10),VARCHAR(100)...) without attributes
	 * @param Null "NOT NULL" or "NULL", see NULL/NOT NULL in the MySQL manual
	 * @param key "PRIMARY", "UNIQUE" or "INDEX"
	 * @param Default default value of this column
	 * @param extra "AUTO_INCREMENT" or ""
	 * @param sign attributes UNSIGNED or ZEROFILL
	 * @param after position of the column, only used when a new column is added
	 * @return true for success otherwise false
	 */
	public static boolean AlterTable(int column_id, String field, String type, String Null, String key, String Default, String extra, String sign, String after) {
		boolean ret = false;
		sqlerror = "";
		String sql = "";
		if (column_id == -1) {
			ret = AlterTable(field, type, Null, key, Default, extra, sign, after);
		}
		else {
			TableColumn old_column = columns[column_id];
			// column_id must be a valid index into the static columns. The old name comes from
			// that entry, so CHANGE can rename and redefine the column in one statement.
			sql = "ALTER TABLE `" + table + "` CHANGE `" + old_column.field + "` `" + field + "` ";
			sql += type + " ";
			if (sign.length() > 0)
				sql += sign + " ";
			sql += Null + " ";
			// A non-empty default is quoted with single quotes doubled. An empty default adds
			// DEFAULT '' only to CHAR and VARCHAR, since other types refuse it. For example,
			// VARCHAR(100) gets DEFAULT '' while BIGINT or DECIMAL(10,2) gets no DEFAULT clause.
			if (Default.length() > 0)
				sql += "DEFAULT '" + Default.replace("'", "''") + "' ";
			else if (type.toUpperCase().contains("CHAR")) sql += "DEFAULT '" + Default + "' ";
			sql += extra;
			try {
				// no connection ...lets try
				if (conn == null || conn.isClosed()) {
					if (!Reconnect())
						return false;
				}
				Statement st = conn.createStatement();
				st.executeUpdate(sql);
				// The cached column changes only once the server has taken the new definition.
				columns[column_id] = new TableColumn(field, type, Null, key, Default, extra, sign);
				return true;
			}
			catch (SQLException ex) {
				sqlerror = resolveError(ex.getMessage());
			}
		}
		return ret;
	}
	
	/**
	 * This method adds a new column to the currently selected table and uses the parameters to set the properties of the columns.
	 * @param field the name of the column
	 * @param type the field type (INT(10),VARCHAR(100)...) without attributes
	 * @param Null "NOT NULL" or "NULL", see NULL/NOT NULL in the MySQL manual
	 * @param key "PRIMARY", "UNIQUE" or "INDEX"
	 * @param Default default value of this column
	 * @param extra "AUTO_INCREMENT" or ""
	 * @param sign attributes UNSIGNED or ZEROFILL
	 * @param after position of the column
	 * @return true for success otherwise false
	 */
	public static boolean AlterTable(String field, String type, String Null, String key, String Default, String extra, String sign, String after) {
		sqlerror = "";
		String sql = "";
		// sign and after are appended as given, so after must be a complete clause such as "FIRST"
		// or "AFTER `id`", or empty.
		sql = "ALTER TABLE `" + table + "` ADD `" + field + "` " + type + " " + sign + " " + Null + " ";
		// As in the column change above, an empty default is written only for CHAR and VARCHAR.
		if (Default.length() > 0)
			sql += "DEFAULT '" + Default.replace("'", "''") + "' ";
		else if (type.toUpperCase().contains("CHAR")) sql += "DEFAULT '" + Default + "' ";
		sql += extra + " ";
		sql += after + " ";
		// The key is matched case-sensitively here and added in the same ALTER statement as the
		// column, so the column and its key succeed or fail together.
		if (key.equals("PRIMARY"))
			sql += " , ADD PRIMARY KEY(`" + field + "`)";
		else if (key.equals("UNIQUE"))
			sql += " , ADD UNIQUE(`" + field + "`)";
		else if (key.equals("INDEX"))
			sql += " , ADD INDEX(`" + field + "`)";

		try {
			// no connection ...lets try
			if (conn == null || conn.isClosed()) {
				if (!Reconnect())
					return false;
			}
			Statement st = conn.createStatement();
			st.executeUpdate(sql);
			return true;
		}
		catch (SQLException ex) {
			sqlerror = resolveError(ex.getMessage());
		}
		return false;
	}
	
	/**
	 * This method deletes an index of the currently selected table, identified by the parameter keyname.
	 * @param keyname name of the key/index to be dropped
	 * @return true for success otherwise false
	 */
	public static boolean DropKey(String keyname) {
		sqlerror = "";
		try {
			// no connection ...lets try
			if (conn == null || conn.isClosed()) {
				if (!Reconnect())
					return false;
			}
			Statement st = conn.createStatement();

			// The primary key is dropped with its own clause. table_primary is cleared only if the
			// statement did not throw.
			if (keyname.equalsIgnoreCase("PRIMARY")) {
				st.executeUpdate("ALTER TABLE `" + table + "` DROP PRIMARY KEY");
				table_primary = "";
			}
			else {
				st.executeUpdate("ALTER TABLE `" + table + "` DROP INDEX `" + keyname + "`");
			}

			return true;
		}
		catch (SQLException ex) {
			sqlerror = resolveError(ex.getMessage());
		}

		return false;
	}
	
	/**
	 * This method deletes a column from the currently selected table, identified by the parameter column.
	 * @param column name of the column to be dropped
	 * @return true for success otherwise false
	 */
	public static boolean DropColumn(String column) {
		sqlerror = "";
		try {
			// no connection ...lets try
			if (conn == null || conn.isClosed()) {
				if (!Reconnect())
					return false;
			}
			Statement st = conn.createStatement();
			st.executeUpdate("ALTER TABLE `" + table + "` DROP `" + column + "`");
			return true;
		}
		catch (SQLException ex) {
			sqlerror = resolveError(ex.getMessage());
		}

		return false;
	}

	
	/**
	 * This method connects to the specified Host with username/password and selects the Database "_database"
	 * @param _host the hostname/ip of the mysql server
	 * @param username the mysql user
	 * @param password the mysql users password
	 * @param _database the name of the database to be used
	 * @return true for success otherwise false
	 */
	public static boolean Connect(String _host, String username, String password, String _database) {
		// 3306 is the default MySQL port.
		return Connect(_host, username, password, _database, 3306);
	}

	/**
	 * This method opens the connection to a MySQL DBMS specified by parameters on the default port 3306.
	 * 
	 * @param _host hostname/ip
	 * @param username the username to be used
	 * @param password the password to be used
	 * @return true if success, otherwise false
	 */
	public static boolean Connect(String _host, String username, String password) {
		// An empty database name connects without selecting a database.
		return Connect(_host, username, password, "", 3306);
	}

	/**
	 * @see Connect(String _host, String username, String password, String _database, int port)
	 */
	public static boolean Connect(String _host, String username, String password, int port) {
		return Connect(_host, username, password, "", port);
	}

	/**
	 * This method opens the connection to a MySQL DBMS specified by parameters and selects the database specified by the _database parameter.
	 * 
	 * @param _host hostname/ip
	 * @param username the username to be used
	 * @param password the password to be used
	 * @param _database database to be selected
	 * @param port the mysql port, default is 3306
	 * @return true if success, otherwise false
	 */
	public static boolean Connect(String _host, String username, String password, String _database, int port) {
		host = _host;
		sqlerror = "";

		database = _database;
		uri = "jdbc:mysql://" + _host + ":" + port + "/?user=" + username + "&password=" + password;
		if (Connect(uri)) {
			// The result of USE is not checked. Connect returns true once the connection is open,
			// and a failed USE shows only through Error() and an emptied database field. An empty
			// name selects no database.
			if (_database.length() > 0)
				UseDatabase(_database);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * This method opens the connection to a MySQL DBMS using the saved connection URI.
	 * @param _uri not used, the saved uri is connected
	 * @return true if success, otherwise false
	 */
	public static boolean Connect(String _uri) {
		loaddriver();
		// This clears any message loaddriver just stored, so a driver that could not be loaded
		// shows up only through the exception thrown by getConnection below.
		sqlerror = "";

		// close previous connection
		Close();

		try {
			// The login timeout is in seconds and applies to DriverManager as a whole, not only to
			// this connection. An unreachable host therefore fails after about 10 seconds.
			DriverManager.setLoginTimeout(10);
			// The _uri argument is ignored and the static uri is used instead. Connect(host, ...)
			// or setConnection must have built it first, and Reconnect relies on the same field.
			// Without jdbcCompliantTruncation=false the driver switches the session to strict mode,
			// which refuses the quoted values the app sends, such as '' for an auto-increment id.
			conn = DriverManager.getConnection(uri + "&jdbcCompliantTruncation=false");
			return true;
		}
		catch (SQLException ex) {
			sqlerror = resolveError(ex.getMessage());
			return false;
		}
	}
	
	/**
	 * catches some common errors and then truncates the MySQL exceptions, until now only getMessage is implemented.
	 * 
	 * @param message the exception message
	 * @return a readable error message
	 */
	private static String resolveError(String message) {
		// The message must not be null, since contains is called on it. Network and login failures
		// are checked first and mapped to translated texts.
		if (message.contains("java.net.UnknownHostException"))
			return Language.get("error host not found");
		else if (message.contains("ENETUNREACH"))
			return Language.get("error connection");
		else if (message.contains("ETIMEDOUT"))
			return Language.get("error timeout");
		else if (message.contains("ECONNREFUSED"))
			return Language.get("error connection refused");
		else if (message.contains("Access denied for user"))
			return Language.get("error authentication");
		else {
			// Server errors are reduced to the text between "MESSAGE: " and the next newline. For
			// example, "...MESSAGE: Unknown database 'x'\n..." becomes "Unknown database 'x'".
			// Without both markers the whole message is returned.
			String[] splits = message.split("MESSAGE: ", 2);
			if (splits.length == 2) {
				splits = splits[1].split("\n", 2);
				if (splits.length == 2)
					return splits[0];
			}
		}
		return message;
	}

	
	/**
	 * This method opens the connection again using the last uri used. This can be used to
	 * reestablish a connection that has been dropped by wait_timeout etc.
	 * 
	 * @return true if success, otherwise false
	 * @throws SQLException 
	 */
	public static boolean Reconnect() throws SQLException {
		// Connect catches its own SQLException, so this returns false rather than throwing. A new
		// connection has no database selected, so the current one is selected again.
		return Connect(uri) && (database.length() == 0 || UseDatabase(database));
	}

	/**
	 * Prepares sql on the open connection and binds the values, group after group, to its ?
	 * placeholders in order. Each value is sent as a string, and null as NULL.
	 */
	private static PreparedStatement prepare(String sql, String[]... values) throws SQLException {
		PreparedStatement pst = conn.prepareStatement(sql);
		int p = 0;
		for (String[] group : values)
			for (String value : group)
				pst.setString(++p, value);
		return pst;
	}
	
	/**
	 * This method returns the SQLException Message of the last action that has failed. If everything was ok, it will return an empty string.
	 * @return error message
	 */
	public static String Error() {
		// Most methods clear this at entry, and nested calls such as ShowColumns inside Insert
		// clear it again. Read it right after the call whose outcome is needed.
		return sqlerror;
	}
	
	/**
	 * This method closes the current connection, if one is open.
	 *  
	 */
	public static void Close() {
		sqlerror = "";
		if (conn != null) {
			try {
				// Errors from close are ignored, and conn is nulled so the next call reconnects.
				conn.close();
			}
			catch (Exception ex) {
			}
			conn = null;
		}
	}


	/**
	 * This method adds an indes to the currently selected table on the column specified by the column parameter of the type specified by the type
	 * parameter.
	 * @param column the column where the index is added to
	 * @param type either PRIMARY, UNIQUE or INDEX is possible
	 * @return true if success, otherwise false
	 */
	public static boolean addIndex(String column, String type) {
		sqlerror = "";
		try {
			// no connection ...lets try
			if (conn == null || conn.isClosed()) {
				if (!Reconnect())
					return false;
			}
			Statement st = conn.createStatement();
			if (type.equalsIgnoreCase("PRIMARY"))
				st.executeUpdate("ALTER TABLE `" + table + "` ADD PRIMARY KEY (`" + column + "`)");
			else if (type.equalsIgnoreCase("UNIQUE"))
				st.executeUpdate("ALTER TABLE `" + table + "` ADD UNIQUE (`" + column + "`)");
			else
				st.executeUpdate("ALTER TABLE `" + table + "` ADD KEY (`" + column + "`)");
			if (type.equalsIgnoreCase("PRIMARY"))
				table_primary = column;
			return true;
		}
		catch (SQLException ex) {
			sqlerror = resolveError(ex.getMessage());
		}
		return false;
	}
	
	/**
	 * This method checks if a table exists in the currently selected database.
	 * @return number of matching tables, -1 on error
	 */
	public static int tableExists(String _table) {
		sqlerror = "";
		try {
			// no connection ...lets try
			if (conn == null || conn.isClosed()) {
				if (!Reconnect())
					return -1;
			}

			Statement st = conn.createStatement();
			// Single quotes are removed from the name, and LIKE treats _ and % as wildcards.
			// "user_log" also matches "userxlog", so the result is a count of matches, with 0 when
			// none match.
			String sql = "SHOW TABLES LIKE '" + _table.replace("'", "") + "'";
			ResultSet res = st.executeQuery(sql);
			// getRow after last() gives the index of the last row, which equals the number of rows
			// and is 0 for an empty result.
			res.last();
			return res.getRow();
		}
		catch (SQLException ex) {
			sqlerror = resolveError(ex.getMessage());
			return -1;
		}
	}
	
	/**
	 * this method queries the specified database with a user-defined SQL query
	 * @param sql this parameter is the SQL query to run
	 * @return null on error, otherwise an array of TableDataRows
	 */
	public static TableDataRow[] userQuery(String sql) {
		sqlerror = "";
		TableDataRow[] ret = null;
		try {
			// no connection ...lets try
			if (conn == null || conn.isClosed()) {
				if (!Reconnect())
					return null;
			}
			Statement st = conn.createStatement();
			// execute returns true only when the statement produced a result set.
			if (st.execute(sql)) {
				ResultSet res = st.getResultSet();
				ResultSetMetaData meta = res.getMetaData();
				// The table name of the first result column decides which table the rows belong
				// to. If exactly one table matches and the result holds all of its columns in
				// order, the static columns and table are switched to it, and ShowColumns also
				// overwrites last_data_query and table_primary. Otherwise the result's own
				// columns are used.
				String table_ = meta.getTableName(1);
				int i;
				int number_of_cols = meta.getColumnCount();
				boolean whole_table = table_.length() > 0 && tableExists(table_) == 1;
				if (whole_table) {
					columns = ShowColumns(table_);
					whole_table = columns != null && columns.length == number_of_cols;
					for (i = 0; whole_table && i < number_of_cols; i++)
						whole_table = columns[i].field.equalsIgnoreCase(meta.getColumnName(i + 1));
				}
				if (whole_table) {
					table = table_;
				} else {
					columns = new TableColumn[number_of_cols];
					for (i = 0; i < number_of_cols; i++) {
						columns[i] = new TableColumn(meta.getColumnName(i + 1), meta.getColumnTypeName(i + 1), "", "", "", "", "");
					}
				}
				res.last();
				int number_of_rows = res.getRow();
				res.beforeFirst();

				// A query returning no rows leaves ret null, unlike the other select methods,
				// which return an empty array.
				if (number_of_rows > 0) {
					ret = new TableDataRow[number_of_rows];
					for (i = 0; res.next(); i++) {
						ret[i] = new TableDataRow();
						ret[i].values = new String[columns.length];
						for (int c = 1; c <= columns.length; c++) {
							ret[i].values[c - 1] = res.getString(c);
						}
					}
				}
			}
			else {
				int updates = st.getUpdateCount();
				// For statements without a result set, ret stays null and the affected row count
				// is passed back through Error(). A non-empty Error() after userQuery is therefore
				// not always a failure.
				sqlerror = updates + " " + Language.get("rows updated");
			}
		}
		catch (SQLException ex) {
			sqlerror = resolveError(ex.getMessage());
			ret = null;
		}
		return ret;
	}
}
