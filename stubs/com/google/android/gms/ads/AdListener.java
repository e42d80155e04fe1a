// Stand-in for the ad SDK's AdListener: a() = closed or failed, b() = loaded; it does nothing real.
package com.google.android.gms.ads;

public class AdListener {

	public void a() {
	}

	public void b() {
	}
}
