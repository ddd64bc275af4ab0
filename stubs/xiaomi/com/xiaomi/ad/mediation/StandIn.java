// Stand-in for the Xiaomi ad SDK (com.xiaomi.ad.mediation), not the real one: a test's handle on it.
package com.xiaomi.ad.mediation;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public final class StandIn {
    /** The app id MiMoNewSdk.init was given; until then every load fails. */
    public static String initAppId;
    /** While set, every load, and an interstitial's show, answers with this error. */
    public static MMAdError failure;
    /** What a person does to the ad on screen, set by the ad that shows. */
    public static Runnable click, skip, close;
    /** The ad id of the rewarded video that played last. */
    public static String playedVideoAdId;

    private StandIn() {
    }

    public static MMAdError loadError() {
        if (failure != null) {
            return failure;
        }
        return initAppId == null ? new MMAdError("sdk not initialised") : null;
    }

    public static void onScreen(Runnable onClick, Runnable onSkip, Runnable onClose) {
        click = onClick;
        skip = onSkip;
        close = onClose;
    }

    /** A plain block with a word on it where the ad shows. */
    public static View adView(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.rgb(0x1E, 0x63, 0xB4));
        return view;
    }
}
