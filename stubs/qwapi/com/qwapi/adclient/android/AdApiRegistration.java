/*
 * Stand-in for the QWAPI ad SDK, which no registry serves and no ad network answers here.
 * Only what Main and its layout use; see the README.
 */
package com.qwapi.adclient.android;

import android.content.Context;

public class AdApiRegistration {
	/** No ad network to register with: does nothing. */
	public static void registerApplication(Context context) {
	}
}
