// Stand-in for AppLovin MAX (an ad service, not served), adapter side: what MAX gives an adapter's signal collection.
package com.applovin.mediation.adapter.parameters;

public interface MaxAdapterSignalCollectionParameters {
}
