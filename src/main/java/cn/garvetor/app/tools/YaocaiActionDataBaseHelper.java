/*
 * Keeps two SQLite tables in the "yaocaidetail" database. The first holds one row per item id with
 * a rating and a remark. The second holds cause rows keyed by their own uuid, each carrying the id
 * of its parent record in _id, so one record can own many causes. Each method opens the database,
 * runs one query or write, and copies values between cursors or ContentValues and the entity
 * fields. Readers fetch columns by position, so their indexes depend on the column order in
 * onCreate.
 */
package cn.garvetor.app.tools;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.garvetor.app.compoment.ActionTestEntity;
import cn.garvetor.app.compoment.WarnCauseEntity;

import java.util.ArrayList;
import java.util.HashMap;

public class YaocaiActionDataBaseHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "yaocaidetail";// 数据库名称
	private static final String TB_NAME = "yaocai_action";// 表名
	private static final String COLUMNS_ID = "_id";
	private static final String COLUMNS_SEEK = "_seek";
	private static final String COLUMNS_REMARK = "_remark";

	/**
	 * Raising this runs onUpgrade, which only repeats the CREATE TABLE IF NOT EXISTS statements,
	 * so existing tables keep their rows and their old columns.
	 */
	private static final int VERSION = 4;// 数据库版本
	private static final String TB_NAME_ACTION = "action_cause";// 表名
	private static final String COLUMNS_UUID = "_uuid";
	private static final String COLUMNS_DOWHAT = "_dowhat";
	private static final String COLUMNS_HOWDO = "_howdo";
	private static final String COLUMNS_STARTTIME = "_starttime";
	private static final String COLUMNS_ENDTIME = "_endtime";
	private static final String COLUMNS_ISWARN = "_iswarn";
	private static final String COLUMNS_REPEAT = "_repeat";

	public YaocaiActionDataBaseHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// _id is the primary key here, so this table holds at most one row per item.
		String sql = "CREATE TABLE IF NOT EXISTS " + TB_NAME + " (" + COLUMNS_ID + " VARCHAR PRIMARY KEY,"
				+ COLUMNS_SEEK + " FLOAT," + COLUMNS_REMARK + " TEXT)";
		// This column order fixes the indexes 0 to 7 used by the readers below; _uuid is the key
		// and _id may repeat across causes of the same record.
		String sql1 = "CREATE TABLE IF NOT EXISTS " + TB_NAME_ACTION + " (" + COLUMNS_ID + " VARCHAR,"
				+ COLUMNS_UUID + " VARCHAR PRIMARY KEY," + COLUMNS_DOWHAT + " TEXT," + COLUMNS_HOWDO + " TEXT,"
				+ COLUMNS_STARTTIME + " LONG," + COLUMNS_ENDTIME + " LONG," + COLUMNS_ISWARN + " BOOLEAN,"
				+ COLUMNS_REPEAT + " INT)";
		db.execSQL(sql);
		db.execSQL(sql1);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (newVersion > oldVersion) {
			onCreate(db);
		}
	}

	/**
	 * 查询本地数据该药材最新一次检测结果,若本地没记录,则返回空的实体
	 * 
	 * @param yaocaiId
	 *            药材的id
	 * @return ActionTestEntity
	 */
	public ActionTestEntity getEntityById(String yaocaiId) {
		// With no matching row the fresh entity comes back with its fields unset; the key allows
		// at most one row, so the loop runs once at most.
		ActionTestEntity entity = new ActionTestEntity();
		SQLiteDatabase db = this.getReadableDatabase();
		String where = COLUMNS_ID + "=?";
		String[] whereValue = { yaocaiId };
		Cursor cursor = db.query(TB_NAME, null, where, whereValue, null, null, null);
		while (cursor.moveToNext()) {
			entity.id = cursor.getString(0);
			// A rating written as the text "4" is stored as a number by the FLOAT column and comes
			// back as "4.0".
			entity.rating = String.valueOf(cursor.getFloat(1));
			entity.remarks = cursor.getString(2);
		}
		cursor.close();
		db.close();
		return entity;
	}

	/**
	 * 更新action数据
	 * 
	 * @param entity
	 * @return
	 */
	public int updateAction(ActionTestEntity entity) {
		SQLiteDatabase db = this.getWritableDatabase();
		String where = COLUMNS_ID + "=?";
		String[] whereValue = { entity.id };

		ContentValues cv = new ContentValues();

		cv.put(COLUMNS_SEEK, entity.rating);
		cv.put(COLUMNS_REMARK, entity.remarks);
		// Returns the number of rows changed, which is 0 when no row has this id; no row is
		// inserted in that case.
		int row = db.update(TB_NAME, cv, where, whereValue);
		db.close();
		return row;
	}

	/**
	 * 插入Action一条数据
	 * 
	 * @param entity
	 *            ActionTestEntity
	 */
	public void insertAction(ActionTestEntity entity) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(COLUMNS_ID, entity.id);
		cv.put(COLUMNS_SEEK, entity.rating);
		cv.put(COLUMNS_REMARK, entity.remarks);
		// SQLiteDatabase.insert returns -1 instead of throwing when the id already exists, and
		// that result is not passed on.
		db.insert(TB_NAME, null, cv);
		db.close();
	}

	/**
	 * 插入因果数据
	 * 
	 * @param actionId
	 * @param entity
	 */
	public void insertCauseData(String actionId, WarnCauseEntity entity) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(COLUMNS_ID, actionId);
		cv.put(COLUMNS_UUID, entity.id);
		cv.put(COLUMNS_DOWHAT, entity.title);
		cv.put(COLUMNS_HOWDO, entity.memorandum);
		cv.put(COLUMNS_STARTTIME, entity.startTime);
		cv.put(COLUMNS_ENDTIME, entity.endTime);
		// Boolean.parseBoolean is true only for "true" in any letter case, so null or any other
		// text is stored as 0.
		cv.put(COLUMNS_ISWARN, Boolean.parseBoolean(entity.isNeedWarn) ? 1 : 0);
		cv.put(COLUMNS_REPEAT, entity.repeatTag);
		db.insert(TB_NAME_ACTION, null, cv);
		db.close();
	}

	/**
	 * 更新因果数据
	 * 
	 * @param entity
	 * @return
	 */
	public int updateCauseData(WarnCauseEntity entity) {
		SQLiteDatabase db = this.getWritableDatabase();
		String where = COLUMNS_UUID + "=?";
		String[] whereValue = { entity.id };

		ContentValues cv = new ContentValues();
		// The uuid written equals the one matched, so the key stays the same; _id is not among the
		// values, so the cause keeps its parent record.
		cv.put(COLUMNS_UUID, entity.id);
		cv.put(COLUMNS_DOWHAT, entity.title);
		cv.put(COLUMNS_HOWDO, entity.memorandum);
		cv.put(COLUMNS_STARTTIME, entity.startTime);
		cv.put(COLUMNS_ENDTIME, entity.endTime);
		cv.put(COLUMNS_ISWARN, Boolean.parseBoolean(entity.isNeedWarn) ? 1 : 0);
		cv.put(COLUMNS_REPEAT, entity.repeatTag);
		int row = db.update(TB_NAME_ACTION, cv, where, whereValue);
		db.close();
		return row;
	}

	/**
	 * 查询该因果数据
	 * 
	 * @param warnCauseId
	 * @return WarnCauseEntity
	 */
	public WarnCauseEntity getWarnCause(String warnCauseId) {
		WarnCauseEntity entity = new WarnCauseEntity();
		SQLiteDatabase db = this.getReadableDatabase();
		String where = COLUMNS_UUID + "=?";
		String[] whereValue = { warnCauseId };
		Cursor cursor = db.query(TB_NAME_ACTION, null, where, whereValue, null, null, null);
		while (cursor.moveToNext()) {
			// Reading starts at index 1, so gid is left unset here, unlike in the two list
			// readers.
			entity.id = cursor.getString(1);
			entity.title = cursor.getString(2);
			entity.memorandum = cursor.getString(3);
			entity.startTime = String.valueOf(cursor.getLong(4));
			entity.endTime = String.valueOf(cursor.getLong(5));
			// The stored flag 1 or 0 becomes "true" or "false".
			entity.isNeedWarn = String.valueOf(cursor.getInt(6) == 1);
			entity.repeatTag = String.valueOf(cursor.getInt(7));
		}
		cursor.close();
		db.close();
		return entity;
	}

	/**
	 * 查询该Action的所有因果数据
	 * 
	 * @param actionRecordId
	 * @return HashMap<String, WarnCauseEntity>
	 */
	public HashMap<String, WarnCauseEntity> getWarnCauses(String actionRecordId) {
		HashMap<String, WarnCauseEntity> datas = new HashMap<String, WarnCauseEntity>();
		SQLiteDatabase db = this.getReadableDatabase();
		String where = COLUMNS_ID + "=?";
		String[] whereValue = { actionRecordId };
		Cursor cursor = db.query(TB_NAME_ACTION, null, where, whereValue, null, null, null);
		while (cursor.moveToNext()) {
			WarnCauseEntity entity = new WarnCauseEntity();
			entity.gid = cursor.getString(0);
			entity.id = cursor.getString(1);
			entity.title = cursor.getString(2);
			entity.memorandum = cursor.getString(3);
			entity.startTime = String.valueOf(cursor.getLong(4));
			entity.endTime = String.valueOf(cursor.getLong(5));
			entity.isNeedWarn = String.valueOf(cursor.getInt(6) == 1);
			entity.repeatTag = String.valueOf(cursor.getInt(7));
			datas.put(entity.id, entity);
		}
		cursor.close();
		db.close();
		return datas;
	}

	/**
	 * 获取所有日记记录的action id
	 * 
	 * @return ArrayList<String>
	 */
	public ArrayList<String> getActionRecordIds() {
		ArrayList<String> ids = new ArrayList<String>();
		SQLiteDatabase db = this.getReadableDatabase();
		String[] columns = { COLUMNS_ID };// 包含此列，则返回
		String groupBy = COLUMNS_ID;// 按此列分组
		String having = "count(*) > 0";
		// Grouping by _id gives one row per parent record. Every group has at least one row, so
		// the HAVING clause keeps all of them and the result is the distinct parent ids.
		Cursor cursor = db.query(TB_NAME_ACTION, columns, null, null, groupBy, having, null);
		while (cursor.moveToNext()) {
			ids.add(cursor.getString(0));
		}
		cursor.close();
		db.close();
		return ids;
	}

	/**
	 * 获取应急日记表数据
	 * 
	 * @return ArrayList<WarnCauseEntity>
	 */
	public ArrayList<WarnCauseEntity> getDiaryList() {
		ArrayList<WarnCauseEntity> list = new ArrayList<WarnCauseEntity>();
		SQLiteDatabase db = this.getReadableDatabase();
		String orderBy = COLUMNS_ID;// 按此列排序
		// Ordering by parent id puts the causes of each record next to each other; no order is set
		// within a record.
		Cursor cursor = db.query(TB_NAME_ACTION, null, null, null, null, null, orderBy);
		while (cursor.moveToNext()) {
			WarnCauseEntity entity = new WarnCauseEntity();
			entity.gid = cursor.getString(0);
			entity.id = cursor.getString(1);
			entity.title = cursor.getString(2);
			entity.memorandum = cursor.getString(3);
			entity.startTime = String.valueOf(cursor.getLong(4));
			entity.endTime = String.valueOf(cursor.getLong(5));
			entity.isNeedWarn = String.valueOf(cursor.getInt(6) == 1);
			entity.repeatTag = String.valueOf(cursor.getInt(7));
			list.add(entity);
		}
		cursor.close();
		db.close();

		return list;
	}

	/**
	 * 根据主键id删除因果
	 * @param uuid
	 */
	public void deleteCauseData(String uuid) {
SQLiteDatabase db=this.getWritableDatabase();
		
		String whereClause=COLUMNS_UUID+"=?";
		// Concatenating with an empty string turns a null uuid into the text "null", so a null
		// argument matches only a row whose key is that text.
		String[] whereArgs={uuid+""};
		db.delete(TB_NAME_ACTION, whereClause, whereArgs);
	}
}
