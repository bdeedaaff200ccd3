package com.paypal.android.MEP;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the billing service's checkout screen (stubs/): the billing service is not rebuilt
 * here, so no payment can be made and it always answers unpaid (RESULT_CANCELED).
 */
public class PayPalActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		finish();
	}
}
