/*
 * Gives the app one shared entry point to a greenDAO SQLite database, opened once in the private
 * constructor and reached through getInstance. Each table is reached through a DAO taken from one
 * session: users, message models and nodes, unsynced items, alarm clocks, chats, traces, image
 * packages, single images and news. Messages are split over two tables: reads build MsgItem
 * objects from MsgNode rows, and writes split items back into MsgModel and MsgNode rows. User
 * lists are also handed to FileController, whose per-level id lists getUserList later resolves
 * against the user table. Many methods lock on a DAO object so that calls touching the same table
 * run one at a time.
 */
package com.quaviro.starapp.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.quaviro.starapp.StarAppMain;
import com.quaviro.starapp.controller.FileController;
import com.quaviro.starapp.entity.MsgItem;
import com.quaviro.tools.utils.LogUtil;

import de.greenrobot.dao.internal.SqlUtils;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 
 *数据管理类
 */
public class DatabaseManager {
	/**
	 * File name given to DevOpenHelper; a different name opens a separate, empty database.
	 */
	private final static String DB_NAME = "yyt-starapp-db";
	private static DatabaseManager mInstance;
	private SQLiteDatabase db;
	private DaoMaster daoMaster;
	private DaoSession daoSession;
	private MsgModelDao msgDao;
	private MsgNodeDao nodeDao;
	private UnSyncModelDao unSyncDao;
	private UserModelDao userDao;
	private AlarmClockModelDao alarmclockDao;
	/**
	 * Maps a type number to a single value (getBasic) and to a set of values (getValues) used in
	 * the In_type column of message nodes.
	 */
	private MsgType msgType = new MsgType();
	private ChatModelDao chatModelDao;
	private TraceModelDao traceDao;
	private ImagePackageModelDao packageDao;
	private ImageSingleModelDao imageDao;
	private StarNewsModelDao newsDao;

	/**
	 * Creates the instance lazily from StarAppMain.mContext, so that context must already be set
	 * on the first call; the null check outside the lock lets later calls skip locking.
	 */
	public static DatabaseManager getInstance() {
		if (mInstance == null) {
			synchronized (DatabaseManager.class) {
				if (mInstance == null) {
					synchronized (DatabaseManager.class) {
						mInstance = new DatabaseManager(StarAppMain.mContext);
					}
				}
			}
		}
		return mInstance;
	}

	/**
	 * Opens a writable database, then builds one session and caches every DAO from it, so all
	 * methods work through that same session.
	 */
	private DatabaseManager(Context context) {
		DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, DB_NAME, null);
		db = helper.getWritableDatabase();
		daoMaster = new DaoMaster(db);
		daoSession = daoMaster.newSession();
		msgType = new MsgType();

		msgDao = daoSession.getMsgModelDao();
		nodeDao = daoSession.getMsgNodeDao();
		unSyncDao = daoSession.getUnSyncModelDao();
		userDao = daoSession.getUserModelDao();
		alarmclockDao = daoSession.getAlarmClockModelDao();
		chatModelDao = daoSession.getChatModelDao();
		traceDao = daoSession.getTraceModelDao();
		packageDao = daoSession.getImagePackageModelDao();
		imageDao = daoSession.getImageSingleModelDao();
		newsDao = daoSession.getStarNewsModelDao();
	}

	public void insertUser(UserModel uModel) {
		insertUser(uModel, false);
	}

	/**
	 * With is_rank, a stored user whose avatar matches the incoming one (both null also counts)
	 * gets only the profile fields copied onto it, so its other stored columns stay; e.g. stored
	 * avatar "a" and incoming "a" merges, incoming "b" replaces the whole row.
	 */
	public void insertUser(UserModel uModel, boolean is_rank) {
		if (uModel != null) {
			synchronized (userDao) {
				if (is_rank) {
					UserModel saveModel = userDao.load(uModel.getUid());
					if (saveModel != null && (uModel.getS_avatar() == null ? saveModel.getS_avatar() == null : uModel.getS_avatar().equals(saveModel.getS_avatar()))) {
						saveModel.setNickName(uModel.getNickName());
						saveModel.setGender(uModel.getGender());
						saveModel.setCredit(uModel.getCredit());
						saveModel.setFollowing(uModel.getFollowing());
						saveModel.setFollowMe(uModel.getFollowMe());
						saveModel.setFanTicket(uModel.getFanTicket());
						saveModel.setPhone(uModel.getPhone());
						userDao.insertOrReplace(saveModel);
					} else {
						userDao.insertOrReplace(uModel);
					}

				} else {
					userDao.insertOrReplace(uModel);
				}

			}
		}
	}

	/**
	 * greenDAO load gives null when no row has this uid.
	 */
	public UserModel getUserInfo(long uid) {
		return userDao.load(uid);
	}

	/**
	 * FileController records the list under type before the users are written in one transaction.
	 */
	public void insertUserList(List<UserModel> uList, int type) {
		if (uList != null) {
			FileController.getInstance().saveUsers(type, uList);
			userDao.insertOrReplaceInTx(uList);
		}
	}

	/**
	 * The rank path writes just six columns with a raw statement; INSERT OR REPLACE replaces the
	 * whole row, so columns not listed take their defaults.
	 */
	private void insertUserList(List<UserModel> uList, int type, boolean is_rank) {
		if (uList != null) {
			FileController.getInstance().saveUsers(type, uList);
			if (is_rank) {
				// The column order here must match the order of values bound for each user below.
				String insertQuery = SqlUtils.createSqlInsert("INSERT OR REPLACE INTO ", "userlist",
						new String[] { UserModelDao.Properties.Uid.columnName, UserModelDao.Properties.NickName.columnName, UserModelDao.Properties.Gender.columnName, UserModelDao.Properties.Credit.columnName,
						UserModelDao.Properties.Following.columnName, UserModelDao.Properties.FollowMe.columnName });
				synchronized (userDao) {
					// The batch commits as one unit; endTransaction in finally rolls back when
					// setTransactionSuccessful was not reached.
					db.beginTransaction();
					try {
						for (UserModel uModel : uList) {
							db.execSQL(insertQuery, new Object[] { uModel.getUid(), uModel.getNickName(), uModel.getGender(), uModel.getCredit(), uModel.getFollowing(), uModel.getFollowMe() });
						}
						db.setTransactionSuccessful();
					} finally {
						db.endTransaction();
					}
				}
			} else {
				userDao.insertOrReplaceInTx(uList);
			}
		}
	}

	/**
	 * Resolves the ids FileController keeps for level; an id without a stored row adds a null
	 * entry, so the result has one entry per id. No ids gives null.
	 */
	public ArrayList<UserModel> getUserList(int level) {
		ArrayList<Long> ids = FileController.getInstance().getUserIds(level);
		if (ids != null && ids.size() > 0) {
			ArrayList<UserModel> uList = new ArrayList<UserModel>(ids.size() + 1);
			for (Long id : ids) {
				uList.add(userDao.load(id));
			}
			return uList;
		}
		return null;
	}

	/**
	 * Replaces the whole table: deletes every row, then inserts items one at a time; items must
	 * not be null.
	 */
	public void updateUnsycItems(List<UnSyncModel> items) {
		unSyncDao.deleteAll();
		for (int i = 0; i < items.size(); i++) {
			unSyncDao.insert(items.get(i));
		}
	}

	public List<UnSyncModel> getUnSyncItems() {
		return unSyncDao.loadAll();
	}

	/**
	 * Sorts nodes in place by TimeSort (largest msgId first) before wrapping each in a MsgItem;
	 * null or empty input gives null, not an empty list.
	 */
	private List<MsgItem> generItems(List<MsgNode> nodes) {
		if (nodes != null && nodes.size() > 0) {
			Collections.sort(nodes, new TimeSort());
			List<MsgItem> items = new ArrayList<MsgItem>(nodes.size());
			for (MsgNode node : nodes) {
				items.add(new MsgItem(node));
			}
			return items;
		}
		return null;
	}

	/**
	 * Items without a node are skipped; null input gives null, empty input an empty list.
	 */
	private List<MsgNode> generNodes(List<MsgItem> items) {
		if (items != null) {
			List<MsgNode> nodes = new ArrayList<MsgNode>();
			for (MsgItem item : items) {
				if (item.getNode() != null) {
					nodes.add(item.getNode());
				}
			}
			return nodes;
		}
		return null;
	}

	/**
	 * In delete mode a retweeted model is collected only when its getRtMsgs() list holds fewer
	 * than two entries, e.g. one entry is collected, three are not; otherwise it is always
	 * collected.
	 */
	private List<MsgModel> generModels(List<MsgItem> items, boolean in_delete) {
		if (items != null) {
			List<MsgModel> msgs = new ArrayList<MsgModel>();
			for (MsgItem item : items) {
				if (item.getMsg() != null) {
					msgs.add(item.getMsg());
				}
				if (item.getRtMsg() != null) {
					if (in_delete && item.getRtMsg().getRtMsgs().size() < 2) {
						msgs.add(item.getRtMsg());
					} else if (!in_delete) {
						msgs.add(item.getRtMsg());
					}
				}
			}
			return msgs;
		}
		return null;
	}

	private List<MsgItem> getAllList() {
		synchronized (nodeDao) {
			List<MsgNode> nodes = nodeDao.loadAll();
			List<MsgItem> list = generItems(nodes);
			return list;
		}
	}

	/**
	 * Selects nodes whose In_type is any of the values msgType.getValues(type) returns, newest
	 * first.
	 */
	public List<MsgItem> getStatusItems(int type) {
		synchronized (nodeDao) {
			List<MsgNode> nodes = nodeDao.queryBuilder().where(MsgNodeDao.Properties.In_type.in(msgType.getValues(type))).list();
			List<MsgItem> list = generItems(nodes);
			return list;
		}
	}

	/**
	 * Saves a batch of messages for one type, merging type values with rows already stored and,
	 * with reset, removing stored rows that belonged only to this type.
	 */
	public void insertMsgItems(List<MsgItem> items, boolean reset, int type) {
		LogUtil.i("insertMsgItems:" + type);
		if (items != null) {
			for (MsgItem item : items) {
				// Every incoming item must have a node; each is tagged with this type's single
				// value first.
				item.getNode().setIn_type(msgType.getBasic(type));
			}
			List<MsgItem> list = getAllList();
			// list is null when no nodes are stored, which skips merging and deleting.
			if (list != null && list.size() >= 0) {
				for (MsgItem item : items) {
					// Matching uses MsgItem equality; the stored In_type is ORed in so the item
					// keeps every type it had, e.g. stored 1 and new 2 give 3. Removing the match
					// leaves list holding only stored items absent from the batch.
					if (list.contains(item)) {
						Long new_type = item.getNode().getIn_type();
						Long old_type = list.get(list.indexOf(item)).getNode().getIn_type();
						if (old_type != null) {
							item.getNode().setIn_type((old_type | new_type));
						}
						list.remove(item);
					}
				}
				// Leftovers with no node, no In_type, or an In_type equal to this type's single
				// value are marked for deletion; leftovers also tagged with other types stay.
				List<MsgItem> delete_items = new ArrayList<MsgItem>();
				for (int i = 0; i < list.size(); i++) {
					MsgItem item = list.get(i);
					if (item.getNode() == null || item.getNode().getIn_type() == null || item.getNode().getIn_type() == msgType.getBasic(type)) {
						delete_items.add(item);
					}
				}
				// Models are deleted before nodes, and only when reset is set.
				if (reset && delete_items.size() > 0) {
					synchronized (msgDao) {
						msgDao.deleteInTx(generModels(delete_items, true));
					}
					synchronized (nodeDao) {
						nodeDao.deleteInTx(generNodes(delete_items));
					}
				}
			}
			// Models and nodes are written in two separate transactions, each under its own DAO
			// lock.
			if (items.size() > 0) {
				synchronized (msgDao) {
					msgDao.insertOrReplaceInTx(generModels(items, false));
				}
				synchronized (nodeDao) {
					nodeDao.insertOrReplaceInTx(generNodes(items));
				}
			}

		}
	}

	/**
	 * The message row and its node row share msg_id as key, so both are removed by it.
	 */
	public void deleteItem(long msg_id) {
		synchronized (msgDao) {
			msgDao.deleteByKey(msg_id);
		}
		synchronized (nodeDao) {
			nodeDao.deleteByKey(msg_id);
		}
	}

	/**
	 * The node is always updated; the display model only when the item has one.
	 */
	public void updateMsgItem(MsgItem msgItem) {
		synchronized (nodeDao) {
			nodeDao.update(msgItem.getNode());
		}
		if (msgItem.getDisplayModel() != null) {
			synchronized (msgDao) {
				msgDao.update(msgItem.getDisplayModel());
			}
		}
	}

	/**
	 * Traces come back sorted by ascending id; an empty table gives an empty list, not null.
	 */
	public List<TraceModel> getTracesList() {
		LogUtil.i("getTracesList");
		List<TraceModel> traces = traceDao.loadAll();
		if (traces.size() > 0) {
			Collections.sort(traces, new TraceSort());
		}
		return traces;
	}

	public void insertTraces(List<TraceModel> traces) {
		LogUtil.i("insertTraces");
		if (traces != null && traces.size() > 0) {
			traceDao.insertOrReplaceInTx(traces);
		}
	}

	/**
	 * Reverses load order; an empty table gives null.
	 */
	public List<StarNewsModel> getNewsList() {
		LogUtil.i("getNewsList");
		List<StarNewsModel> list = newsDao.loadAll();
		if (list != null && list.size() > 0) {
			Collections.reverse(list);
		} else {
			list = null;
		}
		return list;
	}

	/**
	 * A non-empty list replaces all stored news; null or empty leaves the old news in place.
	 */
	public void insertNews(List<StarNewsModel> list) {
		LogUtil.i("insertNews");
		if (list != null && list.size() > 0) {
			newsDao.deleteAll();
			newsDao.insertOrReplaceInTx(list);
		}

	}

	public void insertNewsItem(StarNewsModel newsModel) {
		LogUtil.i("insertNewsItem");
		if (newsModel != null) {
			newsDao.insertOrReplace(newsModel);
		}
	}

	public void updatePackageItem(ImagePackageModel packModel) {
		packageDao.update(packModel);
	}

	/**
	 * Type 0 loads every package, any other value only packages with that Type; the result is
	 * reversed, and empty gives null.
	 */
	public List<ImagePackageModel> getPackageList(int type) {
		LogUtil.i("getPackageList");
		List<ImagePackageModel> list = null;
		if (type == 0) {
			list = packageDao.loadAll();
		} else {
			list = packageDao.queryBuilder().where(ImagePackageModelDao.Properties.Type.eq(type)).list();
		}
		if (list != null && list.size() > 0) {
			Collections.reverse(list);
		} else {
			list = null;
		}
		return list;
	}

	/**
	 * Type 0 clears the whole table; any other type deletes only rows of that type before
	 * inserting. An empty list deletes nothing.
	 */
	public void insertPackages(List<ImagePackageModel> list, int type) {
		LogUtil.i("insertPackages");
		if (list != null && list.size() > 0) {
			List<ImagePackageModel> oldlist = null;
			if (type == 0) {
				packageDao.deleteAll();
			} else {
				oldlist = packageDao.queryBuilder().where(ImagePackageModelDao.Properties.Type.eq(type)).list();
				packageDao.deleteInTx(oldlist);
			}
			packageDao.insertOrReplaceInTx(list);
		}
	}

	/**
	 * Images of one package, selected by Pid, in reversed order; none gives null.
	 */
	public List<ImageSingleModel> getImageList(long packageId) {
		LogUtil.i("getImageList");

		List<ImageSingleModel> list = null;
		list = imageDao.queryBuilder().where(ImageSingleModelDao.Properties.Pid.eq(packageId)).list();
		if (list != null && list.size() > 0) {
			Collections.reverse(list);
		} else {
			list = null;
		}
		return list;
	}

	/**
	 * Old images of packageId are deleted before the new list is inserted; an empty list leaves
	 * them.
	 */
	public void insertImages(List<ImageSingleModel> list, long packageId) {
		LogUtil.i("insertImages");
		if (list != null && list.size() > 0) {
			List<ImageSingleModel> oldlist = imageDao.queryBuilder().where(ImageSingleModelDao.Properties.Pid.eq(packageId)).list();
			imageDao.deleteInTx(oldlist);
			imageDao.insertOrReplaceInTx(list);
		}
	}

	/**
	 * insertOrReplace also adds the row when it is not stored yet.
	 */
	public void updateImageItem(ImageSingleModel model) {
		LogUtil.i("updateImageItem");
		imageDao.insertOrReplace(model);
	}

	public ImageSingleModel getImageItem(long id) {
		LogUtil.i("getImageItem");
		return imageDao.load(id);
	}

	/**
	 * Orders nodes by msgId, largest first; e.g. ids 3, 9, 5 become 9, 5, 3.
	 */
	class TimeSort implements Comparator<MsgNode> {

		@Override
		public int compare(MsgNode lhs, MsgNode rhs) {
			if (lhs.getMsgId() == rhs.getMsgId()) {
				return 0;
			} else if (lhs.getMsgId() < rhs.getMsgId()) {
				return 1;
			} else {
				return -1;
			}
		}
	}

	/**
	 * Orders traces by id, smallest first.
	 */
	class TraceSort implements Comparator<TraceModel> {

		@Override
		public int compare(TraceModel lhs, TraceModel rhs) {
			if (lhs.getId().equals(rhs.getId())) {
				return 0;
			} else if (lhs.getId() > rhs.getId()) {
				return 1;
			} else {
				return -1;
			}
		}
	}

	/**
	 * Orders alarms by id, largest first.
	 */
	class AlarmSort implements Comparator<AlarmClockModel> {
		@Override
		public int compare(AlarmClockModel lhs, AlarmClockModel rhs) {
			if (lhs.getId().equals(rhs.getId())) {
				return 0;
			} else if (lhs.getId() < rhs.getId()) {
				return 1;
			} else {
				return -1;
			}
		}
	}

	// 公共方法
	public void insertAlarmClockList(List<AlarmClockModel> list) {
		if (list != null && list.size() > 0) {
			alarmclockDao.insertOrReplaceInTx(list);
		}
	}

	/**
	 * Returns the row id insert gives, or 0 when model is null.
	 */
	public long insertAlarmClock(AlarmClockModel model) {
		long a = 0;
		if (model != null) {
			a = alarmclockDao.insert(model);
		}
		return a;
	}

	/**
	 * The song name, picture and url are copied from the stored row, so this update never changes
	 * them; with no stored row nothing is written. modelnew must not be null, since its id is read
	 * first.
	 */
	public void updateAlarmClock(AlarmClockModel modelnew) {
		AlarmClockModel modelold = getAlarmClockModel(String.valueOf(modelnew.getId()));
		if (modelold != null) {
			modelnew.setSongname(modelold.getSongname());
			modelnew.setSongpic(modelold.getSongpic());
			modelnew.setSongurl(modelold.getSongurl());
			if (modelnew != null) {
				alarmclockDao.update(modelnew);
			}
		}
	}

	/**
	 * Deletes both directions of the conversation that getChatList finds, while holding the chat
	 * DAO lock.
	 */
	public void deleteChats(String uid, String uToId) {
		synchronized (chatModelDao) {
			List<ChatModel> list = getChatList(uid, uToId);
			chatModelDao.deleteInTx(list);
		}
	}

	public void deleteChatById(long key) {
		synchronized (chatModelDao) {
			chatModelDao.deleteByKey(key);
		}
	}

	/**
	 * Alarms come back largest id first; an empty table gives null.
	 */
	public List<AlarmClockModel> getAlarmList() {
		List<AlarmClockModel> list = alarmclockDao.loadAll();
		if (list != null && list.size() > 0) {
			Collections.sort(list, new AlarmSort());
		} else {
			list = null;
		}
		return list;
	}

	/**
	 * Counts by loading every alarm row.
	 */
	public int getAlarmListSize() {
		int i = 0;
		List<AlarmClockModel> list = alarmclockDao.loadAll();
		if (list != null && list.size() > 0) {
			i = list.size();
		}
		return i;
	}

	public void insertChat(List<ChatModel> list) {
		if (list != null && list.size() > 0) {
			chatModelDao.insertOrReplaceInTx(list);
		}
	}

	/**
	 * Both directions of the conversation, newest first (the order ChatHelper keeps). No match gives null.
	 */
	public List<ChatModel> getChatList(String uid, String uToId) {
		List<ChatModel> list = null;
		QueryBuilder<ChatModel> qb = chatModelDao.queryBuilder();
		list = qb.whereOr(qb.and(ChatModelDao.Properties.From.eq(uid), ChatModelDao.Properties.To.eq(uToId)), qb.and(ChatModelDao.Properties.From.eq(uToId), ChatModelDao.Properties.To.eq(uid)))
				.orderDesc(ChatModelDao.Properties.CreateAt).list();
		if (list == null || list.size() <= 0) {
			list = null;
		}
		return list;
	}

	public long getAlarmClockKey(AlarmClockModel model) {
		long id = 0;
		synchronized (alarmclockDao) {
			id = alarmclockDao.getKey(model);
		}
		return id;
	}

	/**
	 * The string id is matched against the Id column; the first match is returned, or null.
	 */
	public AlarmClockModel getAlarmClockModel(String id) {
		AlarmClockModel model = null;
		synchronized (alarmclockDao) {
			List<AlarmClockModel> list = alarmclockDao.queryBuilder().where(AlarmClockModelDao.Properties.Id.eq(id)).list();
			if (list != null && list.size() > 0) {
				model = list.get(0);
			}
		}
		return model;
	}

	public boolean hasAlarmClockById(String id) {
		boolean has = false;
		synchronized (alarmclockDao) {
			List<AlarmClockModel> list = alarmclockDao.queryBuilder().where(AlarmClockModelDao.Properties.Id.eq(id)).list();
			if (list != null && list.size() > 0) {
				// the stored id is numeric, so compare its text form with the given id
				if (String.valueOf(list.get(0).getId()).equals(id)) {
					has = true;
				}
			}

		}
		return has;
	}

	/**
	 * Only the first row matching id is deleted.
	 */
	public void deleteAlarmClockById(String id) {
		synchronized (alarmclockDao) {
			List<AlarmClockModel> list = alarmclockDao.queryBuilder().where(AlarmClockModelDao.Properties.Id.eq(id)).list();
			if (list != null && list.size() > 0) {
				alarmclockDao.delete(list.get(0));
			}
		}
	}

	/**
	 * Empties every table this class holds a DAO for, not only the message tables; each deleteAll
	 * runs on its own, not in one transaction.
	 */
	public void clearMsg() {
		// 清空消息表
		msgDao.deleteAll();
		nodeDao.deleteAll();
		// 清空未同步数据
		unSyncDao.deleteAll();
		userDao.deleteAll();
		alarmclockDao.deleteAll();

		chatModelDao.deleteAll();
		traceDao.deleteAll();
		packageDao.deleteAll();
		imageDao.deleteAll();
		newsDao.deleteAll();
	}
}
