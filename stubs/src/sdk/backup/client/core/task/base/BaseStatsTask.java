// Stand-in for the backup SDK's stats task base class. Subclasses record one stat in execute();
// nothing schedules them here.
package sdk.backup.client.core.task.base;

import android.content.Context;

public abstract class BaseStatsTask {

    /** Stat id under which the SDK's own stats are recorded. */
    public static final int STATS_ID_SDK = 1;

    protected final Context mContext;

    public BaseStatsTask(Context context) {
        mContext = context;
    }

    public abstract void execute();
}
