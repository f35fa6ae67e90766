/*
 * Persists MsgNode entities in the msglist table through greenDAO's AbstractDao, which calls
 * bindValues to write the four fields into statement parameters and readEntity or readKey to
 * rebuild them from cursor columns, in the order that Properties and createTable declare. Each
 * attached entity receives the DaoSession. The deep-load methods use the session's MsgModelDao to
 * join each msglist row to the messages table twice, once on MSG_ID and once on ORG_MSG_ID, and
 * fill two MsgModel references. _queryMsgModel_RtMsgs lists the nodes that share an ORG_MSG_ID
 * through one cached query.
 */
package com.quaviro.starapp.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.internal.SqlUtils;

import java.util.ArrayList;
import java.util.List;

public class MsgNodeDao extends AbstractDao<MsgNode, Long> {

    public static final String TABLENAME = "msglist";

    /**
     * Properties of entity MsgNode.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each ordinal is the column's position in the row, matching createTable and the offset +
         * 0 to offset + 3 reads below; only MsgId carries the primary-key flag.
         */
        public final static Property MsgId = new Property(0, Long.class, "msgId", true, "MSG_ID");
        public final static Property StrId = new Property(1, String.class, "strId", false, "STR_ID");
        public final static Property Org_msgId = new Property(2, Long.class, "org_msgId", false, "ORG_MSG_ID");
        public final static Property In_type = new Property(3, Long.class, "in_type", false, "IN_TYPE");
    };

    /**
     * Only the two-argument constructor sets this; with the other one it stays null, and
     * getSelectDeep and loadCurrentDeep call methods on it, so deep loading needs the session
     * constructor.
     */
    private DaoSession daoSession;

    private Query<MsgNode> msgModel_RtMsgsQuery;

    public MsgNodeDao(DaoConfig config) {
        super(config);
    }
    
    public MsgNodeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // MSG_ID INTEGER PRIMARY KEY makes the id an alias for SQLite's rowid, so a node inserted
        // with a null msgId gets a generated id, which updateKeyAfterInsert copies back.
        db.execSQL("CREATE TABLE " + constraint + "'msglist' (" + //
                "'MSG_ID' INTEGER PRIMARY KEY ," + // 0: msgId
                "'STR_ID' TEXT," + // 1: strId
                "'ORG_MSG_ID' INTEGER," + // 2: org_msgId
                "'IN_TYPE' INTEGER);"); // 3: in_type
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'msglist'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, MsgNode entity) {
        // Null fields are skipped rather than bound, so clearing first leaves every skipped
        // parameter NULL instead of a value from an earlier bind on this statement.
        stmt.clearBindings();
 
        Long msgId = entity.getMsgId();
        if (msgId != null) {
            stmt.bindLong(1, msgId);
        }
 
        String strId = entity.getStrId();
        if (strId != null) {
            stmt.bindString(2, strId);
        }
 
        Long org_msgId = entity.getOrg_msgId();
        if (org_msgId != null) {
            stmt.bindLong(3, org_msgId);
        }
 
        Long in_type = entity.getIn_type();
        if (in_type != null) {
            stmt.bindLong(4, in_type);
        }
    }

    @Override
    protected void attachEntity(MsgNode entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public MsgNode readEntity(Cursor cursor, int offset) {
        // Arguments must stay in column order; a NULL column reads as null, so no field gets a
        // default 0 or empty string.
        MsgNode entity = new MsgNode( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // msgId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // strId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // org_msgId
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3) // in_type
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MsgNode entity, int offset) {
        entity.setMsgId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setStrId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setOrg_msgId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setIn_type(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(MsgNode entity, long rowId) {
        // Because MSG_ID is the rowid alias, the new rowid is the id, so it is written into the
        // entity and returned as the key.
        entity.setMsgId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(MsgNode entity) {
        if(entity != null) {
            return entity.getMsgId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "rtMsgs" to-many relationship of MsgModel. */
    public synchronized List<MsgNode> _queryMsgModel_RtMsgs(Long org_msgId) {
        // synchronized stops two threads from building the cached query at once. The first
        // caller's org_msgId builds it, and every call rebinds parameter 0: a first call with 5
        // builds and runs for 5, and a later call with 9 reuses it for 9.
        if (msgModel_RtMsgsQuery == null) {
            QueryBuilder<MsgNode> queryBuilder = queryBuilder();
            queryBuilder.where(Properties.Org_msgId.eq(org_msgId));
            msgModel_RtMsgsQuery = queryBuilder.build();
        }
        // greenDAO 1.3 binds a query to the thread that built it; the task threads get their own copy.
        Query<MsgNode> query = msgModel_RtMsgsQuery.forCurrentThread();
        query.setParameter(0, org_msgId);
        return query.list();
    }

    private String selectDeep;

    protected String getSelectDeep() {
        if (selectDeep == null) {
            // Built once per DAO as SELECT with node columns under T, then message columns under
            // T0 and T1, FROM msglist T plus two LEFT JOINs; loadCurrentDeep reads the row in
            // exactly this order.
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getMsgModelDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T1", daoSession.getMsgModelDao().getAllColumns());
            builder.append(" FROM msglist T");
            // LEFT JOIN keeps a node row even when no message matches, leaving that alias's
            // columns NULL.
            builder.append(" LEFT JOIN messages T0 ON T.'MSG_ID'=T0.'MSG_ID'");
            builder.append(" LEFT JOIN messages T1 ON T.'ORG_MSG_ID'=T1.'MSG_ID'");
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected MsgNode loadCurrentDeep(Cursor cursor, boolean lock) {
        MsgNode entity = loadCurrent(cursor, 0, lock);
        // Columns after the node's own belong to T0 and then T1: MsgNode has four columns, so T0
        // starts at offset 4, and with N message columns T1 starts at 4 + N.
        int offset = getAllColumns().length;

        MsgModel msg = loadCurrentOther(daoSession.getMsgModelDao(), cursor, offset);
        entity.setMsg(msg);
        offset += daoSession.getMsgModelDao().getAllColumns().length;

        MsgModel org_msg = loadCurrentOther(daoSession.getMsgModelDao(), cursor, offset);
        entity.setOrg_msg(org_msg);

        return entity;    
    }

    public MsgNode loadDeep(Long key) {
        assertSinglePk();
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Appends an equality with a ? placeholder for each primary-key column (here only MSG_ID),
        // which the single entry of keyArray fills.
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            // No row gives null; more than one row throws with the row count.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // lock is true because this single load is not inside the identity-scope lock that
            // loadAllDeepFromCursor holds.
            return loadCurrentDeep(cursor, true);
        } finally {
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new MsgNode objects. */
    public List<MsgNode> loadAllDeepFromCursor(Cursor cursor) {
        int count = cursor.getCount();
        List<MsgNode> list = new ArrayList<MsgNode>(count);
        
        if (cursor.moveToFirst()) {
            // The scope is locked once for the whole cursor and sized for count rows, so each row
            // is read with lock false; finally unlocks even if a row throws.
            if (identityScope != null) {
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        return list;
    }
    
    protected List<MsgNode> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<MsgNode> queryDeep(String where, String... selectionArg) {
        // where is appended verbatim after the prefix, so it must begin with its clause, for
        // example "WHERE T.'IN_TYPE'=?" with "3"; MSG_ID needs an alias because all three joined
        // tables have it.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }

}
