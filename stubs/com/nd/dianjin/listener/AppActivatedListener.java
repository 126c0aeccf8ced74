// Stand-in for the DianJin offer-wall SDK (an ad service that can't be had here): only the
// members that the game calls.
package com.nd.dianjin.listener;

/** Told when an offer taken on the offer wall brings an award. */
public interface AppActivatedListener {
    void onAppActivatedResponse(int code, Float price);
}
