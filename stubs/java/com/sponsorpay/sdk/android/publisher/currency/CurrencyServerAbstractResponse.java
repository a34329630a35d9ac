// Stand-in for the SponsorPay SDK (an ad service): an answer of the virtual currency server.
package com.sponsorpay.sdk.android.publisher.currency;

public abstract class CurrencyServerAbstractResponse {
}
