package com.nordanor.android.free.googleapps.console.detail;

import android.view.View;

class PaidFeatureLongClickListener implements View.OnLongClickListener
{

	final DetailInfoFragment holder;
	private String feature;
	private Object data;

	PaidFeatureLongClickListener(DetailInfoFragment holder, String feature, Object data)
	{
		this.holder = holder;
		this.feature = feature;
		this.data = data;
	}

	/**
	 * Long press opens the paid-feature dialog for the feature; data is not used here.
	 */
	public boolean onLongClick(View view)
	{
		DetailInfoManager.showPaidFeatureDialog(holder.getActivity(), feature);
		// Returning true consumes the long press, so no click or context menu follows it.
		return true;
	}

}
