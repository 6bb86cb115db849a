package com.nordanor.android.free.googleapps.console.contentproviders;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;

/**
 * Class used to simplify batching content provider calls.
 * 
 * 
 *
 */
public class ContentOperationBatch {
	
	/**
	 * Log tag for batch failures.
	 */
	private static final String TAG = ContentOperationBatch.class.getName();
	
    private final ContentResolver contentResolver;
    
	/**
	 * Pending operations, kept in the order added and applied in that order.
	 */
	ArrayList<ContentProviderOperation> operations ;

	/**
	 * Constructor
	 */
	public ContentOperationBatch (Context context, ContentResolver contentResolver) {
    	this.contentResolver = contentResolver;
		this.operations = new ArrayList<ContentProviderOperation>();		
	}
	
	/**
	 * Calculate the number of outstanding operations
	 */
	public int operationCount() {
		return this.operations.size();		
	}
	
	/**
	 * Add a content provider operation to the batch
	 */
	public void addOperation(ContentProviderOperation operation) {	
		this.operations.add(operation);	
	}
	
	/**
	 * Apply a batch of operation to the content provider
	 */
	public void applyOperations () {			
		
		// An empty batch is skipped, so no provider call is made.
		if (this.operations.size() != 0) {
			try {
				this.contentResolver.applyBatch("com.example.android.free.googleapps", this.operations);
			} catch (OperationApplicationException e) {
				// Failures are only logged; the caller cannot tell that the batch did not apply.
				Log.e(TAG, "storing user data failed", e);
			} catch (RemoteException e) {
				Log.e(TAG, "storing user data failed", e);
			}
			// The list is cleared whether the batch succeeded or failed, so failed operations are
			// dropped, not retried.
			this.operations.clear();
		}
	}
	
}
