// Stand-in for the ad-conversion SDK's action reporter, which is not served by any registry:
// it only logs the action it is given. See README, "Stand-ins".
package com.baidu.mobads.action;

import android.util.Log;

public class BaiduAction {

    public static void logAction(String action) {
        Log.i("BaiduAction", "logAction " + action);
    }
}
