package com.telneno.thaitvlive.search;

import android.animation.Animator;

/**
 * An Animator listener whose methods do nothing, so a caller overrides only the one it needs.
 */
public class SimpleAnimationListener implements Animator.AnimatorListener {

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
