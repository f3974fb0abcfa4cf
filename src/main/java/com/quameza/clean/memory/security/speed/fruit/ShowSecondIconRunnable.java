/*
 * Delayed step of the guide's finish animation that shows the second message icon and raises the
 * count text to two.
 */
package com.quameza.clean.memory.security.speed.fruit;

final class ShowSecondIconRunnable implements Runnable {
    private final NotificationGuideFragment fragment;

    ShowSecondIconRunnable(NotificationGuideFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.setJunkCountText(2);
        fragment.fadeInView(fragment.msgIcon2);
    }
}
