/*
 * Writes a backup of the app's SQLite database and its main settings as XML-like text in a file on
 * external storage. The constructor opens the output file, choosing the auto or manual name, and
 * hands its stream to an inner Exporter. exportData then drives Exporter in a fixed order: root
 * element, settings, backup time, one table element per schema entry with a row per record, and
 * finally the closing root tag. Exporter only appends tag strings to the stream, so callers must
 * keep that order for the output to nest properly. The stream is closed at the end of exportData,
 * so an instance writes one file.
 */
package net.melvono.wzdworks.magicday;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.Time;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class DatabaseAssistant {
	/**
	 * Both paths sit at the root of external storage; the second one is used when isAutoBackup is
	 * true.
	 */
	public static final String EXPORT_FILE_NAME = Environment.getExternalStorageDirectory() + "/export_magicday.xml";
	public static final String EXPORT_AUTO_FILE_NAME = Environment.getExternalStorageDirectory() + "/auto_export_magicday.xml";
	
	private Context _context;
	private SQLiteDatabase _db;
	private Exporter _exporter;
	
	private boolean _isAutoBackup;
	
	public DatabaseAssistant(Context context, SQLiteDatabase db, boolean isAutoBackup) {
		_context = context;
		_db = db;
		_isAutoBackup = isAutoBackup;
		
		// Opening the stream truncates any existing file at that path; if opening fails, _exporter
		// stays null and exportData returns without writing.
		try {
			File myFile = new File(_isAutoBackup ? EXPORT_AUTO_FILE_NAME : EXPORT_FILE_NAME);
			FileOutputStream fOut = new FileOutputStream(myFile);
			BufferedOutputStream bos = new BufferedOutputStream(fOut);
			_exporter = new Exporter(bos);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void exportData() {
		if (_exporter == null)
			return;
		try {
			_exporter.startDbExport(_db.getPath());
			_exporter.insertSettingValues();
			_exporter.insertBackupTime();
			
			// sqlite_master lists the schema entries; the name of each row is exported as a table,
			// except android_metadata and sqlite_sequence.
			String sql = "SELECT * FROM sqlite_master";
			Cursor cur = _db.rawQuery(sql, new String[0]);
			
			try {
				for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
					String tableName = cur.getString(cur.getColumnIndex("name"));
				
					if (tableName.equals("android_metadata") ||
						tableName.equals("sqlite_sequence"))
						continue;
				
					exportTable(tableName);
				}
			
			} finally {
				if (cur != null)
					cur.close();
			}
			
			// The root element is closed only after all tables are written; the finally block
			// below also closes the stream when an IOException cuts the export short.
			_exporter.endDbExport();
			_exporter.close();
			
			Toast.makeText(_context, _context.getResources().getString(R.string.backup_completed2), Toast.LENGTH_SHORT).show();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				_exporter.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void exportTable(String tableName) throws IOException {
		_exporter.startTable(tableName);
		
		// Every column value is read with getString, so numbers come out in their text form.
		String sql = "select * from " + tableName;
		Cursor cur = _db.rawQuery(sql, new String[0]);
		
		int numCols = cur.getColumnCount();
		for (int idx = 0; idx < numCols; idx++) {
		}
		
		try {
			// Each record becomes a row element holding one col element per column, with the
			// column name as its attribute and the value as its content.
			for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
				_exporter.startRow();
				
				for (int idx = 0; idx < numCols; idx++) {
					String name = cur.getColumnName(idx);
					String val = cur.getString(idx);
					_exporter.addColumn(name, val);
				}
				
				_exporter.endRow();
			}
		} finally {
			cur.close();
		}
		_exporter.endTable();
	}
	
	class Exporter {
		/**
		 * Tag fragments; CLOSING_WITH_TICK ends the quoted name attribute of the col, table and
		 * root elements.
		 */
		private static final String END_COL = "</col>",
		START_COL = "<col name='", CLOSING_WITH_TICK = "'>";
		
		private static final String END_DB = "</export-database>",
		START_DB = "<export-database name='";
		
		private static final String END_ROW = "</row>",
		START_ROW = "<row>";
		
		private static final String START_TABLE = "<table name='",
		END_TABLE = "</table>";
		
		private BufferedOutputStream _bos;
		
		public Exporter() throws FileNotFoundException {
			this(
				new BufferedOutputStream(_context.openFileOutput(_isAutoBackup ? EXPORT_AUTO_FILE_NAME : EXPORT_FILE_NAME, Context.MODE_WORLD_READABLE))
			);
		}
		
		public Exporter(BufferedOutputStream bos) {
			_bos = bos;
		}
		
		public void close() throws IOException {
			if (_bos != null)
				_bos.close();
		}
		
		/**
		 * Opens the root element, named by the database file path; all strings are written as
		 * bytes in the platform default charset.
		 */
		public void startDbExport(String dbName) throws IOException {
			Time now = new Time();
			now.setToNow();
			
			String str = START_DB + dbName + CLOSING_WITH_TICK;
			_bos.write(str.getBytes());
		}
		
		/**
		 * Reads the same preferences file that Calculator writes pSelectedCycle to; missing keys
		 * fall back to today's year, zero-based month and day, a cycle of 28 and a period of 2.
		 */
		public void insertSettingValues() throws IOException {
			SharedPreferences prefs = _context.getSharedPreferences("magicdayPreferences", Context.MODE_PRIVATE);
			
			Time now = new Time();
			now.setToNow();
			String str = 
				"<settings " +
				"prefs_year='" + prefs.getInt("pSelectedYear", now.year) + "" +
				"' prefs_month='" + prefs.getInt("pSelectedMonth", now.month) +
				"' prefs_date='" + prefs.getInt("pSelectedDate", now.monthDay) +
				"' prefs_cycle='" + prefs.getInt("pSelectedCycle", 28) +
				"' prefs_period='" + prefs.getInt("pSelectedPeriod", 2) +
				"' />";
			_bos.write(str.getBytes());
		}
		
		public void insertBackupTime() throws IOException {
			Time now = new Time();
			now.setToNow();
			// Records the moment of the export as epoch milliseconds.
			String str = "<info time='" + now.toMillis(true) + "' />";
			_bos.write(str.getBytes());
		}
		
		public void endDbExport() throws IOException {
			_bos.write(END_DB.getBytes());
		}
		
		public void startTable(String tableName) throws IOException {
			String str = START_TABLE + tableName + CLOSING_WITH_TICK;
			_bos.write(str.getBytes());
		}
		
		public void endTable() throws IOException {
			_bos.write(END_TABLE.getBytes());
		}
		
		public void startRow() throws IOException {
			_bos.write(START_ROW.getBytes());
		}
		
		public void endRow() throws IOException {
			_bos.write(END_ROW.getBytes());
		}
		
		public void addColumn(String name, String val) throws IOException {
			// Values are HTML-escaped, so a<b becomes a&lt;b, and a null column value becomes
			// empty content.
			String str = START_COL + name + CLOSING_WITH_TICK + (val == null ? "" : TextUtils.htmlEncode(val)) + END_COL;
			_bos.write(str.getBytes());
		}
	}
	
	class Importer {
	
	}
}
