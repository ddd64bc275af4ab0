/*
 * Runs ChannelAdapterXiaomi under Robolectric, setting the results of the MiCommplatform calls
 * before each step and recording every callback in heard. The tests cover init, login, pay, exit,
 * real-name verification and the main-activity hooks. JUnit builds a new instance for each test,
 * so heard starts empty each time and holds init's two entries before the test body runs.
 */
package com.telnodex.channeladapter;

import static org.junit.Assert.*;

import android.app.Activity;

import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChannelAdapterXiaomiTest {
    /**
     * setup() takes the activity through its creation lifecycle, so it can be handed to the
     * channel like a running screen.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final ChannelAdapterXiaomi channel = new ChannelAdapterXiaomi();
    private final List<String> heard = new ArrayList<>();
    private final ProductInfo product = new ProductInfo();

    private final LoginCallback loginCallback = new LoginCallback() {
        public void onSuccess() { heard.add("logged in"); }
        public void onFailure(String error) { heard.add("login failed:" + error); }
    };
    private final PayCallback payCallback = new PayCallback() {
        public void onSuccess(ProductInfo productInfo) { heard.add("paid " + productInfo.amount); }
        public void onFailure(ProductInfo productInfo, String error) { heard.add("not paid:" + error); }
    };

    @Before
    public void initSdk() {
        // The amount comes back in the success message, so a pay result can be matched to this
        // product.
        product.amount = "600";
        channel.initSdk(activity.getApplication(), "2882303761517000000", "5871700000000", new ChannelAdapterXiaomi.initProcessListener() {
            public void finishInitProcess() { heard.add("init"); }
            public void onMiSplashEnd() { heard.add("splash end"); }
        });
    }

    @Test
    public void initReportsThroughItsListener() {
        // Init answers finishInitProcess before onMiSplashEnd.
        assertEquals(Arrays.asList("init", "splash end"), heard);
    }

    @Test
    public void loginGivesTheAccountAndACancelFails() {
        MiCommplatform.getInstance().setLoginResult(0, new MiAccountInfo("uid-1", "session-1", "nick"));
        channel.login(activity, loginCallback);
        // A result of 0 with an account makes the channel hold that account's uid, session id and
        // nickname.
        assertEquals(Arrays.asList("uid-1", "session-1", "nick"), Arrays.asList(channel.getUid(), channel.getSessionId(), channel.getNickName()));

        MiCommplatform.getInstance().setLoginResult(-12, null);
        channel.login(activity, loginCallback);
        // A failed login clears the account the previous success stored.
        assertNull(channel.getUid());
        MiCommplatform.getInstance().setLoginResult(-102, null);
        channel.login(activity, loginCallback);
        // subList(2) skips init's entries. -12 gives the cancelled-login message and -102 the
        // general login failure.
        assertEquals(Arrays.asList("logged in", "login failed:用戶取消登錄", "login failed:登錄失敗"), heard.subList(2, heard.size()));
    }

    @Test
    public void payReportsTheResultWhenLoggedInAndStartsALoginOtherwise() {
        channel.pay(activity, product, payCallback);
        // Paying while logged out starts one login and reports nothing to payCallback.
        assertEquals(1, MiCommplatform.getInstance().getLoginCount());

        MiCommplatform.getInstance().setLoginResult(0, new MiAccountInfo("uid-1", "session-1", "nick"));
        channel.login(activity, loginCallback);
        // No pay result is set yet, so this call is expected to report the payment-failed message.
        channel.pay(activity, product, payCallback);
        MiCommplatform.getInstance().setPayResult(0);
        channel.pay(activity, product, payCallback);
        MiCommplatform.getInstance().setPayResult(-18004);
        channel.pay(activity, product, payCallback);
        // After init's entries come the login, the failure with no result set, 0 reported as paid
        // 600, and -18004 reported as a cancelled purchase.
        assertEquals(Arrays.asList("logged in", "not paid:支付失败", "paid 600", "not paid:取消购买"), heard.subList(2, heard.size()));
    }

    @Test
    public void exitKillsTheProcessOnlyFor10001() {
        channel.exitGame(activity);
        // With no exit result set, exitGame leaves the process alive.
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
        MiCommplatform.getInstance().setExitResult(10001);
        channel.exitGame(activity);
        // Only the exit result 10001 makes exitGame kill the process, as ShadowProcess records.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void verifyAndTheMainActivityReachTheSdk() {
        MiCommplatform.getInstance().setVerifyResult(true);
        channel.showVerify(activity, new ChannelAdapterXiaomi.verifiedInfoCallback() {
            public void onSuccess() { heard.add("verified"); }
            public void closeProgress() { heard.add("progress closed"); }
            public void onFailure() { heard.add("not verified"); }
        });
        // A passed verification closes the progress first and only then reports success.
        assertEquals(Arrays.asList("progress closed", "verified"), heard.subList(2, heard.size()));

        channel.onMainActivityCreate(activity);
        assertSame(activity, MiCommplatform.getInstance().getMainActivity());
        channel.onMainActivityDestory();
        // Destroying the main activity clears the activity that create handed to the SDK.
        assertNull(MiCommplatform.getInstance().getMainActivity());
        assertEquals("com.xiaomi.market", channel.marketPackageName());
    }
}
