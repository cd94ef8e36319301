// Stand-in for the ad-conversion SDK's game event reporter, which is not served by any registry:
// it only logs the event it is given. See README, "Stand-ins".
package com.bytedance.applog;

import android.util.Log;

public class GameReportHelper {

    public static void onEventRegister(String method, boolean success) {
        Log.i("GameReportHelper", "onEventRegister " + method + " " + success);
    }
}
