// Stand-in for the Adjust SDK's Adjust: keeps each tracked event and ad revenue in public lists
// and logs it.
package com.adjust.sdk;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Adjust {
    public static final List<AdjustEvent> events = new ArrayList<>();
    public static final List<AdjustAdRevenue> adRevenues = new ArrayList<>();

    public static void trackEvent(AdjustEvent event) {
        events.add(event);
        Log.d("AdjustStandIn", "trackEvent " + event);
    }

    public static void trackAdRevenue(AdjustAdRevenue adRevenue) {
        adRevenues.add(adRevenue);
        Log.d("AdjustStandIn", "trackAdRevenue " + adRevenue);
    }
}
