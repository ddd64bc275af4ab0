package com.telnodex.channeladapter;

import android.app.Activity;

/**
 * A store channel's login, payment and exit, one subclass for each channel.
 */
public abstract class ChannelAdapterMain {

	/**
	 * The result arrives through the callback, not as a return value.
	 */
	public abstract void login( Activity activity, LoginCallback callback );

	/**
	 * On failure the callback gets the same productInfo back with an error text.
	 */
	public abstract void pay( Activity activity, ProductInfo productInfo, PayCallback callback );

	public abstract void exitGame( Activity activity );

	/**
	 * The package name of the channel's app market.
	 */
	public abstract String marketPackageName();
}
