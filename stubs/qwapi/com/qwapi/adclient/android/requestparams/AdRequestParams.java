/*
 * Stand-in for the QWAPI ad SDK, which no registry serves and no ad network answers here.
 * Only what Main and its layout use; see the README.
 */
package com.qwapi.adclient.android.requestparams;

/** The parameters of one ad request. */
public class AdRequestParams {
}
