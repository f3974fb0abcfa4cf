/*
 * Delayed step of the guide's finish animation that shows the third message icon and raises the
 * count text to three.
 */
package com.quameza.clean.memory.security.speed.fruit;

final class ShowThirdIconRunnable implements Runnable {
    private final NotificationGuideFragment fragment;

    ShowThirdIconRunnable(NotificationGuideFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.setJunkCountText(3);
        fragment.fadeInView(fragment.msgIcon3);
    }
}
