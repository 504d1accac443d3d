/*
 * Stand-in for the old Google AdMob SDK's AdRequest: a request that carries nothing, since the
 * stand-in AdView fetches no ads.
 */
package com.google.ads;

public class AdRequest {
}
