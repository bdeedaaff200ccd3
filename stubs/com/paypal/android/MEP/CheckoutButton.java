package com.paypal.android.MEP;

import android.content.Context;
import android.widget.Button;

/**
 * Stand-in for the billing library's checkout button (stubs/): a plain button with a word on it;
 * the game sets its click listener.
 */
public class CheckoutButton extends Button {

	public CheckoutButton(Context context) {
		super(context);
		setText("Checkout");
	}
}
