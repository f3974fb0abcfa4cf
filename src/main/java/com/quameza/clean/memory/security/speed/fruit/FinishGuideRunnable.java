/*
 * Plays the closing stage of the notification guide: it swaps the default title for the count
 * title, shows the three message icons 300 ms apart, then enlarges the collected group and slides
 * the title, description and button upward. It drives views held in package fields of the
 * fragment, which onCreateView must already have bound.
 */
package com.quameza.clean.memory.security.speed.fruit;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

final class FinishGuideRunnable implements Runnable {
    private final NotificationGuideFragment fragment;

    FinishGuideRunnable(NotificationGuideFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.msgTitleText.setVisibility(View.VISIBLE);
        fragment.defaultTitleText.setVisibility(View.GONE);
        fragment.example3Image.setVisibility(View.INVISIBLE);
        fragment.setJunkCountText(1);
        fragment.fadeInView(fragment.msgIcon1);
        fragment.handler.postDelayed(new ShowSecondIconRunnable(fragment), 300);
        fragment.handler.postDelayed(new ShowThirdIconRunnable(fragment), 600);

        // Overshoots to 1.26 and settles at 1.12, starting 860 ms in, once the third icon (posted
        // at 600 ms, with a 200 ms pop-in) has appeared.
        ObjectAnimator scaleUpAnimX = ObjectAnimator.ofFloat(fragment.collectGroup, "scaleX", 1, 1.26f, 1.12f);
        ObjectAnimator scaleUpAnimY = ObjectAnimator.ofFloat(fragment.collectGroup, "scaleY", 1, 1.26f, 1.12f);

        AnimatorSet scaleSet = new AnimatorSet();
        scaleSet.playTogether(scaleUpAnimX, scaleUpAnimY);
        scaleSet.setInterpolator(new AccelerateDecelerateInterpolator());
        scaleSet.setStartDelay(860);
        scaleSet.setDuration(600);
        scaleSet.start();

        int h = fragment.example2Image.getHeight();
        // The rise is twice the example image height, so a 100 px image moves each view up 200 px,
        // starting at 1560 ms, after the scale ends at 1460 ms.
        ObjectAnimator moveTitleAnim = ObjectAnimator.ofFloat(fragment.titleText, "translationY", 0, -(h * 2));
        ObjectAnimator moveDescAnim = ObjectAnimator.ofFloat(fragment.descText, "translationY", 0, -(h * 2));
        ObjectAnimator moveBtnAnim = ObjectAnimator.ofFloat(fragment.goButton, "translationY", 0, -(h * 2));

        AnimatorSet moveSet = new AnimatorSet();
        moveSet.playTogether(moveTitleAnim, moveDescAnim, moveBtnAnim);
        moveSet.setInterpolator(new AccelerateDecelerateInterpolator());
        moveSet.setStartDelay(400 + 600 + 560);
        moveSet.setDuration(400);
        moveSet.start();
    }
}
