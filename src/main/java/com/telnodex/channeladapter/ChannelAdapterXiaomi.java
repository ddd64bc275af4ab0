/*
 * Wraps the MiCommplatform game SDK behind ChannelAdapterMain. initSdk runs the SDK's Init and
 * relays its two callbacks, login caches the account's uid, session id and nickname and sets
 * isLoginIn, and pay reads that flag before it starts a purchase. The getters return the cached
 * account only while isLoginIn is true, so a later cancelled or failed login hides the values
 * without clearing the fields. exitGame, the real-name check and the main-activity hooks pass
 * straight through to the SDK instance.
 */
package com.telnodex.channeladapter;

import android.app.Activity;
import android.app.Application;

import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;
import com.xiaomi.gamecenter.sdk.OnInitProcessListener;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.OnRealNameVerifyProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.List;
import java.util.UUID;

public class ChannelAdapterXiaomi extends ChannelAdapterMain {


	private String nickName;

	private String uid;

	private String sessionId;

	/**
	 * Sent as the product code on every purchase; nothing here sets it, so it stays null until the
	 * caller assigns it.
	 */
	public String productCode;

	/**
	 * Set true only by a login result of 0; every other result except -18006 sets it false.
	 */
	private boolean isLoginIn = false;


	@Override
	public void login( final Activity activity, final LoginCallback callback ){
		MiCommplatform.getInstance().miLogin( activity, new OnLoginProcessListener() {

			@Override
			public void finishLoginProcess( int code, MiAccountInfo accountInfo ){
				switch( code ){
					// No callback fires and isLoginIn keeps its previous value, so the caller
					// hears nothing until the SDK reports a final code.
					case -18006:
						// 正在登录, 请耐心等候
						break;

					case 0:
						// 登陆成功
						isLoginIn = true;
						uid = accountInfo.getUid();
						sessionId = accountInfo.getSessionId();
						nickName = accountInfo.getNikename();
						if( callback != null ) {
							callback.onSuccess();
						}
						break;
					case -12:
						// 用户取消登陆
						isLoginIn = false;
						if( callback != null ) {
							callback.onFailure( "用戶取消登錄" );
						}
						break;

					// -102 and the other unknown codes clear the login flag and report a failure.
					case -102:
						isLoginIn = false;
						if( callback != null ) {
							callback.onFailure( "登錄失敗" );
						}
						break;
					default:
						// 处理其他情况
						isLoginIn = false;
						if( callback != null ) {
							callback.onFailure( "登錄失敗" );
						}
						break;
				}
			}

		});
	}

	/**
	 * 启动支付流程
	 */
	@Override
	public void pay( final Activity activity, final ProductInfo productInfo, final PayCallback callback ){

		// Throws NumberFormatException when productInfo.amount is not a whole number, before any
		// order is built; for example "6" becomes 6.
		int amount = Integer.parseInt( productInfo.amount );
		MiBuyInfo miBuyInfo = new MiBuyInfo();
		// 每个CpOrderId对应一次交易
		miBuyInfo.setCpOrderId( UUID.randomUUID().toString() );
		miBuyInfo.setProductCode( productCode );
		miBuyInfo.setAmount( amount );
		// 购买数量
		miBuyInfo.setCount( 1 );

		// Without a successful login no purchase starts. A login is launched whose outcome is
		// ignored, and callback gets neither success nor failure, so pay has to be called again
		// once logged in.
		if( isLoginIn == true ) {

			MiCommplatform.getInstance().miUniPay( activity, miBuyInfo, new OnPayProcessListener() {

				@Override
				public void finishPayProcess( int code ){
					// callback must be non-null, because it is used unchecked; code -18006 sends
					// nothing, and every other code ends in exactly one success or failure call.
					switch( code ){
						case 0:
							callback.onSuccess( productInfo );
							break;
						case -18006:
							// 支付处理中
							break;
						case -18003:
							callback.onFailure( productInfo, "支付失败" );
							break;
						case -18004:
							callback.onFailure( productInfo, "取消购买" );
							break;
						default:
							callback.onFailure( productInfo, "购买失败" );
							break;
					}

				}

			} );

		} else {

			login( activity, new LoginCallback() {

				@Override
				public void onSuccess(){ }


				@Override
				public void onFailure( String error ){ }

			} );
		}

	}

	@Override
	public void exitGame( Activity activity ){
		MiCommplatform.getInstance().miAppExit( activity, new OnExitListner() {

			@Override
			public void onExit( int code ){
				// Only code 10001 ends the process; any other code leaves the game running.
				if( code == 10001 ) {
					android.os.Process.killProcess( android.os.Process.myPid() );
				}
			}

		} );

	}

	@Override
	public String marketPackageName(){
		return "com.xiaomi.market";
	}

	public interface initProcessListener {
		void finishInitProcess();
		void onMiSplashEnd();
	}

	/**
	 * initProcessListener must be non-null. The SDK's loginMethod list and gameConfig value are
	 * dropped, and only the two events are forwarded.
	 */
	public void initSdk( Application application, String _appId, String _appKey, final ChannelAdapterXiaomi.initProcessListener initProcessListener ) {
		MiAppInfo appInfo = new MiAppInfo();
		appInfo.setAppId( _appId );
		appInfo.setAppKey( _appKey );

		MiCommplatform.Init( application, appInfo, new OnInitProcessListener(){

			@Override
			public void finishInitProcess( List<String> loginMethod, int gameConfig ){
				initProcessListener.finishInitProcess();
			}

			@Override
			public void onMiSplashEnd(){
				initProcessListener.onMiSplashEnd();
			}
		});
	}

	public void onMainActivityCreate( Activity activity ) {
		MiCommplatform.getInstance().onMainActivityCreate( activity );
	}

	public void onMainActivityDestory() {
		MiCommplatform.getInstance().onMainActivityDestory();
	}


	public interface verifiedInfoCallback {
		void onSuccess();
		void closeProgress();
		void onFailure();
	}

	// 显示实名认证
	public void showVerify( final Activity activity, final verifiedInfoCallback callback ){

		// Relays each of the three verification outcomes one-to-one to callback, which must be
		// non-null.
		MiCommplatform.getInstance().realNameVerify( activity, new OnRealNameVerifyProcessListener() {

			@Override
			public void onSuccess(){
				callback.onSuccess();
			}

			@Override
			public void closeProgress(){
				callback.closeProgress();
			}

			@Override
			public void onFailure(){
				callback.onFailure();
			}
		} );

	}

	public String getNickName() {
		if( isLoginIn==true ) {
			return nickName;
		} else {
			return null;
		}
	}

	public String getUid() {
		if( isLoginIn==true ) {
			return uid;
		} else {
			return null;
		}
	}

	public String getSessionId() {
		if( isLoginIn==true ) {
			return sessionId;
		} else {
			return null;
		}
	}
}
