/*
 * Stand-in for CBDialog (com.zhl.cbdialog), which no registry here serves: builds a Dialog from the
 * caller's layout, finding its parts by id name: custom_icon, dialog_title, dialog_message,
 * dialog_posi_btn and dialog_neg_btn (each optional).
 */
package com.zhl.cbdialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

public class CBDialogBuilder {

    public static final int DIALOG_ANIM_NORMAL = 0;
    public static final int DIALOG_ANIM_SLID_BOTTOM = 1;

    private final Dialog dialog;
    private final Context context;
    private final float widthRatio;
    private int location;
    private int animation = DIALOG_ANIM_NORMAL;

    public CBDialogBuilder(Context context, int layoutRes, float widthRatio) {
        this.context = context;
        this.widthRatio = widthRatio;
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layoutRes);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private View part(String name) {
        int id = context.getResources().getIdentifier(name, "id", context.getPackageName());
        return id == 0 ? null : dialog.findViewById(id);
    }

    public CBDialogBuilder setTouchOutSideCancelable(boolean cancelable) {
        dialog.setCanceledOnTouchOutside(cancelable);
        return this;
    }

    public CBDialogBuilder setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public CBDialogBuilder showCancelButton(boolean show) {
        View cancel = part("dialog_neg_btn");
        if (cancel != null) {
            cancel.setVisibility(show ? View.VISIBLE : View.GONE);
        }
        return this;
    }

    public CBDialogBuilder setCustomIcon(int resId) {
        View icon = part("custom_icon");
        if (icon instanceof ImageView) {
            ((ImageView) icon).setImageResource(resId);
        }
        return this;
    }

    /**
     * How far below the centre of the screen the dialog sits, in dp.
     */
    public CBDialogBuilder setDialoglocation(int location) {
        this.location = location;
        return this;
    }

    public CBDialogBuilder setTitle(String title) {
        setText("dialog_title", title);
        return this;
    }

    public CBDialogBuilder setMessage(String message) {
        setText("dialog_message", message);
        return this;
    }

    public CBDialogBuilder setConfirmButtonText(String text) {
        setText("dialog_posi_btn", text);
        return this;
    }

    public CBDialogBuilder setDialogAnimation(int animation) {
        this.animation = animation;
        return this;
    }

    private void setText(String name, String text) {
        View view = part(name);
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
            view.setVisibility(text == null ? View.GONE : View.VISIBLE);
        }
    }

    public Dialog create() {
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = (int) (context.getResources().getDisplayMetrics().widthPixels * widthRatio);
        params.gravity = Gravity.CENTER;
        params.y = (int) (location * context.getResources().getDisplayMetrics().density);
        if (animation == DIALOG_ANIM_SLID_BOTTOM) {
            params.windowAnimations = android.R.style.Animation_InputMethod;
        }
        window.setAttributes(params);
        return dialog;
    }
}
