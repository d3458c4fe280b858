/*
 * Builds a title-less dialog whose only content is a ProgressBar on a transparent window, so only
 * the spinner is visible. The private constructor means instances come from Builder.create.
 */
package com.calnovo.baselibrary.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

/**
 * A spinner on a transparent dialog. With allAccess, touches outside the spinner still reach the
 * screen behind it.
 */
public class ProgressDialog extends Dialog {

    private ProgressDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public ProgressDialog create() {
            return create(false);
        }

        public ProgressDialog create(boolean allAccess) {
            ProgressDialog dialog = new ProgressDialog(context);
            // Must run before setContentView, because Android rejects window features requested
            // after content is added.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(new ProgressBar(context));
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            if (allAccess) {
                // Touches outside the dialog window pass to the window behind, and the dim is
                // removed so that screen stays fully visible.
                dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
                dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
            return dialog;
        }
    }
}
