package com.zenrovel.sdk.cashbutton.core.entity.miscellaneous;

import android.animation.Animator;

/** An Animator listener whose callbacks do nothing; callers override the ones they need. */
public class AnimatorEventCallback implements Animator.AnimatorListener {
    @Override public void onAnimationStart(Animator animation) {}
    @Override public void onAnimationEnd(Animator animation) {}
    @Override public void onAnimationCancel(Animator animation) {}
    @Override public void onAnimationRepeat(Animator animation) {}
}
