package com.nordanor.android.free.googleapps.console;

/**
 * A fragment that opens details through its host.
 */
public interface AccountAwareFragment {
	void setHost(DetailHost host);
}
