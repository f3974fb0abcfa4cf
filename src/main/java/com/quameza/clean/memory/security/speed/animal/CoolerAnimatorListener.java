/*
 * Links the cooler screen's final fade-out to its finish step. The listener keeps the HorseCC it
 * was built with and acts only on the end callback; the start, cancel and repeat callbacks are
 * empty.
 */
package com.quameza.clean.memory.security.speed.animal;

import com.nineoldandroids.animation.Animator;

/**
 * Calls finishCooling(false) from onAnimationEnd, which also stores the cooling time.
 */
final class CoolerAnimatorListener implements Animator.AnimatorListener {

	final HorseCC cooler;

	CoolerAnimatorListener(HorseCC cooler) {
		this.cooler = cooler;
	}

	@Override
	final public void onAnimationStart(Animator animator) {
	}

	@Override
	final public void onAnimationEnd(Animator animator) {
		cooler.finishCooling(false);
	}

	@Override
	final public void onAnimationCancel(Animator animator) {
	}

	@Override
	final public void onAnimationRepeat(Animator animator) {
	}
}
