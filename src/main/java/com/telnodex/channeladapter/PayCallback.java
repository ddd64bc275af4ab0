/*
 * Receives ChannelAdapterMain.pay's outcome with the product, plus an error on failure.
 */
package com.telnodex.channeladapter;

public interface PayCallback {
	void onSuccess( ProductInfo productInfo );

	void onFailure( ProductInfo productInfo, String error );
}
