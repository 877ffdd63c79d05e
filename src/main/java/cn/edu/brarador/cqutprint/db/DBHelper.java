/*
 * Defines and versions the app's local SQLite database: eight tables covering local and library
 * files, cached interface content, scanned images with their groups and a mapping table between
 * them, and advertisements with per-banner counters. Static cursor mappers turn rows into domain
 * objects, and a reflection helper turns objects back into ContentValues for writes. A single
 * instance is built lazily through the nested Init holder, so getInstance must store the context
 * before Init is first touched. Any version upgrade drops every table and recreates the schema,
 * discarding stored rows.
 */
package cn.edu.brarador.cqutprint.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.edu.brarador.cqutprint.annotation.MyAnnotation;
import cn.edu.brarador.cqutprint.api.domain.Content;
import cn.edu.brarador.cqutprint.api.domain.LocalFile;
import cn.edu.brarador.cqutprint.module.copy.ImageClipinfo;
import cn.edu.brarador.cqutprint.module.copy.ImageGroup;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;

import rx.functions.Func1;

public class DBHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "file.db";

    public final static String TABLE_FILE_NAME = "file";
    public final static String TABLE_LIB_NAME = "lib";
    public final static String TABLE_CONTENT = "content";
    public static final String TABLE_SCAN_FILE = "scanfile";
    public static final String TABLE_SCAN_FILE_GROUP = "scanfilegroup";
    public static final String TABLE_SCAN_MAP = "scan_map";
    public static final String TABLE_AD = "advertisement";
    public static final String TABLE_AD_INFO = "advertisement_info";

    /**
     * Read only when Init is first initialized, so only the context from the first getInstance
     * call reaches the constructor; later calls overwrite this field but the instance already
     * exists.
     */
    private static Context context;

    /**
     * Expects the cursor already positioned on a row of the file or lib table;
     * getColumnIndexOrThrow throws IllegalArgumentException if a column is missing from the
     * query's projection.
     */
    static Func1<Cursor, LocalFile> LOCAL_FIEL_MAPPER = new Func1<Cursor, LocalFile>() {
        @Override
        public LocalFile call(Cursor cursor) {
            LocalFile localFile = new LocalFile();
            String name = cursor.getString(cursor.getColumnIndexOrThrow("file_name"));
            int size = cursor.getInt(cursor.getColumnIndexOrThrow("file_size"));
            String lastModifyTime = cursor.getString(cursor.getColumnIndexOrThrow("file_lastmodify_time"));
            int isExist = cursor.getInt(cursor.getColumnIndexOrThrow("isExist"));
            String filePath = cursor.getString(cursor.getColumnIndexOrThrow("file_path"));
            String md5 = cursor.getString(cursor.getColumnIndexOrThrow("file_md5"));
            String type = cursor.getString(cursor.getColumnIndexOrThrow("file_type"));
            localFile.setFile_md5(md5);
            localFile.setFile_size(size);
            localFile.setFile_type(type);
            localFile.setFile_path(filePath);
            // The column is text, so it is parsed here: "1500000000000" becomes 1500000000000L,
            // the column default yields 0, and non-numeric or null text throws
            // NumberFormatException.
            localFile.setFile_lastmodify_time(Long.valueOf(lastModifyTime));
            localFile.setFile_name(name);
            // Inverted flag: a stored 0 means the file exists and any other value means it does
            // not, so rows inserted without isExist read back as existing.
            localFile.setExist(isExist == 0 ? true : false);
            return localFile;
        }
    };

    /**
     * createAt and updateAt are stored as text defaulting to '0' and parsed to long here, with the
     * same NumberFormatException risk on non-numeric values.
     */
    static Func1<Cursor, Content> Content_MAPPER = new Func1<Cursor, Content>() {
        @Override
        public Content call(Cursor cursor) {
            Content content = new Content();
            content.setContent(cursor.getString(cursor.getColumnIndexOrThrow("content")));
            content.setInterface_name(cursor.getString(cursor.getColumnIndexOrThrow("interface_name")));
            content.setCreateAt(Long.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("createAt"))));
            content.setUpdateAt(Long.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("updateAt"))));
            content.setId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
            content.setUid(cursor.getInt(cursor.getColumnIndexOrThrow("uid")));
            return content;
        }
    };

    /**
     * Reads the unique groupid column rather than the autoincrement group_id key, and never reads
     * user_id.
     */
    static Func1<Cursor, ImageGroup> SCAN_FILE_GROUP_MAPPER = new Func1<Cursor, ImageGroup>() {
        @Override
        public ImageGroup call(Cursor cursor) {
            ImageGroup group = new ImageGroup();
            group.setGroupid(cursor.getInt(cursor.getColumnIndexOrThrow("groupid")));
            group.setName(cursor.getString(cursor.getColumnIndexOrThrow("groupname")));
            group.setTime(cursor.getString(cursor.getColumnIndexOrThrow("grouptime")));
            return group;
        }
    };

    /**
     * map_id is not a scanfile column, so the cursor must come from a query joining scanfile with
     * scan_map; a plain scanfile query makes getColumnIndexOrThrow throw.
     */
    static Func1<Cursor, ImageClipinfo> SCAN_FILE_MAPPER = new Func1<Cursor, ImageClipinfo>() {
        @Override
        public ImageClipinfo call(Cursor cursor) {
            ImageClipinfo clipinfo = new ImageClipinfo();
            clipinfo.setFileid(cursor.getInt(cursor.getColumnIndexOrThrow("fileid")));
            clipinfo.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
            clipinfo.setRotate(cursor.getInt(cursor.getColumnIndexOrThrow("rotate")));
            clipinfo.setMap_id(cursor.getInt(cursor.getColumnIndexOrThrow("map_id")));
            return clipinfo;
        }
    };

    private DBHelper(Context context) {
        // Version 71; raising this number makes SQLiteOpenHelper call onUpgrade, which wipes all
        // tables.
        super(context, DATABASE_NAME, null, 71);
    }

    public static DBHelper getInstance(Context ctx) {

        // Must run before Init.dbHelper is read, because reading it triggers Init's static
        // initializer, which uses this field.
        context = ctx;
        return Init.dbHelper;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // One builder is reused for every statement; setLength(0) before each new statement keeps
        // the previous SQL from being prepended.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("create table IF NOT EXISTS ");
        stringBuilder.append(TABLE_FILE_NAME);
        // The file and lib tables share an identical column set, which lets LOCAL_FIEL_MAPPER read
        // rows from either table.
        stringBuilder.append("(file_id integer primary key autoincrement,");
        stringBuilder.append("file_name varchar(255) default '',");
        stringBuilder.append("file_size bigint default 0,");
        stringBuilder.append("file_path varchar default '',");
        stringBuilder.append("file_object_key varchar default '',");
        stringBuilder.append("file_md5 varchar(255),");
        stringBuilder.append("file_lastmodify_time varchar default 0,");
        stringBuilder.append("file_type varchar default 'pdf',");
        // The column is named like a static field, so class2ContentValues, which also picks up
        // static fields, has a matching column for it.
        stringBuilder.append("serialVersionUID varchar ,");
        stringBuilder.append("isExist integer default 0)");

        db.execSQL(stringBuilder.toString());


        stringBuilder.setLength(0);
        stringBuilder.append("create table IF NOT EXISTS ");
        stringBuilder.append(TABLE_LIB_NAME);
        stringBuilder.append("(file_id integer primary key autoincrement,");
        stringBuilder.append("file_name varchar(255) default '',");
        stringBuilder.append("file_size bigint default 0,");
        stringBuilder.append("file_path varchar default '',");
        stringBuilder.append("file_object_key varchar default '',");
        stringBuilder.append("file_md5 varchar(255),");
        stringBuilder.append("file_lastmodify_time varchar default 0,");
        stringBuilder.append("file_type varchar default 'pdf',");
        stringBuilder.append("serialVersionUID varchar ,");
        stringBuilder.append("isExist integer default 0)");

        db.execSQL(stringBuilder.toString());

        stringBuilder.setLength(0);
        stringBuilder.append("CREATE TABLE IF NOT EXISTS ");
        stringBuilder.append(TABLE_CONTENT);
        stringBuilder.append("(id INTEGER PRIMARY KEY AUTOINCREMENT,");
        stringBuilder.append("uid INTEGER ,");
        stringBuilder.append("content TEXT NOT NULL ,");
        stringBuilder.append("interface_name VARCHAR(255) NOT NULL,");
        stringBuilder.append("updateAt TEXT default '0',");
        stringBuilder.append("createAt TEXT default '0')");

        db.execSQL(stringBuilder.toString());

        stringBuilder.setLength(0);
        stringBuilder.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_SCAN_FILE)
                .append(" (file_id INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append("fileid INTEGER(32) unique,")
                .append("rotate INTEGER default 0,")
                .append("path TEXT NOT NULL ,")
                .append("name TEXT NOT NULL) ;");

        db.execSQL(stringBuilder.toString());

        stringBuilder.setLength(0);
        stringBuilder.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_SCAN_FILE_GROUP)
                .append(" (group_id INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append("user_id INTEGER NOT NULL,")
                .append("groupid INTEGER(32) unique,")
                .append("groupname TEXT NOT NULL,")
                .append("grouptime DATETIME NOT NULL) ;");

        db.execSQL(stringBuilder.toString());

        stringBuilder.setLength(0);
        // Links scanned files to groups, with map_order giving position inside a group. The
        // cascades only act when SQLite foreign key enforcement is enabled on the connection,
        // which SQLite leaves off by default.
        stringBuilder.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_SCAN_MAP)
                .append("(")
                .append("map_id INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append("map_fileid INTEGER(32),")
                .append("map_groupid INTEGER(32),")
                .append("map_order INTEGER(32),")
                .append("FOREIGN KEY(map_fileid) REFERENCES scanfile(fileid) ON DELETE CASCADE,")
                .append("FOREIGN KEY(map_groupid) REFERENCES scanfilegroup(groupid) ON DELETE CASCADE ")
                .append(") ;");

        db.execSQL(stringBuilder.toString());

        stringBuilder.setLength(0);
        // banner_id is unique, so each banner is stored at most once, and advertisement_info
        // refers back to it.
        stringBuilder.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_AD)
                .append("(")
                .append(" id INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append("zone_id INTEGER,")
                .append("banner_id INTEGER unique,")
                .append("nexturl TEXT,")
                .append("url TEXT,")
                .append("md5 TEXT")
                .append(" );");

        db.execSQL(stringBuilder.toString());

        stringBuilder.setLength(0);
        // Holds impression and click counters per banner; info_banner_id is unique, so each banner
        // has at most one counter row.
        stringBuilder.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_AD_INFO)
                .append("(")
                .append(" id INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append("info_zone_id INTEGER ,")
                .append("info_banner_id INTEGER unique,")
                .append("impression_count INTEGER default 0,")
                .append("click_count INTEGER default 0,")
                .append("updated INTEGER default 0,")
                .append("FOREIGN KEY(info_zone_id) REFERENCES advertisement (zone_id) ON DELETE CASCADE,")
                .append("FOREIGN KEY(info_banner_id) REFERENCES advertisement (banner_id) ON DELETE CASCADE")
                .append(" );");

        db.execSQL(stringBuilder.toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // SQLiteOpenHelper calls onUpgrade only when the new version is higher, so this check
        // always passes here and every upgrade is destructive.
        if (newVersion >= oldVersion) {

            // IF EXISTS keeps the drops from failing on installs where a table was never created.
            db.execSQL("drop table if exists " + TABLE_FILE_NAME + ";");
            db.execSQL("drop table if exists " + TABLE_LIB_NAME + ";");
            db.execSQL("drop table if exists " + TABLE_CONTENT + ";");
            db.execSQL("drop table if exists " + TABLE_SCAN_FILE + ";");
            db.execSQL("drop table if exists " + TABLE_SCAN_FILE_GROUP + ";");
            db.execSQL("drop table if exists " + TABLE_SCAN_MAP + ";");
            db.execSQL("drop table if exists " + TABLE_AD + ";");
            db.execSQL("drop table if exists " + TABLE_AD_INFO + ";");

            // Recreates all tables at the new version; with every table dropped first, IF NOT
            // EXISTS in onCreate always creates them fresh.
            onCreate(db);
        }
    }

    // Copies the declared fields of an object into ContentValues, skipping @Ignore fields and "$change"
    public static ContentValues class2ContentValues(Class aClass, Object classObject) {
        // getDeclaredFields returns only this class's own fields, static ones included, and no
        // inherited fields, so subclass objects lose parent fields unless the parent class is
        // passed.
        Field[] fields = aClass.getDeclaredFields();
        Field.setAccessible(fields, true);
        ContentValues values = new ContentValues();

        for (Field field : fields) {
            try {
                Annotation annotation = field.getAnnotation(MyAnnotation.Ignore.class);
                // Both checks are needed: a field named "$change" is skipped by name even without
                // the annotation.
                if (!field.getName().equals("$change") && annotation == null) {
                    // Every value is stored as text through string concatenation: a long 1500
                    // becomes "1500", true becomes "true", and a null field becomes the text
                    // "null". Each key is the field name, so field names must match the target
                    // table's columns.
                    values.put(field.getName(), field.get(classObject) + "");
                }
            } catch (IllegalAccessException e) {
                // A field that cannot be read is skipped and the loop carries on, so the result
                // can lack a column without any error reaching the caller.
                e.printStackTrace();
            }
        }
        return values;
    }


    /**
     * Holder idiom: the JVM runs this class's static initializer once, on first access to
     * dbHelper, and class initialization makes that single construction thread-safe.
     */
    static class Init {
        private static DBHelper dbHelper = new DBHelper(context);
    }
}
