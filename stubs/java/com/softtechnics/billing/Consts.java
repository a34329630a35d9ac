// Stand-in for the game's Google Play billing client (Google Play's billing service is not
// rebuilt): the purchase states and response codes.
package com.softtechnics.billing;

public class Consts {
	public enum PurchaseState { PURCHASED, CANCELED, REFUNDED }

	public enum ResponseCode { RESULT_OK, RESULT_USER_CANCELED }
}
