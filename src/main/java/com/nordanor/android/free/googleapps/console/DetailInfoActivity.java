package com.nordanor.android.free.googleapps.console;

import android.accounts.Account;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.nordanor.android.free.googleapps.console.detail.DetailInfoManager;
import com.nordanor.android.free.googleapps.console.ui.AccountListener;

/**
 * Shows the detail fragment of its data URI for the account in its extras; a detail opened from
 * there comes in a new one.
 */
public class DetailInfoActivity extends SherlockFragmentActivity implements DetailHost {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Uri uri = getIntent().getData();
		Fragment fragment = DetailInfoManager.createFragment(uri);
		((AccountAwareFragment) fragment).setHost(this);
		((AccountListener) fragment).onAccountChanged(uri, getAccount());
		getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
	}

	@Override
	public void openDetail(Uri uri) {
		startActivity(new Intent(Intent.ACTION_VIEW, uri, this, DetailInfoActivity.class).putExtra("account", getAccount()));
	}

	@Override
	public Account getAccount() {
		return (Account) getIntent().getParcelableExtra("account");
	}
}
