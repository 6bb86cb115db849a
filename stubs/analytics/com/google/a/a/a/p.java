// Stand-in for the analytics library's event tracker (not served by any registry, and analytics
// is a service that is not rebuilt): it only logs each event it is given.
package com.google.a.a.a;

import java.util.logging.Logger;

public class p {

	private static final p tracker = new p();

	public static p b() {
		return tracker;
	}

	public void a(String category, String action, String label, Long value) {
		Logger.getLogger("analytics").fine(category + "/" + action + "/" + label + "/" + value);
	}
}
