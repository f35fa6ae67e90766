/*
 * Pairs a message id with an optional original message id and an in_type value, and turns each id
 * into a MsgModel on demand through the attached DaoSession. Each to-one getter keeps the loaded
 * model together with the key it was loaded for, and reloads only when the current id differs.
 * Changing msgId or org_msgId by a plain setter therefore causes a fresh load on the next access.
 * The object setters update the id and the cached key together, so no reload follows. Without a
 * session, loads and the delete, update and refresh calls throw DaoException.
 */
package com.quaviro.starapp.database;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;

public class MsgNode implements Serializable {

    /**
     * Serves both as this row's key and as the key used to load msg, so the node and its MsgModel
     * share one id.
     */
    private Long msgId;
    private String strId;
    /**
     * Key of the second related MsgModel; may be null.
     */
    private Long org_msgId;
    private Long in_type;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient MsgNodeDao myDao;

    private MsgModel msg;
    /**
     * Key that msg was last loaded or set for, compared with msgId on each getMsg.
     */
    private Long msg__resolvedKey;

    private MsgModel org_msg;
    private Long org_msg__resolvedKey;

    public MsgNode() {
    }

    public MsgNode(Long msgId) {
        this.msgId = msgId;
    }

    public MsgNode(Long msgId, String strId, Long org_msgId, Long in_type) {
        this.msgId = msgId;
        this.strId = strId;
        this.org_msgId = org_msgId;
        this.in_type = in_type;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getMsgNodeDao() : null;
    }

    public Long getMsgId() {
        return msgId;
    }

    public void setMsgId(Long msgId) {
        this.msgId = msgId;
    }

    public String getStrId() {
        return strId;
    }

    public void setStrId(String strId) {
        this.strId = strId;
    }

    public Long getOrg_msgId() {
        return org_msgId;
    }

    public void setOrg_msgId(Long org_msgId) {
        this.org_msgId = org_msgId;
    }

    public Long getIn_type() {
        return in_type;
    }

    public void setIn_type(Long in_type) {
        this.in_type = in_type;
    }

    /** To-one relationship, resolved on first access. */
    public MsgModel getMsg() {
        // Example: after a load for id 7, setMsgId(9) makes the keys differ, so the next call
        // loads id 9; calls for an unchanged id return the cached object without a query.
        if (msg__resolvedKey == null || !msg__resolvedKey.equals(msgId)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            MsgModelDao targetDao = daoSession.getMsgModelDao();
            msg = targetDao.load(msgId);
            msg__resolvedKey = msgId;
        }
        return msg;
    }

    public void setMsg(MsgModel msg) {
        this.msg = msg;
        // For a non-null model, getMsg then returns it without a query; passing null clears the id
        // and the resolved key, so the next getMsg goes back to the DAO.
        msgId = msg == null ? null : msg.getMsgId();
        msg__resolvedKey = msgId;
    }

    /** To-one relationship, resolved on first access. */
    public MsgModel getOrg_msg() {
        // Same check as getMsg, applied to org_msgId.
        if (org_msg__resolvedKey == null || !org_msg__resolvedKey.equals(org_msgId)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            MsgModelDao targetDao = daoSession.getMsgModelDao();
            org_msg = targetDao.load(org_msgId);
            org_msg__resolvedKey = org_msgId;
        }
        return org_msg;
    }

    public void setOrg_msg(MsgModel org_msg) {
        this.org_msg = org_msg;
        org_msgId = org_msg == null ? null : org_msg.getMsgId();
        org_msg__resolvedKey = org_msgId;
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // Needs a session attached through __setDaoSession with a non-null value.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

}
