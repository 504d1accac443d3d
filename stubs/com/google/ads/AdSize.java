/*
 * Stand-in for the old Google AdMob SDK's AdSize, which no package registry serves: only the
 * banner size that lwlib.MainView asks for.
 */
package com.google.ads;

public class AdSize {
	public static final AdSize BANNER = new AdSize(320, 50);

	final int width;
	final int height;

	AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
