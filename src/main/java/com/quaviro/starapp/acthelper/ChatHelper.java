/*
 * Holds the message list for one conversation between the logged-in user and mUserId, and the chat
 * screen reads it through cloneData. A normal load shows up to 20 messages saved in the database
 * first, then asks the server through TaskHelper with this object as listener. onTaskFinish merges
 * a more page (action 74), replaces the list with any other page and stores that page in the
 * background, then passes every result on to the screen's listener. Audio and picture messages are
 * uploaded first, and the upload result triggers the actual send. Deletes and text sends report
 * straight to the screen's listener.
 */
package com.quaviro.starapp.acthelper;

import android.content.Context;
import android.os.AsyncTask;

import com.quaviro.starapp.controller.UserDataController;
import com.quaviro.starapp.database.ChatModel;
import com.quaviro.starapp.database.DatabaseManager;
import com.quaviro.starapp.task.ITaskListener;
import com.quaviro.tools.utils.LogUtil;
import com.quaviro.tools.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class ChatHelper implements ITaskListener {

    private static final int               MESSAGE_INSERT = 1;
    private static final int               MESSAGE_UPDATE = 2;
    /**
     * Index 0 is the newest message; more pages are appended by inserList, so older messages sit
     * at the tail.
     */
    private List<ChatModel>                mChatList      = new ArrayList<ChatModel>();
    /**
     * Every saved message for this conversation, kept after the first query that returns a list;
     * only its first 20 are shown.
     */
    private List<ChatModel>                mDBChatList;
    private DatabaseManager                mDB;
    private ITaskListener                  mActListener;
    private long                           mUserId;
    private long                           delMsgId;

    public ChatHelper() {

    }

    public ChatHelper(ITaskListener listener, long userId) {
        mActListener = listener;
        mUserId = userId;
        mDB = DatabaseManager.getInstance();
    }

    /**
     * A copy, so the caller can iterate it or hand it to an adapter while this helper keeps
     * changing mChatList.
     */
    public ArrayList<ChatModel> cloneData() {
        if (mChatList == null) {
            return null;
        }
        return new ArrayList<ChatModel>(mChatList);
    }

    /**
     * With reset the saved messages are skipped and only the server is asked (action 73);
     * otherwise the screen gets the database messages first under action 72, then the server
     * result under the same id.
     */
    public void loadChats(Context context, long toUid, int firstTime, boolean reset) {
        if (reset) {
            TaskHelper.loadChats(context, this, toUid, firstTime, 73);
        } else {
            // the saved conversation shows at once; the server's page replaces it when it arrives
            if (loadDataFromDB()) {
                mActListener.onTaskFinish(0, 72, mChatList);
            }
            TaskHelper.loadChats(context, this, toUid, firstTime, 72);
        }
    }

    public void loadMoreChats(Context context, long receiveUid, int start) {
        TaskHelper.loadChats(context, this, receiveUid, start, 74);
    }

    public void deleteAllChats(Context context, long toUid) {
        TaskHelper.deleteChats(context, mActListener, toUid);
    }

    /**
     * Only the latest id is kept, so a second delete started before the first result arrives
     * overwrites it for getDelMsgId.
     */
    public void deleteChatMsg(Context context, long id) {
        TaskHelper.deleteChat(context, mActListener, id);
        this.setDelMsgId(id);
    }

    public void delListMsg(ChatModel model) {
        if (mChatList != null) {
            if (mChatList.contains(model)) {
                mChatList.remove(model);
            }
        }
    }

    public void addListMsg(ChatModel model) {
        if (mChatList != null) {
            mChatList.add(0, model);// 添加新消息不能加到尾部，尾部是最久远消息
        }
    }

    public void clearListMsg() {
        if (mChatList != null) {
            mChatList.clear();
        }
    }

    public long getDelMsgId() {
        return delMsgId;
    }

    public void setDelMsgId(long delMsgId) {
        this.delMsgId = delMsgId;
    }

    /**
     * Example: 35 saved rows give 20 entries and 5 rows give 5; entries already in mChatList are
     * skipped by inserList. Returns false when nothing is saved, so loadChats sends no early
     * result.
     */
    public boolean loadDataFromDB() {
        LogUtil.i("initDataFromDB");
        int count = 20;
        initDBList();
        if (mDBChatList == null || mDBChatList.size() == 0) {
            return false;
        } else {
            int dbCount = mDBChatList.size();
            if (dbCount > count) {
                dbCount = count;
            }
            ArrayList<ChatModel> dbList = new ArrayList<ChatModel>(dbCount);
            for (int i = 0; i < dbCount; i++) {
                dbList.add(mDBChatList.get(i));
            }
            inserList(dbList, false);
            return true;
        }
    }

    private void initDBList() {
        // The query runs until it finds saved messages; after that the rows read are kept.
        if (mDBChatList == null) {
            // Locks the shared database manager, so this query does not run alongside other code
            // that synchronizes on the same instance.
            synchronized (mDB) {
                mDBChatList = mDB.getChatList(
                        String.valueOf(UserDataController.getInstance().getYytToken().yytUid),
                        String.valueOf(mUserId));
            }
        }
    }

    public boolean inserList(ArrayList<ChatModel> chatList, boolean isLoadMore) {
        return inserList(chatList, isLoadMore, true);
    }

    /**
     * Appends only entries that mChatList does not already contain by equals, so a page that
     * overlaps what is shown adds no duplicates. A null or empty page returns false and leaves the
     * list unchanged.
     */
    public boolean inserList(ArrayList<ChatModel> chatList, boolean isLoadMore, boolean markList) {
        if (chatList == null || chatList.size() == 0) {
            return false;
        }
        synchronized (mChatList) {
            for (ChatModel chatModel : chatList) {
                if (!mChatList.contains(chatModel)) {
                    mChatList.add(chatModel);
                }
            }
        }
        return true;
    }

    /**
     * Null or empty items return false and keep the current list, so an empty server page does not
     * wipe messages already shown.
     */
    public boolean updateList(ArrayList<ChatModel> items, boolean synDb) {
        if (items == null || items.size() == 0) {
            return false;
        } else {
            synchronized (mChatList) {
                mChatList.clear();
                mChatList.addAll(items);
                if (synDb) {
                    // The database task writes and clears its own copy of the list, so callers may
                    // keep using items after a synced update.
                    new DBAsyncTask(new ArrayList<ChatModel>(items)).execute(MESSAGE_UPDATE);
                }
            }
            return true;
        }
    }

    @Override
    public void onTaskFinish(int code, int actionId, Object data) {
        // Only successful results touch the list; failures are still passed on below.
        if (code == 0) {
            if(actionId == 44) {
                // audio uploaded, send it as a chat message
                String url = (String) data;
                TaskHelper.sendChat(null, mActListener, mUserId, url, null, null);
            }else if(actionId == 42) {
                // picture uploaded, send it as a chat message
                String url = (String) data;
                TaskHelper.sendChat(null, mActListener, mUserId, null, url, null);
            }else if (data != null) {
                try {
                    ArrayList<ChatModel> dataList = (ArrayList<ChatModel>) data;
                    if (actionId == 74) {
                        inserList(dataList, true);
                    } else {
                        updateList(dataList, true);
                    }
                } catch (Exception e) {
                    LogUtil.e(e.getMessage());
                }
            }
        }
        // Every result, including uploads and failures, reaches the screen after the list has been
        // updated, so the screen can read cloneData at this point.
        mActListener.onTaskFinish(code, actionId, data);
    }

    /**
     * With no audio path the text is sent at once. With one, the file is uploaded and onTaskFinish
     * sends the message with the returned URL to mUserId, not to uid.
     */
    public void sendChat(Context context, long uid, String audioUrl, int len, String text) {
        LogUtil.i("sendChat");
        if (Utils.isEmpty(audioUrl)) {
            TaskHelper.sendChat(context, mActListener, uid, null, null, text);
        } else {
            TaskHelper.uploadFile(context, this, audioUrl, true);
        }
    }

    public void sendChatPic(Context context, long uid, String picUrl) {
        LogUtil.i("sendChatPic");
        if (!Utils.isEmpty(picUrl)) {
            TaskHelper.uploadFile(context, this, picUrl, false);
        }
    }

    /**
     * Runs the database write off the main thread; the first execute argument picks the action,
     * and only MESSAGE_UPDATE writes anything.
     */
    private class DBAsyncTask extends AsyncTask<Object, Void, Void> {

        private List<ChatModel> mItems;

        public DBAsyncTask(List<ChatModel> items) {
            mItems = items;
        }

        @Override
        protected Void doInBackground(Object... values) {
            switch ((Integer) values[0]) {
                case MESSAGE_UPDATE:
                    mDB.insertChat(mItems);
                    mItems.clear();
                    break;
                case MESSAGE_INSERT:
                    break;
            }
            return null;
        }

    }

}
