/*
 * Stand-in for the Google Mobile Ads SDK's AdRequest, which the registries here do not serve. It
 * carries nothing: the AdView stand-in loads no ad.
 */
package com.google.android.gms.ads;

public class AdRequest {
	private AdRequest() {
	}

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
