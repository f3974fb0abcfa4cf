package com.quameza.clean.memory.security.speed.animal;

/**
 * Calls finishCooling(false) from b, which also stores the cooling time.
 */
final class CoolerAnimatorListener implements com.c.a.a_2.a_3 {

	final HorseCC cooler;

	CoolerAnimatorListener(HorseCC cooler) {
		this.cooler = cooler;
	}

	@Override
	final public void a(com.c.a.a_2 animator) {
	}

	@Override
	final public void b(com.c.a.a_2 animator) {
		cooler.finishCooling(false);
	}

	@Override
	final public void a() {
	}
}
