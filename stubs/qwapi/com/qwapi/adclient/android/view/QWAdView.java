/*
 * Stand-in for the QWAPI ad SDK, which no registry serves and no ad network answers here.
 * Only what Main and its layout use; see the README.
 */
package com.qwapi.adclient.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.qwapi.adclient.android.data.Status;
import com.qwapi.adclient.android.requestparams.AdRequestParams;

/** The ad banner. With no ad network here, every ad request it makes fails. */
public class QWAdView extends View {
	public QWAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Takes the listener and, when asked to, requests an ad at once. */
	public void setAdEventsListener(AdEventsListener listener, boolean requestNow) {
		// This stub never stores the listener, so with requestNow false nothing ever calls it.
		if (requestNow) {
			AdRequestParams params = new AdRequestParams();
			listener.onAdRequest(getContext(), params);
			listener.onAdRequestFailed(getContext(), params, new Status());
		}
	}
}
