// Stand-in for AppLovin MAX's MaxReward (what a rewarded ad grants).
package com.applovin.mediation;

public class MaxReward {
}
