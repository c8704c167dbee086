/*
 * Defines the numeric data types and the column names shared by the database code. Column names
 * sit in package-private interfaces grouped by table, and three empty public classes each
 * implement one of them together with BaseColumns, adding the standard _id name. DatabaseHelper
 * builds its CREATE and ALTER statements from these names, so renaming a constant changes the
 * schema that new and upgraded files get.
 */
package net.melvono.wzdworks.magicday.database;

import android.provider.BaseColumns;

public class DatabaseContract {
	/**
	 * Type codes are all distinct but not in declaration order, since SYMPTOM is 4 and HOSPITAL is
	 * 5; a new type needs a number from 7 up to avoid reusing one.
	 */
	public static final int DATA_TYPE_LOVE = 0;
	public static final int DATA_TYPE_DRUG = 1;
	public static final int DATA_TYPE_MEMO = 2;
	public static final int DATA_TYPE_WEIGHT = 3;
	public static final int DATA_TYPE_HOSPITAL = 5;
	public static final int DATA_TYPE_SYMPTOM = 4;
	public static final int DATA_TYPE_WEIGHT_POUND = 6;

	interface MagicdayColumns {
		public static final String KEY_MAGICDAY_TYPE = "magicday_type";
		public static final String KEY_MAGICDAY_DATE = "magicday_date";
		public static final String KEY_MAGICDAY_COMMENT = "magicday_comment";
		public static final String KEY_MAGICDAY_INSERT_ID = "magicday_insert_id";
		public static final String KEY_MAGICDAY_DELETE_TAG = "magicday_delete_tag";
	}
	
	/** Magic Day History DB */
	interface MagicdayHistoryColumns {
		/**
		 * DatabaseHelper.onUpgrade adds the end_* columns to files of version 6 or lower, and
		 * insert id and delete tag to those of version 7 or lower.
		 */
		public static final String KEY_HISTORY_YEAR = "history_year";
		public static final String KEY_HISTORY_MONTH = "history_month";
		public static final String KEY_HISTORY_DATE = "history_date";
		public static final String KEY_HISTORY_END_YEAR = "history_end_year";
		public static final String KEY_HISTORY_END_MONTH = "history_end_month";
		public static final String KEY_HISTORY_END_DATE = "history_end_date";
		public static final String KEY_HISTORY_INSERT_ID = "history_insert_id";
		public static final String KEY_HISTORY_DELETE_TAG = "history_delete_tag";
	}
	
	/** Contraceptive DB */
	interface ContraceptiveColumns {
		public static final String KEY_CONTRACEPTIVE_ON = "contraceptive_on";
		public static final String KEY_SAVE_TIME = "save_time";
		public static final String KEY_ALARM_ON = "alarm_on";
		public static final String KEY_ALARM_TIME = "alarm_time";
		public static final String KEY_START_DATE = "start_date";
		public static final String KEY_END_DATE = "end_date";
		public static final String KEY_DRUG_COUNT = "drug_count";
		public static final String KEY_DRUG_CHECK = "drug_check";
		public static final String KEY_OUT_PERIOD_ON = "out_period_on";
		public static final String KEY_OUT_PERIOD_TERM = "out_period_term";
		public static final String KEY_PLACEBO_COUNT = "placebo_count";
		public static final String KEY_ALARM_TEXT_TYPE = "alarm_text_type";
		public static final String KEY_ALARM_TEXT_INPUT = "alarm_text_input";
		public static final String KEY_START_MONTH = "start_month";
		public static final String KEY_END_MONTH = "end_month";
		public static final String KEY_FULL_ATE = "full_ate";
		public static final String KEY_START_OUT_PERIOD = "start_out_period";
		public static final String KEY_END_OUT_PERIOD = "end_out_period";
		public static final String KEY_INSERT_ID = "insert_id";
		public static final String KEY_DELETE_TAG = "delete_tag";
	}
	
	/**
	 * The body is empty: the class only gathers the table's column names and BaseColumns._ID under
	 * one public type that code elsewhere can reference.
	 */
	public static class MagicdayTable implements MagicdayColumns, BaseColumns {
		
	}
	
	public static class MagicdayHistoryTable implements MagicdayHistoryColumns, BaseColumns {
		
	}
	
	public static class ContraceptiveTable implements ContraceptiveColumns, BaseColumns {
		
	}
}
