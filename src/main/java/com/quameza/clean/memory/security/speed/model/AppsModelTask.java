/*
 * Runnable that rebuilds the app table with syncApps(true), keeping each package's stored flags.
 */
package com.quameza.clean.memory.security.speed.model;

public final class AppsModelTask implements Runnable {
	final AppListManager appListManager;

	public AppsModelTask(AppListManager appListManager) {
		this.appListManager = appListManager;
	}

	@Override
	public final void run() {
		appListManager.syncApps(true);
	}
}
