/*
 * Keeps the app's local data in a SQLite file through SQLiteOpenHelper. It holds saved login
 * fields, the current user's profile, cached profiles of other users, blog notifications with a
 * read flag, recent search strings and community notifications. Rows are turned into model objects
 * (UserInfo, OtherUserInfo, PetDetail wrapping a BlogItem, CommunityMessageInfo) on read and into
 * ContentValues on write. Methods that take an SQLiteDatabase leave opening and closing to the
 * caller. The rest open the database through getWritableDatabase, and some of them also close it.
 * onCreate builds every table at version 4, and onUpgrade brings versions 1 to 3 up to that
 * schema.
 */
package ideal.pet.api;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import ideal.pet.community.model.CommunityMessageInfo;
import ideal.pet.model2.BlogItem;
import ideal.pet.model2.Contact;
import ideal.pet.model2.OtherUserInfo;
import ideal.pet.model2.PetDetail;
import ideal.pet.model2.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库的操作
 * 
 */
public class PetInfoDbHelper extends SQLiteOpenHelper {

	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade with the stored and new versions;
	 * onUpgrade only acts on the exact pairs it lists.
	 */
	private static final int DATABASE_VERSION = 4;

	private static final String DATABASE_NAME = "PetInfo.db";

	private static final String TABLE_ACCOUNT = "account_info";

	/**
	 * These four public names all get the same seven-column profile layout from
	 * createUserInfoTable.
	 */
	public static final String CURRENT_USER_TABLE="current_userinfo";
	public static final String TEMP_USER_TABLE="temp_userinfo";
	public static final String CONCERN_USER_TABLE="concern_userinfo";
	public static final String FAN_USERER_TABLE="fan_userinfo";
	
	private static final String TABLE_OTHERUSER_INFO = "other_userinfo";
	
	private static final String TABLE_NOTI_BLOG = "noti_blog";

	/**
	 * Holds distinct search strings; see createHistorySearchTable for the uniqueness rule.
	 */
	private static final String TABLE_HISTROY_SEARCH = "history_search";
	
	private static final String COMMUNITY_NOTI = "community_noti";
	
	/**
	 * Nothing is opened here; SQLiteOpenHelper creates or opens the file on the first
	 * getWritableDatabase or getReadableDatabase call.
	 */
	public PetInfoDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Runs only when the database file does not exist yet, so it builds the full version 4 schema
	 * in one pass.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		createAllTables(db);
	}
	
	/**
	 * Builds a profile table with an AUTOINCREMENT _id and seven TEXT columns; it is reused for
	 * the current, concern, fan and temp user tables.
	 */
	private void createUserInfoTable(SQLiteDatabase db, String table_name) {
		final String CREATE_USER_TABLE = 
			"CREATE TABLE " + table_name
					+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "userid TEXT,"
					+ "name TEXT,"
					+ "phone TEXT,"
					+ "avatar TEXT,"
					+ "avatarsmall TEXT,"
					+ "registertime TEXT,"
					+ "type TEXT);";
		db.execSQL(CREATE_USER_TABLE);
	}

	/**
	 * Each CREATE TABLE here has no IF NOT EXISTS, so running this against an existing table
	 * throws; in the code shown it is reached only from onCreate.
	 */
	private void createAllTables(SQLiteDatabase db) {
		createAccountInfoTable(db);
		createUserInfoTable(db, CURRENT_USER_TABLE);
		createUserInfoTable(db, CONCERN_USER_TABLE);
		createUserInfoTable(db, FAN_USERER_TABLE);
		createUserInfoTable(db, TEMP_USER_TABLE);
		createNotiBlogTable(db, TABLE_NOTI_BLOG);
		createHistorySearchTable(db);
		createCommunityNotiTable(db);
		createOtherUserInfoTable(db, TABLE_OTHERUSER_INFO);
	}
	
	/**
	 * Counts are kept as TEXT except rank_points, which is an INTEGER. This table is also created
	 * by onUpgrade for installs coming from versions 1 to 3.
	 */
	private void createOtherUserInfoTable(SQLiteDatabase db, String table_name)
	{
		final String CREATE_OTHERUSER_TABLE = "CREATE TABLE " + table_name
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "userid TEXT,"
				+ "name TEXT,"
				+ "avatarsmall TEXT,"
				+ "rank_points INTEGER,"
				+ "related_num TEXT,"
				+ "friend_num TEXT,"
				+ "is_concern TEXT,"
				+ "background TEXT);";
		db.execSQL(CREATE_OTHERUSER_TABLE);
	}
	/**
	 * The status column serves as the read flag: the unread queries look for -1, and
	 * markCommunityNotiRead writes 1. Which value a new row starts with depends on the
	 * ContentValues the caller passes to insertCommunityNoti.
	 */
	private void createCommunityNotiTable(SQLiteDatabase db)
	{
		final String CREATE_COMMUNITY_TABLE = "create table "
				+ COMMUNITY_NOTI
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "cmd_type integer,"
				+ "f_name text,"
				+ "f_avatar text,"
				+ "f_info text,"
				+ "f_time text,"
				+ "reply_id text,"
				+ "community_id text,"
				+ "community_picurl text,"
				+ "community_picnum integer,"
				+ "status integer,"
				+ "msg_tip text,"
				+ "to_info text,"
				+ "community_user_id text ,"
				+ "answer_id text,"
				+ "answer_user_id text,"
				+ "answer_name text ,"
				+ "answer_avatarsmall text ,"
				+ "answer_info text ,"
				+ "answer_is_useful text ,"
				+ "answer_is_doctor text ,"
				+ "answer_comment_num text ,"
				+ "answer_time text )";
		db.execSQL(CREATE_COMMUNITY_TABLE);
	}
	
	/**
	 * isread defaults to 0, so every inserted row counts as unread until it is marked. Counters
	 * such as likenum and picnum are stored as TEXT and parsed back with Integer.valueOf on read.
	 */
	private void createNotiBlogTable(SQLiteDatabase db,String table_name) {
		final String CREATE_NOTI_TABLE = "CREATE TABLE " + table_name
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "cmdtype TEXT,"
				+ "subtype TEXT,"
				+ "fromid TEXT,"
				+ "fromnick TEXT,"
				+ "fromavatar TEXT,"
				+ "commentstr TEXT,"
				+ "fromtime TEXT,"
				+ "blogid TEXT,"
				+ "userid TEXT,"
				+ "name TEXT,"
				+ "avatarsmall TEXT,"
				+ "content TEXT,"
				+ "picurl TEXT,"
				+ "picnum TEXT,"
				+ "likenum TEXT,"
				+ "commentnum TEXT,"
				+ "time TEXT,"
				+ "type vchar(20),"
				+ "isread TINYINT( 1 ) NOT NULL default 0)";
		db.execSQL(CREATE_NOTI_TABLE);
	}

	/**
	 * Holds at most one row in practice, because saveAccountInfo deletes existing rows before
	 * inserting.
	 */
	private void createAccountInfoTable(SQLiteDatabase db) {
		final String CREATE_ACCOUNT_TABLE = "CREATE TABLE " + TABLE_ACCOUNT
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "username TEXT,"
				+ "password TEXT);";
		db.execSQL(CREATE_ACCOUNT_TABLE);
	}
	
	private void createHistorySearchTable(SQLiteDatabase db) {

		// UNIQUE(content) makes a second insert of the same string fail. SQLiteDatabase.insert
		// then returns -1, so the older row keeps its original _id.
		final String CREATE_CONTENT_ID_TABLE = "create table "
				+ TABLE_HISTROY_SEARCH
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "content text,UNIQUE (content))";
		db.execSQL(CREATE_CONTENT_ID_TABLE);
	}

	/**
	 * sqlite_sequence stores the last AUTOINCREMENT value for each table, and setting it to 0
	 * restarts numbering. Callers run this only after a delete has removed at least one row.
	 */
	private void resetSequence(String tableName, SQLiteDatabase db) {
		final String sql = "update sqlite_sequence set seq=0 where name=?";
		db.execSQL(sql, new Object[]{tableName});
	}

	/**
	 * Reads only the first row, which matches saveCurrentUser keeping a single row, and returns
	 * null when the table is empty. The columns map to setters as follows: userid to setPlaceName,
	 * name to setAddress, phone to setCity, avatar to setPhone, avatarsmall to setWebsite,
	 * registertime to setHours and type to setPhoto.
	 */
	public UserInfo getCurrentUser(SQLiteDatabase db)
	{
		UserInfo user=null;
		Cursor cursor=db.query(CURRENT_USER_TABLE, null, null, null, null, null, null);
		if(cursor.getCount()>0)
		{
			if(cursor.moveToFirst())
			{
				user=new UserInfo();
				user.setPlaceName(cursor.getString(cursor
						.getColumnIndex("userid")));
				user.setAddress(cursor.getString(cursor
						.getColumnIndex("name")));
				user.setCity(cursor.getString(cursor
						.getColumnIndex("phone")));
				user.setPhone(cursor.getString(cursor
						.getColumnIndex("avatar")));
				user.setWebsite(cursor.getString(cursor
						.getColumnIndex("avatarsmall")));
				user.setHours(cursor
						.getString(cursor
								.getColumnIndex("registertime")));
				user.setPhoto(cursor
						.getString(cursor
								.getColumnIndex("type")));
				cursor.close();
			}
		}
		return user;
	}
	
	/**
	 * Looks up one profile by exact userid in the table the caller names and returns null when
	 * nothing matches. If several rows share the id, only the first one returned is read.
	 */
	public OtherUserInfo getOtherUser(String table,SQLiteDatabase db,String userid)
	{
		OtherUserInfo temp = new OtherUserInfo();
		String selection = "userid=?" ;
		Cursor cursor = db.query(table, null, selection, 
				new String[]{userid} , null, null, null);
		if (cursor.moveToFirst()) {
			temp.userId = cursor.getString(cursor
					.getColumnIndex("userid"));
			temp.fanCount = cursor.getString(cursor
					.getColumnIndex("friend_num"));
			temp.relatedNum = cursor.getString(cursor
					.getColumnIndex("related_num"));
			temp.isConcern = cursor.getString(cursor
					.getColumnIndex("is_concern"));
			temp.bgImage = cursor.getString(cursor
					.getColumnIndex("background"));
			temp.rankPoints = cursor.getInt(cursor
					.getColumnIndex("rank_points"));
					
			cursor.close();
		} else {
			return null;
		}
		return temp;
	}
	
	/**
	 * 获取最近的10条搜索记录
	 * @return
	 */
	public List<String> getHistorySearch() {
		// Rows come out newest first by _id with LIMIT 10. If a SQLException occurs, whatever was
		// added before it is returned.
		List<String> list = new ArrayList<String>();
		try {
			SQLiteDatabase db = getWritableDatabase();
			Cursor cursor = db.rawQuery("select  * from "
					+ TABLE_HISTROY_SEARCH + " order by _id DESC limit 10", null);
			while (cursor.moveToNext()) {
				list.add(cursor.getString(cursor
						.getColumnIndex("content")));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Returns only unread rows (isread 0), newest first. The row _id goes into setAge so callers
	 * can pass it back to markNotiBlogReadById or deleteNotiBlogById.
	 */
	public List<PetDetail> getNotiBlogs(String tableName, SQLiteDatabase db) {

		String selection = "isread=?" ;
		Cursor cursor = db.query(tableName, null, selection, 
				new String[]{"0"}, null, null, "_id desc");
		List<PetDetail> datas = new ArrayList<PetDetail>();
		while (cursor.moveToNext()) {
			PetDetail item = new PetDetail();
			BlogItem blog = new BlogItem();
			item.setAge(cursor.getInt(cursor.getColumnIndex("_id")));
			// cmdtype and subtype are stored as text and parsed here. Integer.valueOf throws
			// NumberFormatException for null or non-numeric text, which would abort the whole
			// read.
			item.setLevel(Integer.valueOf(cursor.getString(cursor.getColumnIndex("cmdtype"))));
			item.setRank(Integer.valueOf(cursor.getString(cursor.getColumnIndex("subtype"))));
			item.setBreed(cursor.getString(cursor.getColumnIndex("fromid")));
			item.setColor(cursor.getString(cursor.getColumnIndex("fromnick")));
			item.setNotes(cursor.getString(cursor.getColumnIndex("commentstr")));
			item.setSize(cursor.getString(cursor.getColumnIndex("fromavatar")));
			item.setStatus(cursor.getString(cursor.getColumnIndex("fromtime")));
			
			blog.blogId = cursor.getString(cursor.getColumnIndex("blogid"));
			blog.userId = cursor.getString(cursor.getColumnIndex("userid"));
			blog.nickname = cursor.getString(cursor.getColumnIndex("name"));
			blog.avatar = cursor.getString(cursor.getColumnIndex("avatarsmall"));
			blog.content = cursor.getString(cursor.getColumnIndex("content"));
			
			blog.likeCount = Integer.valueOf(cursor.getString(cursor.getColumnIndex("likenum")));
			blog.commentCount = Integer.valueOf(cursor.getString(cursor.getColumnIndex("commentnum")));
			
			blog.picPath = cursor.getString(cursor.getColumnIndex("picurl"));
			blog.picNum = Integer.valueOf(cursor.getString(cursor.getColumnIndex("picnum")));
			blog.time = cursor.getString(cursor.getColumnIndex("time"));
			blog.type = cursor.getString(cursor.getColumnIndex("type"));
			
			item.setOwner(blog);
			datas.add(item);
		}
		cursor.close();
		return datas;
	}

	/**
	 * Negative arguments return null instead of a list. The LIMIT string is "offset,count", so
	 * pageIndex is a row offset, not a page number. For example, pageIndex 20 and pageSize 10 give
	 * "20,10", which returns rows 21 to 30 newest first.
	 */
	public List<PetDetail> getNotiBlogPage(String tableName, SQLiteDatabase db, int pageIndex,
			int pageSize) {
		List<PetDetail> datas = null;
		if (pageIndex < 0 || pageSize < 0) {
			return datas;
		}
		String limit = null;
		// Only the pair 0,0 skips LIMIT and returns every row, read or unread. A zero pageSize
		// with a nonzero offset gives "n,0", which returns no rows.
		if (pageIndex != 0 || pageSize != 0) {
			limit = pageIndex + "," + pageSize;
		}
		Cursor cursor = db.query(tableName, null, null, null,null, null, "_id desc",limit);
		datas = new ArrayList<PetDetail>();
		while (cursor.moveToNext()) {
			PetDetail item = new PetDetail();
			BlogItem blog = new BlogItem();
			item.setAge(cursor.getInt(cursor.getColumnIndex("_id")));
			item.setLevel(Integer.valueOf(cursor.getString(cursor.getColumnIndex("cmdtype"))));
			item.setRank(Integer.valueOf(cursor.getString(cursor.getColumnIndex("subtype"))));
			item.setBreed(cursor.getString(cursor.getColumnIndex("fromid")));
			item.setColor(cursor.getString(cursor.getColumnIndex("fromnick")));
			item.setNotes(cursor.getString(cursor.getColumnIndex("commentstr")));
			item.setSize(cursor.getString(cursor.getColumnIndex("fromavatar")));
			item.setStatus(cursor.getString(cursor.getColumnIndex("fromtime")));
			
			blog.blogId = cursor.getString(cursor.getColumnIndex("blogid"));
			blog.userId = cursor.getString(cursor.getColumnIndex("userid"));
			blog.nickname = cursor.getString(cursor.getColumnIndex("name"));
			blog.avatar = cursor.getString(cursor.getColumnIndex("avatarsmall"));
			blog.content = cursor.getString(cursor.getColumnIndex("content"));

			blog.likeCount = Integer.valueOf(cursor.getString(cursor.getColumnIndex("likenum")));
			blog.commentCount = Integer.valueOf(cursor.getString(cursor.getColumnIndex("commentnum")));
			
			blog.picPath = cursor.getString(cursor.getColumnIndex("picurl"));
			blog.picNum = Integer.valueOf(cursor.getString(cursor.getColumnIndex("picnum")));
			blog.time = cursor.getString(cursor.getColumnIndex("time"));
			blog.type = cursor.getString(cursor.getColumnIndex("type"));
			
			item.setOwner(blog);
			datas.add(item);
		}
		cursor.close();
		return datas;
	}

	/**
	 * Passing true restricts the query to status -1 rows; either way the order is newest _id
	 * first. The database is closed before returning.
	 */
	public List<CommunityMessageInfo> getCommunityNotis(boolean onlyurneadnoti) {
		List<CommunityMessageInfo> datas = new ArrayList<CommunityMessageInfo>();
		String where = "";
		SQLiteDatabase db = getWritableDatabase();
		try {
			if (onlyurneadnoti) {
				where = "select  * from " + COMMUNITY_NOTI + " where status = -1 order by _id DESC";
			}else {
				where = "select  * from " + COMMUNITY_NOTI + " order by _id DESC";
			}
			Cursor cursor = db.rawQuery(where,null);
		
			while (cursor.moveToNext()) {
				CommunityMessageInfo item = new CommunityMessageInfo();
				item.type = cursor.getInt(cursor
						.getColumnIndex("cmd_type"));
				item.fromName = cursor.getString(cursor
						.getColumnIndex("f_name"));
				item.fromAvatar = cursor.getString(cursor
						.getColumnIndex("f_avatar"));
				item.fromInfo = cursor.getString(cursor
						.getColumnIndex("f_info"));
				item.createdAt = cursor.getString(cursor
						.getColumnIndex("f_time"));
				item.replyId = cursor.getString(cursor
						.getColumnIndex("reply_id"));
				item.answer.time = cursor.getString(cursor
						.getColumnIndex("answer_time"));
				// answer_comment_num and the two answer flag columns are TEXT but are read with
				// getInt. SQLite converts numeric text, and gives 0 for text that is not a number.
				item.answer.commentCount = cursor.getInt(cursor
						.getColumnIndex("answer_comment_num"));
				item.answer.isDoctor = cursor.getInt(cursor
						.getColumnIndex("answer_is_doctor"));
				item.answer.useful = cursor.getInt(cursor
						.getColumnIndex("answer_is_useful"));
				item.answer.content = cursor.getString(cursor
						.getColumnIndex("answer_info"));
				item.answer.avatarSmall = cursor.getString(cursor
						.getColumnIndex("answer_avatarsmall"));
				item.answer.name = cursor.getString(cursor
						.getColumnIndex("answer_name"));
				item.answer.userId = cursor.getString(cursor
						.getColumnIndex("answer_user_id"));
				item.answer.id = cursor.getString(cursor
						.getColumnIndex("answer_id"));
				
				item.communityPicUrl = cursor.getString(cursor
						.getColumnIndex("community_picurl"));
				item.communityPicNum = cursor.getInt(cursor
						.getColumnIndex("community_picnum"));
				item.status = cursor.getInt(cursor
						.getColumnIndex("status"));
				item.communityId = cursor.getString(cursor
						.getColumnIndex("community_id"));
				// The msg_tip column is copied into userName. community_id fills both communityId
				// and answer.communityId further down.
				item.userName = cursor.getString(cursor
						.getColumnIndex("msg_tip"));
				item.toInfo = cursor.getString(cursor
						.getColumnIndex("to_info"));
				item.communityUserId = cursor.getString(cursor
						.getColumnIndex("community_user_id"));
				item.answer.communityId = cursor.getString(cursor
						.getColumnIndex("community_id"));
				datas.add(item);
			}
			cursor.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		db.close();
		return datas;
	}
	
	/**
	 * The caller's keys must match community_noti column names. The row id returned by insert is
	 * discarded, so a failed insert goes unreported.
	 */
	public void insertCommunityNoti(ContentValues values) {
		try {
			SQLiteDatabase db = getWritableDatabase();
			db.insert(COMMUNITY_NOTI, null, values);
			db.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * dbId is the _id that getNotiBlogs and getNotiBlogPage store through setAge.
	 */
	public void markNotiBlogReadById(String tableName, SQLiteDatabase db, int dbId){
		ContentValues newValues = new ContentValues();
		newValues.put("isread", 1);
		String where = "_id=?";
		db.update(tableName, newValues, where, new String[]{String.valueOf(dbId)});
	}
	/**
	 * Replaces any existing row, then stores account.getName() as username and account.getPhone()
	 * as password. insert returns -1 on failure, which maps to false here.
	 */
	public boolean saveAccountInfo(SQLiteDatabase db, Contact account) {
		Cursor cursor = db
				.query(TABLE_ACCOUNT, null, null, null, null, null, null);
		if (cursor.getCount() > 0) {
			db.delete(TABLE_ACCOUNT, null, null);
		}
		ContentValues value = new ContentValues();
		value.put("username", account.getName());
		value.put("password", account.getPhone());
		long result = db.insert(TABLE_ACCOUNT, null, value);
		cursor.close();
		return result >= 0 ? true : false;
	}
	/**
	 * Clears the table before inserting, so the table holds a single current user afterwards.
	 */
	public boolean saveCurrentUser(SQLiteDatabase db,UserInfo usertemp)
	{
		Cursor cursor=db.query(CURRENT_USER_TABLE, null, null, null, null, null, null);
		if(cursor.getCount()>0)
		{
			db.delete(CURRENT_USER_TABLE, null,	null);
		}
		ContentValues values=new ContentValues();
		values.put("userid", usertemp.getPlaceName());
		values.put("name", usertemp.getAddress2());
		values.put("phone", usertemp.getCity());
		values.put("avatar", usertemp.getPhone());
		values.put("avatarsmall", usertemp.getWebsite());
		values.put("registertime", usertemp.getHours());
		values.put("type", usertemp.getPhoto());
		long result=db.insert(CURRENT_USER_TABLE, null, values);
		cursor.close();
		return result>=0?true:false;
	}	
  
	/**
	 * Returns false both on a SQLException and when the same string is already stored, because the
	 * UNIQUE constraint makes insert return -1.
	 */
	public boolean insertHistorySearch(String content) {
		boolean result = false;
		try {
			SQLiteDatabase db = getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("content", content);
			long rowid = db.insert(TABLE_HISTROY_SEARCH, null, values);
			if (-1 != rowid) {
				result = true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}
	/**
	 * isread is not set, so the row takes the column default of 0 and counts as unread. Counters
	 * are written with String.valueOf to match the TEXT columns that the readers parse back.
	 */
	public boolean insertNotiBlog(String tableName, SQLiteDatabase db,PetDetail info) 
	{
		BlogItem blog = info.getOwner();
		ContentValues values = new ContentValues();
		values.put("cmdtype", info.getLevel());
		values.put("subtype", String.valueOf(info.getRank()));
		
		values.put("fromId", info.getBreed());
		values.put("fromnick", info.getColor());
		values.put("fromavatar", info.getSize());
		values.put("commentstr", info.getNotes());
		values.put("fromtime", info.getStatus());
		
		values.put("blogid", blog.blogId);
		values.put("userid", blog.userId);
		values.put("name", blog.nickname);
		values.put("avatarsmall", blog.avatar);
		values.put("content", blog.content);
		values.put("likenum", String.valueOf(blog.likeCount));
		values.put("commentnum", String.valueOf(blog.commentCount));
		values.put("picurl", blog.picPath);
		values.put("picnum", String.valueOf(blog.picNum));
		values.put("time", blog.time);
		values.put("type", blog.type);
		
		long result = db.insert(tableName, null, values);
		return result >= 0 ? true : false;
	}
	
	/**
	 * Works as an upsert: it tries updateOtherUser first and inserts only when no row with that
	 * userid was changed. It returns true when the update touched a row or the insert got a row
	 * id.
	 */
	public boolean saveOtherUser(String table,SQLiteDatabase db,OtherUserInfo usertemp)
	{
		boolean result = true;
		if(!updateOtherUser(table, db, usertemp))
		{
			ContentValues values = new ContentValues();
			values.put("userid", usertemp.userId);
			values.put("friend_num", usertemp.fanCount);
			values.put("related_num", usertemp.relatedNum);
			values.put("is_concern", usertemp.isConcern);
			values.put("background", usertemp.bgImage);
			values.put("rank_points", usertemp.rankPoints);
			long resultlong = db.insert(table, null, values);
			result = resultlong >= 0 ? true : false;
		}	
		return result;
	}
	
	/**
	 * 批量更新消息为已读
	 * @param tableName
	 * @param db
	 */
	public void markAllNotiBlogsRead(String tableName, SQLiteDatabase db){
		// A single UPDATE turns every unread row into a read one, after which countUnreadNotiBlogs
		// returns 0.
		ContentValues newValues = new ContentValues();
		newValues.put("isread", 1);
		String where = "isread=?";
		db.update(tableName, newValues, where, new String[]{"0"});
	}

	/**
	 * Returns false when the table was already empty. Unlike the notification clears, this does
	 * not reset the AUTOINCREMENT sequence.
	 */
	public boolean clearHistorySearch() {
		boolean result = false;
		SQLiteDatabase db = getWritableDatabase();
		try {
			int row = db.delete(TABLE_HISTROY_SEARCH, null, null);
			if (row > 0) {
				result = true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
			result = false;
		}
		db.close();
		return result;
	}
	/**
	 * Merges the incoming user with the stored one, so a current user must already exist:
	 * getCurrentUser returns null on an empty table, and usermodel is dereferenced below. The
	 * UPDATE matches on the stored userid.
	 */
	public boolean updateCurrentUser(SQLiteDatabase db,UserInfo usertemp)
	{
		boolean result = true;
		UserInfo usermodel = getCurrentUser(getReadableDatabase());
		ContentValues values=new ContentValues();
		// A non-empty getPhone, which holds the avatar, takes userid, avatar and avatarsmall from
		// usertemp and keeps the rest from the stored row. Example: usertemp with avatar "a.png"
		// and an empty name updates only those three fields.
		if(!TextUtils.isEmpty(usertemp.getPhone())){
			values.put("userid", usertemp.getPlaceName());
			values.put("name", usermodel.getAddress2());
			values.put("phone", usermodel.getCity());
			values.put("avatar", usertemp.getPhone());
			values.put("avatarsmall", usertemp.getWebsite());
			values.put("registertime", usermodel.getHours());
			values.put("type", usermodel.getPhoto());
		}
		else if(!TextUtils.isEmpty(usertemp.getAddress2()))
		{
			values.put("userid", usermodel.getPlaceName());
			values.put("name", usertemp.getAddress2());
			values.put("phone", usermodel.getCity());
			values.put("avatar", usermodel.getPhone());
			values.put("avatarsmall",usermodel.getWebsite());
			values.put("registertime", usermodel.getHours());
			values.put("type",usermodel.getPhoto());
		}
		else {
			values.put("userid", usertemp.getPlaceName());
			values.put("name", usertemp.getAddress2());
			values.put("phone", usertemp.getCity());
			values.put("avatar", usertemp.getPhone());
			values.put("avatarsmall", usertemp.getWebsite());
			values.put("registertime", usertemp.getHours());
			values.put("type", usertemp.getPhoto());
		}
		int updatereturn = db.update(CURRENT_USER_TABLE, values, "userid=?", new String[]{usermodel.getPlaceName()});
		result = (updatereturn <= 0)?false:true;
				
		return result;
	}
	
	/**
	 * Sets status 1 on every row with the given reply_id. Returns false when no row matched or a
	 * SQLException occurred.
	 */
	public boolean markCommunityNotiRead(String reply_id){
		boolean result = true;
		SQLiteDatabase db = getWritableDatabase();
		try {
				ContentValues value = new ContentValues();
				value.put("status" , 1);
				int row = db.update(COMMUNITY_NOTI, value , "reply_id = ?", new String[]{reply_id});
				if (row <= 0) {
					result = false;
				}
		} catch (SQLException e) {
			result = false;
			e.printStackTrace();
		}
		db.close();
		return result;
	}

	/**
	 * Deletes by the _id that was handed out through setAge and logs how many rows were removed.
	 * Returns true only if at least one row went away.
	 */
	public  boolean  deleteNotiBlogById(String tableName, SQLiteDatabase db,
			int dbId) {
		String where = "_id=?";
		int result = db.delete(tableName, where, new String[] { String.valueOf(dbId) });
		Log.w("ARZE_PET", "run DeleteNotiBlogById-->"+result);
		return (result > 0 ? true : false);
	}
	/**
	 * ""+usertemp.userId turns a null id into the text "null" before matching. Returns true when
	 * one or more rows were changed.
	 */
	public boolean updateOtherUser(String table,SQLiteDatabase db,OtherUserInfo usertemp)
	{
		String where = "userid=?";
		ContentValues values=new ContentValues();
		values.put("userid", usertemp.userId);
		values.put("friend_num", usertemp.fanCount);
		values.put("related_num", usertemp.relatedNum);
		values.put("is_concern", usertemp.isConcern);
		values.put("background", usertemp.bgImage);
		values.put("rank_points", usertemp.rankPoints);
		int updatereturn = db.update(table, values, where, new String[]{""+usertemp.userId});
		return updatereturn > 0 ? true : false;	
	}
	
	/**
	 * 获取未读的消息数
	 * @param tableName
	 * @param db
	 * @return
	 */
	public int countUnreadNotiBlogs(String tableName, SQLiteDatabase db){
		// count(*) always yields exactly one row, so moveToFirst and getInt(0) give 0 on an empty
		// table. tableName is concatenated into the SQL, so it must be one of this helper's table
		// names.
		String sql = "select count(*) from " + tableName + " where isread=0";
		Cursor cursor = db.rawQuery(sql, null);
		cursor.moveToFirst();
		int result = cursor.getInt(0);
		return result;
	}

	/**
	 * 清空社区通知
	 * @return
	 */
	public boolean clearCommunityNotis() {
		// The sequence is reset only when rows were actually deleted. The database is closed on
		// both the success and the exception path.
		boolean result;
		SQLiteDatabase db = getWritableDatabase();
		try {
			int row = db.delete(COMMUNITY_NOTI, null, null);
			if (row > 0) {
				result = true;
				resetSequence(COMMUNITY_NOTI, db);
			} else {
				result = false;
			}
			db.close();
		} catch (SQLException e) {
			result = false;
			db.close();
		}
		return result;
	}
	
	/**
	 * Matches f_time by exact string equality. Returns false when no row had that time or the
	 * delete threw.
	 */
	public boolean deleteCommunityNotiByTime(String time){
		boolean result = true;
		SQLiteDatabase db = getWritableDatabase();
		try {
				int row = db.delete(COMMUNITY_NOTI, "f_time = ?", new String[]{time});
				if (row <= 0) {
					result = false;
				}
				db.close();
		} catch (SQLException e) {
			result = false;
			db.close();
		}
		return result;
	}
	
 
	/**
	 * 获取未读社区通知条数
	 * @return
	 */
	public int countUnreadCommunityNotis() {
		// Counts rows with status -1, the same filter that getCommunityNotis(true) uses. Returns 0
		// if the query throws.
		int result = 0;
		SQLiteDatabase db = getWritableDatabase();
		try {
			String sql = "select count(*) from " + COMMUNITY_NOTI + " where status = -1";
			Cursor cursor = db.rawQuery(sql, null);
			cursor.moveToFirst();
			result = cursor.getInt(0);
			cursor.close();
			db.close();
		} catch (SQLException e) {
			e.printStackTrace();
			db.close();
		}
		return result;
	}
	
	/**
	 * 清空指定表并重置自增序号
	 * @param tableName
	 * @param db
	 * @return
	 */
	public boolean clearNotiBlogs(String tableName, SQLiteDatabase db) {
		// Works on the caller's database without closing it. It resets the table's AUTOINCREMENT
		// counter only when the delete removed rows.
		boolean result;
		int row = db.delete(tableName, null, null);
		if (row > 0) {
			result = true;
			resetSequence(tableName, db);
		} else {
			result = false;
		}
		return result;
	}
	
	/**
	 * Returns null when the table is empty. If the query throws, it returns the freshly built
	 * object with its fields unset.
	 */
	public CommunityMessageInfo getLatestCommunityNoti(){
		CommunityMessageInfo info = new CommunityMessageInfo();
		SQLiteDatabase db = getWritableDatabase();
		try {
			// f_time is TEXT, so this ordering is a string comparison. For example, "9" sorts
			// above "10", so the newest row is found only when the stored times sort correctly as
			// text.
			String sql = "select  * from " + COMMUNITY_NOTI + " order by f_time desc  limit 1";
			Cursor cursor = db.rawQuery(sql, null);
			if(cursor.moveToFirst()){  
				info.type = cursor.getInt(cursor
						.getColumnIndex("cmd_type"));
				info.fromName = cursor.getString(cursor
						.getColumnIndex("f_name"));
				info.fromAvatar = cursor.getString(cursor
						.getColumnIndex("f_avatar"));
				info.fromInfo = cursor.getString(cursor
						.getColumnIndex("f_info"));
				info.createdAt = cursor.getString(cursor
						.getColumnIndex("f_time"));
				info.replyId = cursor.getString(cursor
						.getColumnIndex("reply_id"));
				info.answer.time = cursor.getString(cursor
						.getColumnIndex("answer_time"));
				info.answer.commentCount = cursor.getInt(cursor
						.getColumnIndex("answer_comment_num"));
				info.answer.isDoctor = cursor.getInt(cursor
						.getColumnIndex("answer_is_doctor"));
				info.answer.useful = cursor.getInt(cursor
						.getColumnIndex("answer_is_useful"));
				info.answer.content = cursor.getString(cursor
						.getColumnIndex("answer_info"));
				info.answer.avatarSmall = cursor.getString(cursor
						.getColumnIndex("answer_avatarsmall"));
				info.answer.name = cursor.getString(cursor
						.getColumnIndex("answer_name"));
				info.answer.userId = cursor.getString(cursor
						.getColumnIndex("answer_user_id"));
				info.answer.id = cursor.getString(cursor
						.getColumnIndex("answer_id"));
				
				info.communityPicUrl = cursor.getString(cursor
						.getColumnIndex("community_picurl"));
				info.communityPicNum = cursor.getInt(cursor
						.getColumnIndex("community_picnum"));
				info.status = cursor.getInt(cursor
						.getColumnIndex("status"));
				info.communityId = cursor.getString(cursor
						.getColumnIndex("community_id"));
				info.userName = cursor.getString(cursor
						.getColumnIndex("msg_tip"));
				info.toInfo = cursor.getString(cursor
						.getColumnIndex("to_info"));
				info.communityUserId = cursor.getString(cursor
						.getColumnIndex("community_user_id"));
				info.answer.communityId = cursor.getString(cursor
						.getColumnIndex("community_id"));
				
				cursor.close();
			} else {
				info = null;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		db.close();
		return info;
	}

	/**
	 * Version 1 of noti_blog lacks isread and type, version 2 lacks type, and version 3 lacks
	 * other_userinfo. Each branch adds what its starting version lacks. Existing notifications get
	 * isread 1, so they count as read, and type "image".
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			if (oldVersion == 1 && newVersion == 3) {
				final String ALTER_NOTI_TABLE_SQL = "alter table "
						+ TABLE_NOTI_BLOG + "  add  " + "isread"
						+ " TINYINT( 1 ) NOT NULL default 0";
				final String ALTER_NOTI_TABLE_SQL_2 = "alter table "
						+ TABLE_NOTI_BLOG + " add " + "type" + " vchar(20)";
				db.execSQL(ALTER_NOTI_TABLE_SQL);
				db.execSQL(ALTER_NOTI_TABLE_SQL_2);
				db.execSQL("update " + TABLE_NOTI_BLOG + " set "
						+ "isread" + "=1,"
						+ "type" + "=\"image\"");
				// oldVersion is only a local marker for the log at the end; the helper records
				// newVersion itself once this method returns.
				oldVersion = 4;
			}else if (oldVersion == 2 && newVersion == 3) {
				final String ALTER_NOTI_TABLE_SQL_2 = "alter table "
						+ TABLE_NOTI_BLOG + "  add  " + "type"
						+ " vchar(20)";
				db.execSQL(ALTER_NOTI_TABLE_SQL_2);
				db.execSQL("update " + TABLE_NOTI_BLOG + " set "
						+ "type" + "=\"image\"");
				oldVersion = 4;
			}
			else if (oldVersion == 1 && newVersion == 4) {
				final String ALTER_NOTI_TABLE_SQL = "alter table "
						+ TABLE_NOTI_BLOG + "  add  " + "isread"
						+ " TINYINT( 1 ) NOT NULL default 0";
				final String ALTER_NOTI_TABLE_SQL_2 = "alter table "
						+ TABLE_NOTI_BLOG + " add " + "type" + " vchar(20)";
				db.execSQL(ALTER_NOTI_TABLE_SQL);
				db.execSQL(ALTER_NOTI_TABLE_SQL_2);
				db.execSQL("update " + TABLE_NOTI_BLOG + " set "
						+ "isread" + "=1,"
						+ "type" + "=\"image\"");
				createOtherUserInfoTable(db, TABLE_OTHERUSER_INFO);
				oldVersion = 4;
			}else if (oldVersion == 2 && newVersion == 4) {
				final String ALTER_NOTI_TABLE_SQL_2 = "alter table "
						+ TABLE_NOTI_BLOG + "  add  " + "type"
						+ " vchar(20)";
				db.execSQL(ALTER_NOTI_TABLE_SQL_2);
				db.execSQL("update " + TABLE_NOTI_BLOG + " set "
						+ "type" + "=\"image\"");
				createOtherUserInfoTable(db, TABLE_OTHERUSER_INFO);
				oldVersion = 4;
			} 
			else if (oldVersion == 3 && newVersion == 4) {
				createOtherUserInfoTable(db, TABLE_OTHERUSER_INFO);
				oldVersion = 4;
			}
			// Any pair not listed above, such as 4 to 5, leaves the schema untouched and only
			// logs. No exception is thrown, so the new version number is still recorded.
			if (oldVersion != 4) {
				Log.w("petInfoDB", "Failed to upgrade database!");
			} else {
				Log.w("petInfoDB", "succ upgrade database!");
			}
	}

}
