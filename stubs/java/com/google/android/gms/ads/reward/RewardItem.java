// Ad SDK stand-in (no real ads): the reward handed to onRewarded.
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
