/*
 * Runs real TaskHelper requests against a StubServer started for each test and collects what the
 * tasks hand their listener. Handlers record each request, and the listener queues every (code,
 * resultCode, result) triple, so the test thread blocks in nextResult until the worker thread
 * reports. Three cases cover a parsed success, a server error turned into an ErrorInfo, and a file
 * upload that must report exactly once.
 */
package com.quaviro.starapp.task;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.quaviro.starapp.StarAppMain;
import com.quaviro.starapp.StarAppParams;
import com.quaviro.starapp.acthelper.TaskHelper;
import com.quaviro.starapp.httputils.HttpUtils;
import com.quaviro.starapp.entity.ErrorInfo;
import com.quaviro.starapp.entity.UpdateInfo;
import com.quaviro.starapp.entity.UploadMsgInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * Requests the tasks send through HttpRequestHelper to the app's own host (stubs/hosts), answered
 * by the stand-in server, and what reaches their listener.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpTaskTest {

	/**
	 * A blocking queue hands results from the task's thread to the test thread.
	 */
	private final LinkedBlockingQueue<Object[]> results = new LinkedBlockingQueue<Object[]>();
	/**
	 * Filled on the server's thread and read only after a result arrives, by which time the
	 * request has been handled.
	 */
	private final List<StubServer.Request> requests = new ArrayList<StubServer.Request>();
	private final ITaskListener listener = new ITaskListener() {
		@Override
		public void onTaskFinish(int code, int resultCode, Object result) {
			results.add(new Object[] { code, resultCode, result });
		}
	};
	private StubServer server;
	private Context ctx;

	@Before
	public void setUp() {
		ctx = RuntimeEnvironment.getApplication();
		StarAppMain.init(ctx, new StarAppParams());
		HttpUtils.OAUTH_BEARER_HEADER = ""; // no one signed in (other tests leave it set)
		server = StubServer.start();
	}

	private Object[] nextResult() throws InterruptedException {
		// Waits up to 20 s; null means the task never reported.
		Object[] result = results.poll(20, TimeUnit.SECONDS);
		assertTrue("no result reached the listener", result != null);
		return result;
	}

	@Test
	public void replyReachesListenerAsParsedEntity() throws Exception {
		server.on("common/app_version", r -> {
			requests.add(r);
			return new JSONObject().put("currentVersion", "1.0").put("newVersion", "1.2")
					.put("message", "修复问题\\n更快").put("newAppUrl", "http://sapi.musicsite.example/app.apk");
		});
		TaskHelper.checkUpdate(ctx, listener);

		Object[] result = nextResult();
		// 0 marks a success reply here and 1 an error reply below; the second value is the code
		// the task reports for itself.
		assertEquals(0, result[0]);
		assertEquals(4, result[1]);
		UpdateInfo info = (UpdateInfo) result[2];
		assertEquals("1.0", info.getCurrentVersion());
		assertEquals("1.2", info.getNewVersion());
		assertEquals("http://sapi.musicsite.example/app.apk", info.getNewAppUrl());
		assertEquals("GET", requests.get(0).method);
	}

	@Test
	public void errorReplyReachesListenerAsErrorInfo() throws Exception {
		server.on("star/statuses/post", r -> {
			requests.add(r);
			// With the bearer header emptied in setUp, needUser turns this into an error reply,
			// which arrives as an ErrorInfo carrying 20006.
			r.needUser();
			return new JSONObject();
		});
		UploadMsgInfo info = new UploadMsgInfo();
		info.content = "今天好开心";
		info.mPosInfo = "北京";
		info.latitude = 39.9f;
		info.longitude = 116.4f;
		TaskHelper.uploadNewMsg(ctx, listener, info);

		Object[] result = nextResult();
		assertEquals(1, result[0]);
		assertEquals(36, result[1]);
		assertEquals(20006L, ErrorInfo.getErrorCode(result[2]));
		StubServer.Request request = requests.get(0);
		assertEquals("POST", request.method);
		assertEquals("今天好开心", request.param("text"));
		assertEquals("北京", request.param("location"));
		// The float 39.9f is expected as "39.9", its Float.toString form.
		assertEquals("39.9", request.param("lat"));
	}

	/** The upload's JSON handler reports once, with the picture id, and not first as a failure. */
	@Test
	public void uploadReportsPictureIdOnce() throws Exception {
		server.on("upload/image", r -> {
			requests.add(r);
			// The picture id carries the uploaded byte count, so "pic-7" proves all seven bytes of
			// png arrived.
			return new JSONObject().put("pid", "pic-" + r.files.get("file").length);
		});
		byte[] png = { (byte) 0x89, 'P', 'N', 'G', 1, 2, 3 };
		File file = new File(ctx.getCacheDir(), "upload.png");
		FileOutputStream out = new FileOutputStream(file);
		out.write(png);
		out.close();
		TaskHelper.uploadFile(ctx, listener, file.getPath(), false);

		Object[] result = nextResult();
		assertEquals(0, result[0]);
		assertEquals(42, result[1]);
		assertEquals("pic-7", result[2]);
		assertArrayEquals(png, requests.get(0).files.get("file"));
		assertEquals("upload.png", requests.get(0).fileNames.get("file"));
		// One more second with no result shows the listener was called only once.
		assertEquals(null, results.poll(1, TimeUnit.SECONDS));
	}
}
