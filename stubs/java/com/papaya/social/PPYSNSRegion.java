// Stand-in for the Papaya social SDK (a sign-in service): the region of its social network.
package com.papaya.social;

public enum PPYSNSRegion {
	GLOBAL
}
