/*
 * Base for URL builders; toString returns the built url().
 */
package com.nortalia.ringtone.iphoneremix.request;

public abstract class MakeURL {

	public abstract String url();

	@Override
	public String toString() {
		return url();
	}
}
