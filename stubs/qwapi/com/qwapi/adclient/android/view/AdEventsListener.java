/*
 * Stand-in for the QWAPI ad SDK, which no registry serves and no ad network answers here.
 * Only what Main and its layout use; see the README.
 */
package com.qwapi.adclient.android.view;

import android.content.Context;

import com.qwapi.adclient.android.data.Ad;
import com.qwapi.adclient.android.data.Status;
import com.qwapi.adclient.android.requestparams.AdRequestParams;

/** Told by {@link QWAdView} what happens to its ad requests. */
public interface AdEventsListener {
	void onAdClick(Context context, Ad ad);
	void onAdRequest(Context context, AdRequestParams params);
	void onAdRequestFailed(Context context, AdRequestParams params, Status status);
	void onAdRequestSuccessful(Context context, AdRequestParams params, Ad ad);
	void onDisplayAd(Context context, Ad ad);
}
