/*
 * Sets up a Room database at schema version 4 over three tables: fichas, filas and segmentos.
 * createOpenHelper wraps a RoomOpenHelper whose delegate creates, drops and checks those tables
 * and passes lifecycle events on to any registered callbacks. The helper itself comes from the
 * factory in the configuration. createInvalidationTracker watches the same three tables,
 * clearAllTables empties them together, and cache() lazily builds one CacheDao_Impl tied to this
 * database. No auto-migrations or migration specs are declared, and the only type-converter needs
 * come from CacheDao_Impl.
 */
package tv.cove.core.local;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class BaseLocal_Impl extends BaseLocal {
  // Volatile so the unlocked read in cache() sees a fully built instance written by another thread
  // under the lock.
  private volatile CacheDao _cacheDao;

  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // The 4 is the schema version. The first hash string is the one written into room_master_table
    // below, and RoomOpenHelper compares it with the stored row when it opens a file; the second
    // is a legacy hash that Room also accepts.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(4) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // clave is the only primary key. Columns without NOT NULL (anio, sinopsis, duracionMs and
        // the others) may hold null. Every column's name, type, nullability and key position must
        // stay identical to the fichas entry in onValidateSchema, or validation rejects the file.
        db.execSQL("CREATE TABLE IF NOT EXISTS `fichas` (`clave` TEXT NOT NULL, `servidor` TEXT NOT NULL, `id` TEXT NOT NULL, `titulo` TEXT NOT NULL, `tipo` TEXT NOT NULL, `anio` INTEGER, `sinopsis` TEXT, `duracionMs` INTEGER, `posicionMs` INTEGER NOT NULL, `vista` INTEGER NOT NULL, `imagenPrincipalId` TEXT, `imagenFondoId` TEXT, `serieId` TEXT, `serieTitulo` TEXT, `temporada` INTEGER, `episodio` INTEGER, `guardada` INTEGER NOT NULL, PRIMARY KEY(`clave`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `filas` (`clave` TEXT NOT NULL, `titulo` TEXT NOT NULL, `ids` TEXT NOT NULL, `guardada` INTEGER NOT NULL, PRIMARY KEY(`clave`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `segmentos` (`clave` TEXT NOT NULL, `temporadaClave` TEXT NOT NULL, `lista` TEXT NOT NULL, `cuando` INTEGER NOT NULL, PRIMARY KEY(`clave`))");
        // room_master_table keeps the identity hash in a single row with id 42. INSERT OR REPLACE
        // rewrites that row rather than adding a second one.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'e7ffe570814ce6b3038fa99adececb21')");
      }

      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Reached when Room performs a destructive migration. The tables are dropped first, and
        // callbacks are told only afterwards, so they see the emptied schema.
        db.execSQL("DROP TABLE IF EXISTS `fichas`");
        db.execSQL("DROP TABLE IF EXISTS `filas`");
        db.execSQL("DROP TABLE IF EXISTS `segmentos`");
        // Copied to a local before the null check. mCallbacks is null when no callbacks were
        // registered.
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        // mDatabase has to be set before the tracker starts, because the tracker and later
        // callbacks work through this open database.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
        // Any FTS sync triggers are removed before migrations run, so they cannot fire while
        // tables are being changed.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull final SupportSQLiteDatabase db) {
        // Each Column takes name, affinity, notNull and primary-key position: position 1 marks
        // clave as the sole key, and 0 means the column is not part of the key. The capacity of 17
        // matches the 17 columns created above.
        final HashMap<String, TableInfo.Column> _columnsFichas = new HashMap<String, TableInfo.Column>(17);
        _columnsFichas.put("clave", new TableInfo.Column("clave", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFichas.put("servidor", new TableInfo.Column("servidor", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFichas.put("id", new TableInfo.Column("id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFichas.put("titulo", new TableInfo.Column("titulo", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFichas.put("tipo", new TableInfo.Column("tipo", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFichas.put("anio", new TableInfo.Column("anio", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFichas.put("sinopsis", new TableInfo.Column("sinopsis", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFichas.put("duracionMs", new TableInfo.Column("duracionMs", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFichas.put("posicionMs", new TableInfo.Column("posicionMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFichas.put("vista", new TableInfo.Column("vista", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFichas.put("imagenPrincipalId", new TableInfo.Column("imagenPrincipalId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFichas.put("imagenFondoId", new TableInfo.Column("imagenFondoId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFichas.put("serieId", new TableInfo.Column("serieId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFichas.put("serieTitulo", new TableInfo.Column("serieTitulo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFichas.put("temporada", new TableInfo.Column("temporada", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFichas.put("episodio", new TableInfo.Column("episodio", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFichas.put("guardada", new TableInfo.Column("guardada", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFichas = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFichas = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFichas = new TableInfo("fichas", _columnsFichas, _foreignKeysFichas, _indicesFichas);
        // TableInfo.read loads the schema actually on disk. equals compares columns, foreign keys
        // and indices, so a single changed nullability or type makes the two differ.
        final TableInfo _existingFichas = TableInfo.read(db, "fichas");
        if (!_infoFichas.equals(_existingFichas)) {
          // A false result names the table and its entity and prints the expected and found
          // schemas; Room then fails the open instead of using a mismatched file.
          return new RoomOpenHelper.ValidationResult(false, "fichas(tv.cove.core.local.FichaGuardada).\n"
                  + " Expected:\n" + _infoFichas + "\n"
                  + " Found:\n" + _existingFichas);
        }
        // Same check for filas: four non-null columns, with clave as the key.
        final HashMap<String, TableInfo.Column> _columnsFilas = new HashMap<String, TableInfo.Column>(4);
        _columnsFilas.put("clave", new TableInfo.Column("clave", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFilas.put("titulo", new TableInfo.Column("titulo", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFilas.put("ids", new TableInfo.Column("ids", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFilas.put("guardada", new TableInfo.Column("guardada", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFilas = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFilas = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFilas = new TableInfo("filas", _columnsFilas, _foreignKeysFilas, _indicesFilas);
        final TableInfo _existingFilas = TableInfo.read(db, "filas");
        if (!_infoFilas.equals(_existingFilas)) {
          return new RoomOpenHelper.ValidationResult(false, "filas(tv.cove.core.local.FilaGuardada).\n"
                  + " Expected:\n" + _infoFilas + "\n"
                  + " Found:\n" + _existingFilas);
        }
        // Same check for segmentos; cuando is a non-null INTEGER.
        final HashMap<String, TableInfo.Column> _columnsSegmentos = new HashMap<String, TableInfo.Column>(4);
        _columnsSegmentos.put("clave", new TableInfo.Column("clave", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSegmentos.put("temporadaClave", new TableInfo.Column("temporadaClave", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSegmentos.put("lista", new TableInfo.Column("lista", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSegmentos.put("cuando", new TableInfo.Column("cuando", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSegmentos = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSegmentos = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSegmentos = new TableInfo("segmentos", _columnsSegmentos, _foreignKeysSegmentos, _indicesSegmentos);
        final TableInfo _existingSegmentos = TableInfo.read(db, "segmentos");
        if (!_infoSegmentos.equals(_existingSegmentos)) {
          return new RoomOpenHelper.ValidationResult(false, "segmentos(tv.cove.core.local.SegmentosGuardados).\n"
                  + " Expected:\n" + _infoSegmentos + "\n"
                  + " Found:\n" + _existingSegmentos);
        }
        // Reached only when all three tables matched, in the order fichas, filas, segmentos; the
        // first mismatch returns early.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "e7ffe570814ce6b3038fa99adececb21", "984fdb96f42a98878516099622b3daed");
    // config.name becomes the file name; a null name gives an in-memory database in the
    // SupportSQLite helpers.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
        .name(config.name)
        .callback(_openCallback)
        .build();
    // Whichever factory the builder configured opens the file; the callback above drives creation,
    // migration and validation.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // There are no FTS shadow tables or views, so both maps are empty and the tracker reports
    // changes on exactly the three named tables.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "fichas","filas","segmentos");
  }

  @Override
  public void clearAllTables() {
    // Throws if called on the main thread, unless the database was built to allow main-thread
    // queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All three deletes sit in one transaction, so either every table is emptied or, on failure,
      // none is.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `fichas`");
      _db.execSQL("DELETE FROM `filas`");
      _db.execSQL("DELETE FROM `segmentos`");
      super.setTransactionSuccessful();
    } finally {
      // endTransaction runs in finally so a failed delete rolls back rather than leaving the
      // transaction open.
      super.endTransaction();
      // A full WAL checkpoint copies pending pages into the main file so the VACUUM that follows
      // can reclaim their space; the returned cursor is closed at once.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM fails inside a transaction, so it is skipped when an enclosing transaction is still
      // active, for example when clearAllTables was called from within one.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // The database must be given every converter CacheDao_Impl reports before that DAO can be
    // used.
    _typeConvertersMap.put(CacheDao.class, CacheDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // Empty: no auto-migration specs are required.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // Empty: every version change relies on migrations supplied elsewhere or on destructive
    // fallback.
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  @Override
  public CacheDao cache() {
    // Fast path with no lock once the DAO exists.
    if (_cacheDao != null) {
      return _cacheDao;
    } else {
      synchronized(this) {
        // Checked again under the lock so two threads that both saw null above still create only
        // one CacheDao_Impl.
        if(_cacheDao == null) {
          _cacheDao = new CacheDao_Impl(this);
        }
        return _cacheDao;
      }
    }
  }
}
