/*
 * Stores the public wall through DatabaseManager from worker threads, as the list tasks do, and
 * reads it back on the test thread. Each store replaces the previous wall, and a message's retweet
 * comes back with it or, when the stored item has none, not at all.
 */
package com.quaviro.starapp.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.quaviro.starapp.StarAppMain;
import com.quaviro.starapp.StarAppParams;
import com.quaviro.starapp.entity.MsgItem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {

	/**
	 * rtId 0 means no retweet, and rtText is then ignored; every item is by the same user.
	 */
	private static MsgItem item(long id, String text, long rtId, String rtText) throws Exception {
		JSONObject json = new JSONObject().put("id", id).put("text", text)
				.put("user", new JSONObject().put("uid", 8).put("nickName", "阿泽"));
		if (rtId != 0) {
			json.put("retweetedStatus", new JSONObject().put("id", rtId).put("text", rtText));
		}
		return new MsgItem(json);
	}

	/** Stores the wall the way the list tasks do: each time from a thread of its own. */
	private static void storeOnTaskThread(final MsgItem item) throws Throwable {
		final AtomicReference<Throwable> failure = new AtomicReference<Throwable>();
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					List<MsgItem> items = new ArrayList<MsgItem>();
					items.add(item);
					DatabaseManager.getInstance().insertMsgItems(items, true, MsgType.MSG_PUBLIC);
				} catch (Throwable t) {
					// Catching Throwable lets assertion errors and runtime failures on the worker
					// thread be rethrown on the test thread, where JUnit sees them.
					failure.set(t);
				}
			}
		};
		thread.start();
		// Waits for the store to finish, so each store is complete before the next starts or the
		// wall is read.
		thread.join();
		if (failure.get() != null) {
			throw failure.get();
		}
	}

	@Test
	public void wallIsReplacedAndReadBackWithItsRetweets() throws Throwable {
		// Runs before DatabaseManager.getInstance is first used.
		StarAppMain.init(RuntimeEnvironment.getApplication(), new StarAppParams());
		DatabaseManager db = DatabaseManager.getInstance();
		storeOnTaskThread(item(1, "第一条", 11, "原文一"));
		storeOnTaskThread(item(2, "第二条", 12, "原文二"));

		List<MsgItem> wall = db.getStatusItems(MsgType.MSG_PUBLIC);
		// One row after two stores shows the second store replaced the first wall.
		assertEquals(1, wall.size());
		assertEquals("第二条", wall.get(0).getMsg().getContent());
		assertEquals("原文二", wall.get(0).getRtMsg().getContent());

		// replacing it again asks the retweet's relation from a third thread
		storeOnTaskThread(item(3, "第三条", 0, null));
		wall = db.getStatusItems(MsgType.MSG_PUBLIC);
		assertEquals(1, wall.size());
		assertEquals(Long.valueOf(3), wall.get(0).getNode().getMsgId());
		// The second wall's retweet must not linger after a store without one.
		assertNull(wall.get(0).getRtMsg());
	}
}
