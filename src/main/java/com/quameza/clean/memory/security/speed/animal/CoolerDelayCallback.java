package com.quameza.clean.memory.security.speed.animal;

import com.quameza.clean.memory.security.speed.device.BoostHelper;

/**
 * Restarts the cooling check from onRescan after exitHelper's ad step.
 */
final class CoolerDelayCallback implements BoostHelper.RescanCallback {

	final HorseCC activity;

	CoolerDelayCallback(HorseCC activity) {
		this.activity = activity;
	}

	@Override
	final public void onRescan() {
		activity.checkCooling();
	}
}
