/*
 * Stand-in for Google Play services ads' PublisherAdRequest: an ad request. The stand-in serves a
 * blank ad whatever the targeting, so the values given to the builder are not kept.
 */
package com.google.android.gms.ads.doubleclick;

import com.google.android.gms.ads.mediation.admob.AdMobExtras;

public final class PublisherAdRequest {

	private PublisherAdRequest() {
	}

	public static final class Builder {

		public Builder setPublisherProvidedId(String publisherProvidedId) {
			return this;
		}

		public Builder addNetworkExtras(AdMobExtras networkExtras) {
			return this;
		}

		public PublisherAdRequest build() {
			return new PublisherAdRequest();
		}
	}
}
