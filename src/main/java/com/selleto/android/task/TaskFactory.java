package com.selleto.android.task;

import android.content.Context;

import com.selleto.android.Selleto;

/**
 * Makes the task that carries out a measurement action.
 */
public final class TaskFactory {

	private static final TaskFactory instance = new TaskFactory();

	private TaskFactory() {
	}

	public static TaskFactory get() {
		return instance;
	}

	/**
	 * @return the campaign install task for {@link Selleto#actionCampaignInstall}, else the install tracking task
	 */
	public SelletoTask createTask(Context context, String action) {
		if (Selleto.actionCampaignInstall.equals(action)) {
			return new InstallReferrerTask(context);
		}
		return new InstallTrackingTask(context);
	}
}
