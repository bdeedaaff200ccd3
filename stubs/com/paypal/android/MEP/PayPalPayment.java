package com.paypal.android.MEP;

import java.io.Serializable;

/**
 * Stand-in for the billing library's payment (stubs/): the details the game sets, carried to
 * PayPalActivity as an Intent extra.
 */
public class PayPalPayment implements Serializable {
	private String amount, tax, shipping, currency, recipient, merchantName, itemDescription;

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public void setTax(String tax) {
		this.tax = tax;
	}

	public void setShipping(String shipping) {
		this.shipping = shipping;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public void setRecipient(String recipient) {
		this.recipient = recipient;
	}

	public void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
	}

	public void setItemDescription(String itemDescription) {
		this.itemDescription = itemDescription;
	}
}
