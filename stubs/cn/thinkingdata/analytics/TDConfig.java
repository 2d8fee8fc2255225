// Stand-in for ThinkingData's TDConfig (app id, server URL, mode).
package cn.thinkingdata.analytics;

import android.content.Context;

public class TDConfig {
    public enum ModeEnum { NORMAL, DEBUG }

    public final String appId;
    public final String serverUrl;
    final Context context;
    public ModeEnum mode = ModeEnum.NORMAL;

    private TDConfig(Context context, String appId, String serverUrl) {
        this.context = context;
        this.appId = appId;
        this.serverUrl = serverUrl;
    }

    public static TDConfig getInstance(Context context, String appId, String serverUrl) {
        // Each call builds a new object here, while the real TDConfig keeps one per app id.
        return new TDConfig(context, appId, serverUrl);
    }

    public void setMode(ModeEnum mode) {
        this.mode = mode;
    }
}
