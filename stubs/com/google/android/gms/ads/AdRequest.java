// Stand-in for the ad SDK's AdRequest (com.google.android.gms.ads), which no registry here serves.
// Ads are not rebuilt: a request carries nothing and the keywords are dropped.
package com.google.android.gms.ads;

public final class AdRequest {

	public static final class Builder {
		public Builder addKeyword(String keyword) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
