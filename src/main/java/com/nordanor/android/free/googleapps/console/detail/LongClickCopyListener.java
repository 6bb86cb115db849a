package com.nordanor.android.free.googleapps.console.detail;

import android.view.View;

class LongClickCopyListener implements View.OnLongClickListener
{

	final DetailInfoFragment holder;
	private String text;
	private Object data;

	LongClickCopyListener(DetailInfoFragment holder, String text, Object data)
	{
		this.holder = holder;
		this.text = text;
		this.data = data;
	}

	/**
	 * Long press opens the paid-feature dialog instead of copying; data is not used here.
	 */
	public boolean onLongClick(View view)
	{
		DetailInfoManager.showPaidFeatureDialog(holder.getActivity(), text);
		return true;
	}

}
