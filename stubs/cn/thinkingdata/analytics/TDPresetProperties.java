// Stand-in for ThinkingData's TDPresetProperties (the preset device properties).
package cn.thinkingdata.analytics;

public class TDPresetProperties {
    public String deviceId;

    TDPresetProperties(String deviceId) {
        this.deviceId = deviceId;
    }
}
