/*
 * When executed, records StatsManager.lastChange2BackupTime as a string, as SDK stat 19 under the
 * key lastChange2BackupTime, using StatsManager's context.
 */
package sdk.backup.timer;

import android.content.Context;

import sdk.backup.client.core.task.base.BaseStatsTask;

final class LastChange2BackupTimeTask extends BaseStatsTask {

	LastChange2BackupTimeTask(Context context) {
		super(context);
	}

	@Override
	public void execute() {
		StatsManager.recordStat(StatsManager.getContext(), STATS_ID_SDK, 19,
				"lastChange2BackupTime", String.valueOf(StatsManager.lastChange2BackupTime));
	}
}
