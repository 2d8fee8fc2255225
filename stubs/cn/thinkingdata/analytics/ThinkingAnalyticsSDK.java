// Stand-in for ThinkingData's ThinkingAnalyticsSDK (one configured instance).
package cn.thinkingdata.analytics;

public class ThinkingAnalyticsSDK {
}
