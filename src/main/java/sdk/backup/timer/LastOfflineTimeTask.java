/*
 * When executed, records StatsManager.lastOfflineTime as a string, as SDK stat 18 under the key
 * lastOfflineTime, using StatsManager's context.
 */
package sdk.backup.timer;

import android.content.Context;

import sdk.backup.client.core.task.base.BaseStatsTask;

final class LastOfflineTimeTask extends BaseStatsTask {

	LastOfflineTimeTask(Context context) {
		super(context);
	}

	@Override
	public void execute() {
		StatsManager.recordStat(StatsManager.getContext(), STATS_ID_SDK, 18,
				"lastOfflineTime", String.valueOf(StatsManager.lastOfflineTime));
	}
}
