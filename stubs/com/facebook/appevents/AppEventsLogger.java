// Stand-in for the Facebook SDK's AppEventsLogger. Keeps each event as {name, value, params} and
// each purchase as {amount, currency, params} in public lists and logs it.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

public class AppEventsLogger {
    public static final List<Object[]> events = new ArrayList<>();
    public static final List<Object[]> purchases = new ArrayList<>();

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        events.add(new Object[]{eventName, valueToSum, parameters});
        Log.d("FBAppEventsStandIn", "logEvent " + eventName + " " + valueToSum + " " + parameters);
    }

    public void logPurchase(BigDecimal amount, Currency currency, Bundle parameters) {
        purchases.add(new Object[]{amount, currency, parameters});
        Log.d("FBAppEventsStandIn", "logPurchase " + amount + " " + currency + " " + parameters);
    }
}
