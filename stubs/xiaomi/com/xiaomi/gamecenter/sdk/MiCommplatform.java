// Stand-in for the Xiaomi game-center SDK (com.xiaomi.gamecenter.sdk), not the real one: sign-in
// and billing are not rebuilt. Each call answers through its listener with the result a test has
// set; until then login fails, payment answers unpaid, exit leaves the game running and the
// real-name check fails.
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.app.Application;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.Collections;

public class MiCommplatform {
    private static MiCommplatform instance = new MiCommplatform();

    private int loginCode = -102;
    private MiAccountInfo account;
    private int payCode = -18003;
    private int exitCode;
    private boolean verified;
    private Activity mainActivity;
    private int loginCount;

    /** Starts the SDK afresh: no login yet and no result set. */
    public static void Init(Application application, MiAppInfo appInfo, OnInitProcessListener listener) {
        instance = new MiCommplatform();
        listener.finishInitProcess(Collections.singletonList("xiaomi"), 0);
        listener.onMiSplashEnd();
    }

    public static MiCommplatform getInstance() {
        return instance;
    }

    public void setLoginResult(int code, MiAccountInfo account) {
        loginCode = code;
        this.account = account;
    }

    public void setPayResult(int code) {
        payCode = code;
    }

    public void setExitResult(int code) {
        exitCode = code;
    }

    public void setVerifyResult(boolean verified) {
        this.verified = verified;
    }

    public int getLoginCount() {
        return loginCount;
    }

    public Activity getMainActivity() {
        return mainActivity;
    }

    /**
     * Answers at once with the set code, unlike the real SDK, which first shows its own login
     * screen.
     */
    public void miLogin(Activity activity, OnLoginProcessListener listener) {
        loginCount++;
        listener.finishLoginProcess(loginCode, loginCode == 0 ? account : null);
    }

    public void miUniPay(Activity activity, MiBuyInfo buyInfo, OnPayProcessListener listener) {
        listener.finishPayProcess(payCode);
    }

    public void miAppExit(Activity activity, OnExitListner listener) {
        listener.onExit(exitCode);
    }

    public void realNameVerify(Activity activity, OnRealNameVerifyProcessListener listener) {
        listener.closeProgress();
        if (verified) {
            listener.onSuccess();
        } else {
            listener.onFailure();
        }
    }

    public void onMainActivityCreate(Activity activity) {
        mainActivity = activity;
    }

    public void onMainActivityDestory() {
        mainActivity = null;
    }
}
