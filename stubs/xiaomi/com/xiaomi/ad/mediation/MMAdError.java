// Stand-in for the Xiaomi ad SDK (com.xiaomi.ad.mediation), not the real one.
package com.xiaomi.ad.mediation;

public class MMAdError {
    public String errorMessage;

    public MMAdError(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
