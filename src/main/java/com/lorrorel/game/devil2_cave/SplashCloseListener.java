/*
 * Splash close button: it notifies AdUtil.onSplashClosed first, then finishes the AdSplash
 * activity.
 */
package com.lorrorel.game.devil2_cave;

import android.view.View;

import com.gamead.util.AdUtil;

final class SplashCloseListener implements View.OnClickListener {
    final AdSplash splash;

    public SplashCloseListener(AdSplash splash) {
        this.splash = splash;
    }

    @Override
    public final void onClick(View view) {
        AdUtil.onSplashClosed();
        this.splash.finish();
    }
}
