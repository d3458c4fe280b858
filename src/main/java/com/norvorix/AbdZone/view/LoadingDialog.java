/*
 * Shows a cancellable spinning KProgressHUD with a loading label and dismisses it on request.
 */
package com.norvorix.AbdZone.view;

import android.content.Context;
import android.graphics.Color;

import com.kaopiz.kprogresshud.KProgressHUD;

public class LoadingDialog {

    private KProgressHUD kProgressHUD;

    /**
     * Each call builds and shows a new HUD and replaces the stored one, so hide dismisses only the
     * latest, and a hide before any show does nothing.
     */
    public void showLoading(Context context){
        kProgressHUD = KProgressHUD.create(context)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("正在加载...")
                .setCancellable(true)
                .setAnimationSpeed(2)
                .setWindowColor(Color.parseColor("#dd4b39"))
                .setDimAmount(0.5f);
        kProgressHUD.show();
    }

    public void hide(){
        if (kProgressHUD!=null){
            kProgressHUD.dismiss();
        }
    }
}
