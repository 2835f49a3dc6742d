/*
 * Defines and opens the SQLite schema behind the app's Room database: two tables that share nine
 * soapstone columns, the second adding new up and down vote counts. createOpenHelper hands Room a
 * delegate that creates, drops and validates those tables and relays create and open events to any
 * registered callbacks; on open it also stores the database handle and starts invalidation
 * tracking. createInvalidationTracker names both tables so observers are told of writes to either,
 * clearAllTables empties both in one transaction, and roomDao lazily builds a single DAO bound to
 * this database.
 */
package us.lorlania.soapstoneorange.room;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class MyRoomDatabase_Impl extends MyRoomDatabase {
    /**
     * Read without a lock on roomDao's fast path; volatile makes a fully built instance visible to
     * other threads once it is assigned.
     */
    private volatile MyRoomDao _myRoomDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Version 5 and the two hash strings passed after the delegate let RoomOpenHelper decide
        // between creating, migrating and validating; the first hash must match the one written
        // into room_master_table below.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(5) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                // Only time_stamp_creation_time may be null; each other column is NOT NULL, and
                // onValidateSchema must declare exactly these names, types and null rules or
                // opening fails.
                db.execSQL("CREATE TABLE IF NOT EXISTS `soapstone_table` (`document_id` TEXT NOT NULL, `creator_id` TEXT NOT NULL, `time_stamp_creation_time` TEXT, `lat_lng` TEXT NOT NULL, `message` TEXT NOT NULL, `votes_up_count` INTEGER NOT NULL, `votes_down_count` INTEGER NOT NULL, `user_vote_type` INTEGER NOT NULL, `image_rotation` REAL NOT NULL, PRIMARY KEY(`document_id`))");
                // Repeats soapstone_table's nine columns and adds new_votes_up and new_votes_down,
                // so any column change must be made in both tables and in both validation maps.
                db.execSQL("CREATE TABLE IF NOT EXISTS `newly_rated_soapstones` (`document_id` TEXT NOT NULL, `creator_id` TEXT NOT NULL, `time_stamp_creation_time` TEXT, `lat_lng` TEXT NOT NULL, `message` TEXT NOT NULL, `votes_up_count` INTEGER NOT NULL, `votes_down_count` INTEGER NOT NULL, `user_vote_type` INTEGER NOT NULL, `image_rotation` REAL NOT NULL, `new_votes_up` INTEGER NOT NULL, `new_votes_down` INTEGER NOT NULL, PRIMARY KEY(`document_id`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE on the fixed id 42 keeps the table at one row even if this
                // runs again.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'b8697f34bc5f0c5397656d0d7c37b16d')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                // Only the two entity tables are dropped; room_master_table stays so its hash can
                // be rewritten when the tables are recreated.
                db.execSQL("DROP TABLE IF EXISTS `soapstone_table`");
                db.execSQL("DROP TABLE IF EXISTS `newly_rated_soapstones`");
                // mCallbacks is null when no callbacks were registered, so the null check comes
                // before the index loop.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onDestructiveMigration(db);
                    }
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase db) {
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // The handle is stored and the tracker set up before user callbacks run, so a
                // callback that queries through this database finds it ready.
                mDatabase = db;
                internalInitInvalidationTracker(db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase db) {
                // Runs before any migration step so that trigger definitions do not stand in the
                // way of table changes.
                DBUtil.dropFtsSyncTriggers(db);
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase db) {
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(
                    SupportSQLiteDatabase db) {
                // Expected shape of soapstone_table: primary key position 1 marks document_id as
                // the only key column, 0 marks the rest; the notNull flag is false only for
                // time_stamp_creation_time, matching its missing NOT NULL above.
                final HashMap<String, TableInfo.Column> _columnsSoapstoneTable = new HashMap<String, TableInfo.Column>(9);
                _columnsSoapstoneTable.put("document_id", new TableInfo.Column("document_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSoapstoneTable.put("creator_id", new TableInfo.Column("creator_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSoapstoneTable.put("time_stamp_creation_time", new TableInfo.Column("time_stamp_creation_time", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSoapstoneTable.put("lat_lng", new TableInfo.Column("lat_lng", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSoapstoneTable.put("message", new TableInfo.Column("message", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSoapstoneTable.put("votes_up_count", new TableInfo.Column("votes_up_count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSoapstoneTable.put("votes_down_count", new TableInfo.Column("votes_down_count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSoapstoneTable.put("user_vote_type", new TableInfo.Column("user_vote_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSoapstoneTable.put("image_rotation", new TableInfo.Column("image_rotation", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysSoapstoneTable = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesSoapstoneTable = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoSoapstoneTable = new TableInfo("soapstone_table", _columnsSoapstoneTable, _foreignKeysSoapstoneTable, _indicesSoapstoneTable);
                // TableInfo.read takes the columns, foreign keys and indices as they exist on
                // disk, and equals compares them with the expected shape.
                final TableInfo _existingSoapstoneTable = TableInfo.read(db, "soapstone_table");
                // A mismatch stops validation at once, so newly_rated_soapstones is not checked;
                // the message shows both shapes side by side to show which column differs.
                if (! _infoSoapstoneTable.equals(_existingSoapstoneTable)) {
                    return new RoomOpenHelper.ValidationResult(false, "soapstone_table(us.lorlania.soapstoneorange.entities.MarkerEntity).\n"
                            + " Expected:\n" + _infoSoapstoneTable + "\n"
                            + " Found:\n" + _existingSoapstoneTable);
                }
                // Same check for the eleven columns of newly_rated_soapstones, nine of them
                // identical to the first table's.
                final HashMap<String, TableInfo.Column> _columnsNewlyRatedSoapstones = new HashMap<String, TableInfo.Column>(11);
                _columnsNewlyRatedSoapstones.put("document_id", new TableInfo.Column("document_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsNewlyRatedSoapstones.put("creator_id", new TableInfo.Column("creator_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsNewlyRatedSoapstones.put("time_stamp_creation_time", new TableInfo.Column("time_stamp_creation_time", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsNewlyRatedSoapstones.put("lat_lng", new TableInfo.Column("lat_lng", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsNewlyRatedSoapstones.put("message", new TableInfo.Column("message", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsNewlyRatedSoapstones.put("votes_up_count", new TableInfo.Column("votes_up_count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsNewlyRatedSoapstones.put("votes_down_count", new TableInfo.Column("votes_down_count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsNewlyRatedSoapstones.put("user_vote_type", new TableInfo.Column("user_vote_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsNewlyRatedSoapstones.put("image_rotation", new TableInfo.Column("image_rotation", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsNewlyRatedSoapstones.put("new_votes_up", new TableInfo.Column("new_votes_up", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsNewlyRatedSoapstones.put("new_votes_down", new TableInfo.Column("new_votes_down", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysNewlyRatedSoapstones = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesNewlyRatedSoapstones = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoNewlyRatedSoapstones = new TableInfo("newly_rated_soapstones", _columnsNewlyRatedSoapstones, _foreignKeysNewlyRatedSoapstones, _indicesNewlyRatedSoapstones);
                final TableInfo _existingNewlyRatedSoapstones = TableInfo.read(db, "newly_rated_soapstones");
                if (! _infoNewlyRatedSoapstones.equals(_existingNewlyRatedSoapstones)) {
                    return new RoomOpenHelper.ValidationResult(false, "newly_rated_soapstones(us.lorlania.soapstoneorange.entities.NewRatedMarkerEntity).\n"
                            + " Expected:\n" + _infoNewlyRatedSoapstones + "\n"
                            + " Found:\n" + _existingNewlyRatedSoapstones);
                }
                // Reached only when both tables match exactly.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "b8697f34bc5f0c5397656d0d7c37b16d", "81b9bd7252ab0527a411dbf8ec8836af");
        // The file name comes from the configuration; the callback above is what makes the helper
        // create, migrate or validate on first open.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // The schema has no FTS shadow tables and no views, so both maps stay empty.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        // Writes to either of these tables mark them invalid, so queries observing them are run
        // again.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "soapstone_table","newly_rated_soapstones");
    }

    @Override
    public void clearAllTables() {
        // Deleting and vacuuming can be slow, so calling this on the main thread is refused.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // Both deletes share one transaction: either both tables end up empty or, on failure,
            // neither changes.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `soapstone_table`");
            _db.execSQL("DELETE FROM `newly_rated_soapstones`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // The checkpoint moves write-ahead log pages into the main file; VACUUM cannot run
            // inside a transaction, so it is skipped while an outer transaction is still open.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public MyRoomDao roomDao() {
        // Fast path with no lock once the DAO exists.
        if (_myRoomDao != null) {
            return _myRoomDao;
        } else {
            synchronized(this) {
                // Checked again under the lock so two threads that both saw null do not each build
                // a DAO.
                if(_myRoomDao == null) {
                    _myRoomDao = new MyRoomDao_Impl(this);
                }
                return _myRoomDao;
            }
        }
    }
}
