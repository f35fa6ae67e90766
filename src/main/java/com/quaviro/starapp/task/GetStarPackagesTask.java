/*
 * Loads image and video packages. The constructor's type picks which stored list is read and
 * written. The url type chooses between a single package (97), a list passed to the controller
 * without saving (100, 103, 106), and a list that is also saved. Local loading is allowed only for
 * url types 98, 101 and 104.
 */
package com.quaviro.starapp.task;

import android.content.Context;

import com.quaviro.starapp.controller.StarDataController;
import com.quaviro.starapp.database.DatabaseManager;
import com.quaviro.starapp.database.ImagePackageModel;
import com.quaviro.starapp.httputils.HttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/*
 * 返回 图片包,视频包,全部包
*/
public class GetStarPackagesTask extends BaseHttpTask {

	/**
	 * Package kinds passed as the constructor's type; they select the database list and the
	 * clonePackageList variant.
	 */
	public static final int TYPE_ALL = 0;
	public static final int TYPE_VIDEO = 1;
	public static final int TYPE_IMAGE = 2;
	/**
	 * Kind of package this task handles, fixed at construction.
	 */
	private int mType = 0;

	public GetStarPackagesTask(Context context, HttpUtils utils, int type) {
		super(context, utils);
		mType = type;
	}

	// 因为本地包都是按类型存的，所以都需要在这里处理
	@Override
	protected boolean processLocal() {
		if (mUtils.mUrlType == 98
				|| mUtils.mUrlType == 101
				|| mUtils.mUrlType == 104) {
			DatabaseManager db = DatabaseManager.getInstance();
			List<ImagePackageModel> list = db.getPackageList(mType);
			if (list == null || list.size() <= 0) {
				return false;
			}
			StarDataController.getInstance().setPackageItems(list, false, mType);
			setListnerResult(true);
			return true;
		}
		return false;
	}

	@Override
	protected boolean processData(JSONObject obj) {
		if (mUtils.mUrlType == 97) {
			ImagePackageModel pack = ResultParser.parsePackageModel(obj);
			if (pack != null) {
				mResult = pack;
			} else {
				return false;
			}
		} else {
			ArrayList<ImagePackageModel> list = ResultParser.parsePackageList(
					obj, "packages");
			if (list == null) {
				return false;
			} else {
				// For lists the result is the count of parsed packages, boxed as an Integer, not
				// the list itself; three parsed packages give 3.
				mResult = list.size();
			}

			if (mUtils.mUrlType == 100
					|| mUtils.mUrlType == 103
					|| mUtils.mUrlType == 106) {
				StarDataController.getInstance().setPackageItems(list, true,
						mType);
			} else {

				// The database write takes a clone of the controller's list after this update, not
				// the freshly parsed list.
				StarDataController.getInstance().setPackageItems(list, false,
						mType);
				DatabaseManager db = DatabaseManager.getInstance();
				// TYPE_ALL uses the no-argument clone, TYPE_VIDEO passes false and TYPE_IMAGE
				// passes true; any other type value updates the controller but writes nothing.
				if (mType == TYPE_ALL) {
					db.insertPackages(StarDataController.getInstance()
							.clonePackageList(), mType);
				} else if (mType == TYPE_VIDEO) {
					db.insertPackages(StarDataController.getInstance()
							.clonePackageList(false), mType);
				} else if (mType == TYPE_IMAGE) {
					db.insertPackages(StarDataController.getInstance()
							.clonePackageList(true), mType);
				}
			}
		}
		return true;
	}
}
