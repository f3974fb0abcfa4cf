/*
 * Lets BoostHelper restart the boost flow: onRescan calls startScan on the HorseBt it was created
 * with.
 */
package com.quameza.clean.memory.security.speed.animal;

import com.quameza.clean.memory.security.speed.device.BoostHelper;

final class HorseBtRescanCallback implements BoostHelper.RescanCallback {
    final HorseBt horseBt;

    HorseBtRescanCallback(HorseBt horseBt) {
        this.horseBt = horseBt;
    }

    @Override
    public final void onRescan() {
        horseBt.startScan();
    }
}
