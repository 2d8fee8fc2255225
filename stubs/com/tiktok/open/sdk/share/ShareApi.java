// Stand-in for the TikTok OpenSDK's ShareApi. Keeps each request in a public list; share()
// answers false (TikTok not available) unless a test's own ShareApi.nextResult = true.
package com.tiktok.open.sdk.share;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class ShareApi {
    public static boolean nextResult;
    public static final List<ShareRequest> requests = new ArrayList<>();

    public ShareApi(Activity activity) {
    }

    public boolean share(ShareRequest request) {
        requests.add(request);
        Log.d("TikTokShareStandIn", "share " + request + " -> " + nextResult);
        return nextResult;
    }
}
