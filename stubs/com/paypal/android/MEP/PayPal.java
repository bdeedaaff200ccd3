package com.paypal.android.MEP;

import android.content.Context;

/**
 * Stand-in for the billing library's entry point (stubs/): the billing service is not rebuilt
 * here. It keeps the settings the game gives and hands out a CheckoutButton; no payment is made.
 */
public class PayPal {
	private String appId, lang;
	private int server;
	private boolean shippingEnabled, dynamicAmountCalculation;

	private PayPal(String appId, int server) {
		this.appId = appId;
		this.server = server;
	}

	public static PayPal initWithAppID(Context context, String appId, int server) {
		return new PayPal(appId, server);
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public void setShippingEnabled(boolean shippingEnabled) {
		this.shippingEnabled = shippingEnabled;
	}

	public void enableDynamicAmountCalculation() {
		dynamicAmountCalculation = true;
	}

	public CheckoutButton getPaymentButton(int style, Context context, int type) {
		return new CheckoutButton(context);
	}
}
