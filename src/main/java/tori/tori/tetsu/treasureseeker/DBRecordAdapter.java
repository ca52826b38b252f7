package tori.tori.tetsu.treasureseeker;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Date;

/**
 * Saved plays, one row each. The route and the captured treasures are not kept; the count of each
 * treasure type is, in the columns type1 to type5.
 */
public class DBRecordAdapter {
    static final String DB_NAME = "treasure_record.db";
    static final int DB_VERSION = 1;
    static final String TABLE_NAME = "record";

    public DBHelper dbHelper;
    public SQLiteDatabase db;

    DBRecordAdapter(Context context) {
        dbHelper = new DBHelper(context);
    }

    public static class DBHelper extends SQLiteOpenHelper {
        DBHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE_NAME + " (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " start_date_time INTEGER, end_date_time INTEGER, start_latitude REAL, start_longitude REAL,"
                    + " start_rank INTEGER, treasure_count INTEGER, total_score INTEGER, walked_length REAL,"
                    + " walked_time INTEGER, type1 INTEGER, type2 INTEGER, type3 INTEGER, type4 INTEGER, type5 INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    public DBRecordAdapter open() {
        db = dbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        dbHelper.close();
    }

    // プレイ記録を保存する（位置を得る前に終わったプレイは保存しない）
    public void save(RecordData record) {
        if( record.startDateTime == null ) return;
        ContentValues values = new ContentValues();
        values.put("start_date_time", record.startDateTime.getTime());
        values.put("end_date_time", record.endDateTime.getTime());
        values.put("start_latitude", record.startLocation.latitude);
        values.put("start_longitude", record.startLocation.longitude);
        values.put("start_rank", record.startRank);
        values.put("treasure_count", record.treasureCount);
        values.put("total_score", record.totalScore);
        values.put("walked_length", record.walkedLength);
        values.put("walked_time", record.walkedTime);
        for( int i = 1; i <= 5; i++ ){
            values.put("type" + i, record.treasureTypeCountMap.get(i));
        }
        db.insert(TABLE_NAME, null, values);
    }

    // 保存した記録を新しい順に読み出す
    public ArrayList<RecordData> loadRecords() {
        ArrayList<RecordData> records = new ArrayList<>();
        Cursor c = db.query(TABLE_NAME, null, null, null, null, null, "start_date_time DESC, id DESC");
        while( c.moveToNext() ){
            RecordData record = new RecordData();
            record.id = c.getInt(c.getColumnIndexOrThrow("id"));
            record.startDateTime = new Date(c.getLong(c.getColumnIndexOrThrow("start_date_time")));
            record.endDateTime = new Date(c.getLong(c.getColumnIndexOrThrow("end_date_time")));
            record.startLocation = new LatLng(c.getDouble(c.getColumnIndexOrThrow("start_latitude")),
                    c.getDouble(c.getColumnIndexOrThrow("start_longitude")));
            record.startRank = c.getInt(c.getColumnIndexOrThrow("start_rank"));
            record.treasureCount = c.getInt(c.getColumnIndexOrThrow("treasure_count"));
            record.totalScore = c.getInt(c.getColumnIndexOrThrow("total_score"));
            record.walkedLength = c.getDouble(c.getColumnIndexOrThrow("walked_length"));
            record.walkedTime = c.getLong(c.getColumnIndexOrThrow("walked_time"));
            for( int i = 1; i <= 5; i++ ){
                record.treasureTypeCountMap.put(i, c.getInt(c.getColumnIndexOrThrow("type" + i)));
            }
            records.add(record);
        }
        c.close();
        return records;
    }
}
