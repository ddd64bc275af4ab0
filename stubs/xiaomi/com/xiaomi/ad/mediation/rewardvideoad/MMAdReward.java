// Stand-in for the Xiaomi ad SDK (com.xiaomi.ad.mediation), not the real one.
package com.xiaomi.ad.mediation.rewardvideoad;

public class MMAdReward {
}
