// Stand-in for the analytics library's dispatcher (not served by any registry, and analytics is a
// service that is not rebuilt): dispatching sends nothing.
package com.google.a.a.a;

public class w {

	private static final w dispatcher = new w();

	public static w a() {
		return dispatcher;
	}

	public void c() {
	}
}
