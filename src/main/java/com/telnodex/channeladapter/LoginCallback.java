/*
 * Receives the outcome of ChannelAdapterMain.login: success, or a failure message.
 */
package com.telnodex.channeladapter;

public interface LoginCallback {
	void onSuccess();

	void onFailure( String error );
}
