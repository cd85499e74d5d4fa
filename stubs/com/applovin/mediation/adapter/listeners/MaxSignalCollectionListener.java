// Stand-in for AppLovin MAX (an ad service, not served), adapter side: where an adapter hands its bid signal (no adapter here collects one).
package com.applovin.mediation.adapter.listeners;

public interface MaxSignalCollectionListener {
}
