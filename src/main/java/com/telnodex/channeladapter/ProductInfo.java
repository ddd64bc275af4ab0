package com.telnodex.channeladapter;

/**
 * A product to pay for; amount is the price as an integer string.
 */
public class ProductInfo {
	/**
	 * Kept as text, for example "600", and reported back unchanged.
	 */
	public String amount;
}
