// Stand-in for the backup SDK's StatsManager: holds the two timestamps the stats tasks read and
// takes their records without storing or sending them (no-op).
package sdk.backup.timer;

import android.content.Context;

public class StatsManager {

    public static long lastOfflineTime;

    public static long lastChange2BackupTime;

    /** No SDK context is kept by the stand-in. */
    public static Context getContext() {
        return null;
    }

    public static void recordStat(Context context, int statsId, int index, String key, String value) {
    }
}
