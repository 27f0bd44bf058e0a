/*
 * Implements CacheDao on a RoomDatabase as a local cache over three tables: segmentos, fichas and
 * filas. Writes go through insertion adapters that use INSERT OR REPLACE, so a row that clashes
 * with an existing one replaces it. Cleanups go through shared DELETE statements that drop rows
 * whose timestamp column is below a cutoff, and each write or cleanup runs inside its own
 * transaction. Reads bind their arguments to a pooled RoomSQLiteQuery on the caller's thread, then
 * map cursor columns by name into entity objects inside the callable. Every method returns Object
 * because it is the Java side of a Kotlin suspend function, handing its work and continuation to
 * CoroutinesRoom.execute.
 */
package tv.cove.core.local;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * One instance serves one database: the constructor builds all adapters and statements once, and
 * every later call reuses them.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class CacheDao_Impl implements CacheDao {
  // Database that every adapter, statement and query runs against; it also supplies the begin,
  // mark-successful and end transaction calls used by each write.
  private final RoomDatabase __db;

  // Writes a single SegmentosGuardados into segmentos per guardaSegmentos call.
  private final EntityInsertionAdapter<SegmentosGuardados> __insertionAdapterOfSegmentosGuardados;

  // Writes FichaGuardada rows into fichas, turning nullable fields into SQL NULL.
  private final EntityInsertionAdapter<FichaGuardada> __insertionAdapterOfFichaGuardada;

  // Writes one FilaGuardada into filas per guardaFila call.
  private final EntityInsertionAdapter<FilaGuardada> __insertionAdapterOfFilaGuardada;

  // Compiled DELETE reused by limpiaSegmentos; every acquire must be matched by a release so the
  // statement can be handed out again.
  private final SharedSQLiteStatement __preparedStmtOfLimpiaSegmentos;

  // Compiled DELETE reused by limpiaFichas, with the same acquire and release pairing.
  private final SharedSQLiteStatement __preparedStmtOfLimpiaFichas;

  // Compiled DELETE reused by limpiaFilas, with the same acquire and release pairing.
  private final SharedSQLiteStatement __preparedStmtOfLimpiaFilas;

  // Compiled DELETE reused by borraTodo; it takes no arguments.
  private final SharedSQLiteStatement __preparedStmtOfBorraTodo;

  public CacheDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSegmentosGuardados = new EntityInsertionAdapter<SegmentosGuardados>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // With OR REPLACE, a row that conflicts on a key or unique constraint is deleted and the
        // new one inserted, so saving the same entry twice overwrites it instead of failing.
        return "INSERT OR REPLACE INTO `segmentos` (`clave`,`temporadaClave`,`lista`,`cuando`) VALUES (?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final SegmentosGuardados entity) {
        // Placeholders are 1-based and follow the column order of the INSERT, so reordering the
        // columns means moving these bind indices too. These four fields are bound without null
        // checks.
        statement.bindString(1, entity.getClave());
        statement.bindString(2, entity.getTemporadaClave());
        statement.bindString(3, entity.getLista());
        // cuando is the value that limpiaSegmentos later compares against its cutoff.
        statement.bindLong(4, entity.getCuando());
      }
    };
    this.__insertionAdapterOfFichaGuardada = new EntityInsertionAdapter<FichaGuardada>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // There are seventeen placeholders, and the bind indices below must match this column list
        // position by position.
        return "INSERT OR REPLACE INTO `fichas` (`clave`,`servidor`,`id`,`titulo`,`tipo`,`anio`,`sinopsis`,`duracionMs`,`posicionMs`,`vista`,`imagenPrincipalId`,`imagenFondoId`,`serieId`,`serieTitulo`,`temporada`,`episodio`,`guardada`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final FichaGuardada entity) {
        statement.bindString(1, entity.getClave());
        statement.bindString(2, entity.getServidor());
        statement.bindString(3, entity.getId());
        statement.bindString(4, entity.getTitulo());
        statement.bindString(5, entity.getTipo());
        // Nullable fields get bindNull so the column stores SQL NULL, and fichas reads that back
        // as null through isNull. For example, an anio of null stays null instead of becoming a
        // number.
        if (entity.getAnio() == null) {
          statement.bindNull(6);
        } else {
          statement.bindLong(6, entity.getAnio());
        }
        if (entity.getSinopsis() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getSinopsis());
        }
        if (entity.getDuracionMs() == null) {
          statement.bindNull(8);
        } else {
          statement.bindLong(8, entity.getDuracionMs());
        }
        statement.bindLong(9, entity.getPosicionMs());
        // The boolean is stored as an integer, with true as 1 and false as 0. On reading, any
        // non-zero value counts as true.
        final int _tmp = entity.getVista() ? 1 : 0;
        statement.bindLong(10, _tmp);
        if (entity.getImagenPrincipalId() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getImagenPrincipalId());
        }
        if (entity.getImagenFondoId() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getImagenFondoId());
        }
        if (entity.getSerieId() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.getSerieId());
        }
        if (entity.getSerieTitulo() == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, entity.getSerieTitulo());
        }
        if (entity.getTemporada() == null) {
          statement.bindNull(15);
        } else {
          statement.bindLong(15, entity.getTemporada());
        }
        if (entity.getEpisodio() == null) {
          statement.bindNull(16);
        } else {
          statement.bindLong(16, entity.getEpisodio());
        }
        // guardada is the value that limpiaFichas compares against its cutoff.
        statement.bindLong(17, entity.getGuardada());
      }
    };
    this.__insertionAdapterOfFilaGuardada = new EntityInsertionAdapter<FilaGuardada>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `filas` (`clave`,`titulo`,`ids`,`guardada`) VALUES (?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final FilaGuardada entity) {
        statement.bindString(1, entity.getClave());
        statement.bindString(2, entity.getTitulo());
        statement.bindString(3, entity.getIds());
        // guardada drives both the cutoff in limpiaFilas and the ordering in filasDe.
        statement.bindLong(4, entity.getGuardada());
      }
    };
    this.__preparedStmtOfLimpiaSegmentos = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // The comparison is strict. With a cutoff of 1000, a row with cuando 999 is removed and a
        // row with cuando 1000 stays.
        final String _query = "DELETE FROM segmentos WHERE cuando < ?";
        return _query;
      }
    };
    this.__preparedStmtOfLimpiaFichas = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Uses the same strict comparison on guardada: a cutoff of 1000 removes 999 and keeps
        // 1000.
        final String _query = "DELETE FROM fichas WHERE guardada < ?";
        return _query;
      }
    };
    this.__preparedStmtOfLimpiaFilas = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Uses the same strict comparison on guardada, applied to filas.
        final String _query = "DELETE FROM filas WHERE guardada < ?";
        return _query;
      }
    };
    this.__preparedStmtOfBorraTodo = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Empties only fichas; rows in segmentos and filas are left as they are by borraTodo.
        final String _query = "DELETE FROM fichas";
        return _query;
      }
    };
  }

  @Override
  public Object guardaSegmentos(final SegmentosGuardados segmentosGuardados,
      final Continuation<? super Unit> continuation) {
    // The true flag makes Room run the callable on its transaction executor. The returned Object
    // is either the result or the suspension marker for the calling coroutine.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The transaction commits only if setTransactionSuccessful is reached. If insert throws,
        // endTransaction in finally rolls back, and the exception reaches the caller's coroutine.
        __db.beginTransaction();
        try {
          __insertionAdapterOfSegmentosGuardados.insert(segmentosGuardados);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object guardaFichas(final List<FichaGuardada> fichas,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // The whole list goes in inside one transaction, so a failure partway through leaves
          // none of the rows written. An empty list writes nothing and still commits.
          __insertionAdapterOfFichaGuardada.insert(fichas);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object guardaFila(final FilaGuardada fila, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // A single row, upserted under the same commit-or-rollback pattern as the other writes.
          __insertionAdapterOfFilaGuardada.insert(fila);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object limpiaSegmentos(final long antesDe, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The statement is acquired before the transaction starts. The outer finally returns it
        // even when the delete throws; otherwise later calls could not reuse the shared slot.
        final SupportSQLiteStatement _stmt = __preparedStmtOfLimpiaSegmentos.acquire();
        int _argIndex = 1;
        // antesDe is bound once to the only placeholder, the cutoff of the DELETE.
        _stmt.bindLong(_argIndex, antesDe);
        try {
          __db.beginTransaction();
          try {
            // executeUpdateDelete returns how many rows were removed, but that count is dropped
            // and the method completes with Unit.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfLimpiaSegmentos.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Object limpiaFichas(final long antesDe, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // Follows the same acquire, bind, transaction and release order as limpiaSegmentos,
        // applied to fichas.
        final SupportSQLiteStatement _stmt = __preparedStmtOfLimpiaFichas.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, antesDe);
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfLimpiaFichas.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Object limpiaFilas(final long antesDe, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // Follows the same acquire, bind, transaction and release order, applied to filas.
        final SupportSQLiteStatement _stmt = __preparedStmtOfLimpiaFilas.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, antesDe);
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfLimpiaFilas.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Object borraTodo(final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // Nothing is bound here because the DELETE has no placeholder.
        final SupportSQLiteStatement _stmt = __preparedStmtOfBorraTodo.acquire();
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfBorraTodo.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Object segmentos(final String clave,
      final Continuation<? super SegmentosGuardados> continuation) {
    // The argument is bound here on the calling thread, and the query itself runs later inside the
    // callable.
    final String _sql = "SELECT * FROM segmentos WHERE clave = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, clave);
    // The cancellation signal lets Room stop the running query when the calling coroutine is
    // cancelled. The false flag means this read opens no transaction.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<SegmentosGuardados>() {
      @Override
      @Nullable
      public SegmentosGuardados call() throws Exception {
        // The cursor and the pooled statement are both freed in finally, so the statement goes
        // back to Room's pool even if mapping throws.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are found by name because the query is SELECT *, and a missing column throws
          // rather than reading the wrong one.
          final int _cursorIndexOfClave = CursorUtil.getColumnIndexOrThrow(_cursor, "clave");
          final int _cursorIndexOfTemporadaClave = CursorUtil.getColumnIndexOrThrow(_cursor, "temporadaClave");
          final int _cursorIndexOfLista = CursorUtil.getColumnIndexOrThrow(_cursor, "lista");
          final int _cursorIndexOfCuando = CursorUtil.getColumnIndexOrThrow(_cursor, "cuando");
          final SegmentosGuardados _result;
          // Only the first matching row is mapped. If nothing matches, the result is null, which
          // the suspend caller receives as an absent entry.
          if (_cursor.moveToFirst()) {
            final String _tmpClave;
            _tmpClave = _cursor.getString(_cursorIndexOfClave);
            final String _tmpTemporadaClave;
            _tmpTemporadaClave = _cursor.getString(_cursorIndexOfTemporadaClave);
            final String _tmpLista;
            _tmpLista = _cursor.getString(_cursorIndexOfLista);
            final long _tmpCuando;
            _tmpCuando = _cursor.getLong(_cursorIndexOfCuando);
            _result = new SegmentosGuardados(_tmpClave,_tmpTemporadaClave,_tmpLista,_tmpCuando);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Object segmentosDeTemporada(final String clave,
      final Continuation<? super List<SegmentosGuardados>> continuation) {
    // Matches on temporadaClave rather than clave, so every segmentos row of that season comes
    // back. There is no ORDER BY, so row order is whatever SQLite returns.
    final String _sql = "SELECT * FROM segmentos WHERE temporadaClave = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, clave);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<SegmentosGuardados>>() {
      @Override
      @NonNull
      public List<SegmentosGuardados> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfClave = CursorUtil.getColumnIndexOrThrow(_cursor, "clave");
          final int _cursorIndexOfTemporadaClave = CursorUtil.getColumnIndexOrThrow(_cursor, "temporadaClave");
          final int _cursorIndexOfLista = CursorUtil.getColumnIndexOrThrow(_cursor, "lista");
          final int _cursorIndexOfCuando = CursorUtil.getColumnIndexOrThrow(_cursor, "cuando");
          // Capacity is preset from the row count. If nothing matches, the result is an empty
          // list, never null.
          final List<SegmentosGuardados> _result = new ArrayList<SegmentosGuardados>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final SegmentosGuardados _item;
            final String _tmpClave;
            _tmpClave = _cursor.getString(_cursorIndexOfClave);
            final String _tmpTemporadaClave;
            _tmpTemporadaClave = _cursor.getString(_cursorIndexOfTemporadaClave);
            final String _tmpLista;
            _tmpLista = _cursor.getString(_cursorIndexOfLista);
            final long _tmpCuando;
            _tmpCuando = _cursor.getLong(_cursorIndexOfCuando);
            _item = new SegmentosGuardados(_tmpClave,_tmpTemporadaClave,_tmpLista,_tmpCuando);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Object fichas(final List<String> claves,
      final Continuation<? super List<FichaGuardada>> continuation) {
    // The IN list gets one placeholder per key. For three keys, the SQL ends in IN (?,?,?) and the
    // keys are bound in list order to indices 1, 2 and 3.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM fichas WHERE clave IN (");
    final int _inputSize = claves.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // An empty list adds no placeholders and binds no arguments.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // A duplicate key only repeats a placeholder. A matching row still comes back once, because IN
    // tests membership.
    for (String _item : claves) {
      _statement.bindString(_argIndex, _item);
      _argIndex++;
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<FichaGuardada>>() {
      @Override
      @NonNull
      public List<FichaGuardada> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfClave = CursorUtil.getColumnIndexOrThrow(_cursor, "clave");
          final int _cursorIndexOfServidor = CursorUtil.getColumnIndexOrThrow(_cursor, "servidor");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTitulo = CursorUtil.getColumnIndexOrThrow(_cursor, "titulo");
          final int _cursorIndexOfTipo = CursorUtil.getColumnIndexOrThrow(_cursor, "tipo");
          final int _cursorIndexOfAnio = CursorUtil.getColumnIndexOrThrow(_cursor, "anio");
          final int _cursorIndexOfSinopsis = CursorUtil.getColumnIndexOrThrow(_cursor, "sinopsis");
          final int _cursorIndexOfDuracionMs = CursorUtil.getColumnIndexOrThrow(_cursor, "duracionMs");
          final int _cursorIndexOfPosicionMs = CursorUtil.getColumnIndexOrThrow(_cursor, "posicionMs");
          final int _cursorIndexOfVista = CursorUtil.getColumnIndexOrThrow(_cursor, "vista");
          final int _cursorIndexOfImagenPrincipalId = CursorUtil.getColumnIndexOrThrow(_cursor, "imagenPrincipalId");
          final int _cursorIndexOfImagenFondoId = CursorUtil.getColumnIndexOrThrow(_cursor, "imagenFondoId");
          final int _cursorIndexOfSerieId = CursorUtil.getColumnIndexOrThrow(_cursor, "serieId");
          final int _cursorIndexOfSerieTitulo = CursorUtil.getColumnIndexOrThrow(_cursor, "serieTitulo");
          final int _cursorIndexOfTemporada = CursorUtil.getColumnIndexOrThrow(_cursor, "temporada");
          final int _cursorIndexOfEpisodio = CursorUtil.getColumnIndexOrThrow(_cursor, "episodio");
          final int _cursorIndexOfGuardada = CursorUtil.getColumnIndexOrThrow(_cursor, "guardada");
          // There is no ORDER BY, so rows are not returned in the order of claves.
          final List<FichaGuardada> _result = new ArrayList<FichaGuardada>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final FichaGuardada _item_1;
            final String _tmpClave;
            _tmpClave = _cursor.getString(_cursorIndexOfClave);
            final String _tmpServidor;
            _tmpServidor = _cursor.getString(_cursorIndexOfServidor);
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpTitulo;
            _tmpTitulo = _cursor.getString(_cursorIndexOfTitulo);
            final String _tmpTipo;
            _tmpTipo = _cursor.getString(_cursorIndexOfTipo);
            final Integer _tmpAnio;
            // Nullable columns are checked with isNull first, so a stored NULL comes back as null
            // and is not read through getInt, which has no null result.
            if (_cursor.isNull(_cursorIndexOfAnio)) {
              _tmpAnio = null;
            } else {
              _tmpAnio = _cursor.getInt(_cursorIndexOfAnio);
            }
            final String _tmpSinopsis;
            if (_cursor.isNull(_cursorIndexOfSinopsis)) {
              _tmpSinopsis = null;
            } else {
              _tmpSinopsis = _cursor.getString(_cursorIndexOfSinopsis);
            }
            final Long _tmpDuracionMs;
            if (_cursor.isNull(_cursorIndexOfDuracionMs)) {
              _tmpDuracionMs = null;
            } else {
              _tmpDuracionMs = _cursor.getLong(_cursorIndexOfDuracionMs);
            }
            final long _tmpPosicionMs;
            // posicionMs and guardada map to primitive longs and are read without a null check.
            _tmpPosicionMs = _cursor.getLong(_cursorIndexOfPosicionMs);
            final boolean _tmpVista;
            final int _tmp;
            // Any non-zero integer becomes true, matching the 1 or 0 written by the insertion
            // adapter.
            _tmp = _cursor.getInt(_cursorIndexOfVista);
            _tmpVista = _tmp != 0;
            final String _tmpImagenPrincipalId;
            if (_cursor.isNull(_cursorIndexOfImagenPrincipalId)) {
              _tmpImagenPrincipalId = null;
            } else {
              _tmpImagenPrincipalId = _cursor.getString(_cursorIndexOfImagenPrincipalId);
            }
            final String _tmpImagenFondoId;
            if (_cursor.isNull(_cursorIndexOfImagenFondoId)) {
              _tmpImagenFondoId = null;
            } else {
              _tmpImagenFondoId = _cursor.getString(_cursorIndexOfImagenFondoId);
            }
            final String _tmpSerieId;
            if (_cursor.isNull(_cursorIndexOfSerieId)) {
              _tmpSerieId = null;
            } else {
              _tmpSerieId = _cursor.getString(_cursorIndexOfSerieId);
            }
            final String _tmpSerieTitulo;
            if (_cursor.isNull(_cursorIndexOfSerieTitulo)) {
              _tmpSerieTitulo = null;
            } else {
              _tmpSerieTitulo = _cursor.getString(_cursorIndexOfSerieTitulo);
            }
            final Integer _tmpTemporada;
            if (_cursor.isNull(_cursorIndexOfTemporada)) {
              _tmpTemporada = null;
            } else {
              _tmpTemporada = _cursor.getInt(_cursorIndexOfTemporada);
            }
            final Integer _tmpEpisodio;
            if (_cursor.isNull(_cursorIndexOfEpisodio)) {
              _tmpEpisodio = null;
            } else {
              _tmpEpisodio = _cursor.getInt(_cursorIndexOfEpisodio);
            }
            final long _tmpGuardada;
            _tmpGuardada = _cursor.getLong(_cursorIndexOfGuardada);
            // Constructor arguments follow the same field order as the INSERT column list.
            _item_1 = new FichaGuardada(_tmpClave,_tmpServidor,_tmpId,_tmpTitulo,_tmpTipo,_tmpAnio,_tmpSinopsis,_tmpDuracionMs,_tmpPosicionMs,_tmpVista,_tmpImagenPrincipalId,_tmpImagenFondoId,_tmpSerieId,_tmpSerieTitulo,_tmpTemporada,_tmpEpisodio,_tmpGuardada);
            _result.add(_item_1);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Object fila(final String clave, final Continuation<? super FilaGuardada> continuation) {
    // Single-row lookup in filas by clave, using the same bind-then-query pattern as segmentos.
    final String _sql = "SELECT * FROM filas WHERE clave = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, clave);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<FilaGuardada>() {
      @Override
      @Nullable
      public FilaGuardada call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfClave = CursorUtil.getColumnIndexOrThrow(_cursor, "clave");
          final int _cursorIndexOfTitulo = CursorUtil.getColumnIndexOrThrow(_cursor, "titulo");
          final int _cursorIndexOfIds = CursorUtil.getColumnIndexOrThrow(_cursor, "ids");
          final int _cursorIndexOfGuardada = CursorUtil.getColumnIndexOrThrow(_cursor, "guardada");
          final FilaGuardada _result;
          // Only the first matching row is mapped, and null is returned when none matches.
          if (_cursor.moveToFirst()) {
            final String _tmpClave;
            _tmpClave = _cursor.getString(_cursorIndexOfClave);
            final String _tmpTitulo;
            _tmpTitulo = _cursor.getString(_cursorIndexOfTitulo);
            final String _tmpIds;
            _tmpIds = _cursor.getString(_cursorIndexOfIds);
            final long _tmpGuardada;
            _tmpGuardada = _cursor.getLong(_cursorIndexOfGuardada);
            _result = new FilaGuardada(_tmpClave,_tmpTitulo,_tmpIds,_tmpGuardada);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Object filasDe(final String prefijo,
      final Continuation<? super List<FilaGuardada>> continuation) {
    // Appending '%' to the bound value turns this into a prefix match: prefijo 'ab' matches claves
    // 'ab' and 'abc' but not 'xab'. Any % or _ inside prefijo also acts as a LIKE wildcard. Rows
    // come back in ascending guardada.
    final String _sql = "SELECT * FROM filas WHERE clave LIKE ? || '%' ORDER BY guardada";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, prefijo);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<FilaGuardada>>() {
      @Override
      @NonNull
      public List<FilaGuardada> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfClave = CursorUtil.getColumnIndexOrThrow(_cursor, "clave");
          final int _cursorIndexOfTitulo = CursorUtil.getColumnIndexOrThrow(_cursor, "titulo");
          final int _cursorIndexOfIds = CursorUtil.getColumnIndexOrThrow(_cursor, "ids");
          final int _cursorIndexOfGuardada = CursorUtil.getColumnIndexOrThrow(_cursor, "guardada");
          // If nothing matches, the result is an empty list; otherwise the rows keep the ascending
          // guardada order from the query.
          final List<FilaGuardada> _result = new ArrayList<FilaGuardada>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final FilaGuardada _item;
            final String _tmpClave;
            _tmpClave = _cursor.getString(_cursorIndexOfClave);
            final String _tmpTitulo;
            _tmpTitulo = _cursor.getString(_cursorIndexOfTitulo);
            final String _tmpIds;
            _tmpIds = _cursor.getString(_cursorIndexOfIds);
            final long _tmpGuardada;
            _tmpGuardada = _cursor.getLong(_cursorIndexOfGuardada);
            _item = new FilaGuardada(_tmpClave,_tmpTitulo,_tmpIds,_tmpGuardada);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // No type converters are listed, because every mapped field is read and written directly as a
    // string, an integer or NULL.
    return Collections.emptyList();
  }
}
