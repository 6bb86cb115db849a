package com.nordanor.android.free.googleapps.console;

/**
 * Marker of the provider's contracts.
 */
public interface ConsoleColumns {
}
