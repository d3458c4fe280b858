/*
 * Gives business screens several ready-made title bar styles on top of the base activity, each
 * applied to the inherited mCustomTitlebar view. A subclass calls one variant. Each variant sets
 * the background, left icon, title colour, text and click listeners, and does nothing when the
 * title bar is null. The variants differ in colours, icons, the divider line, and whether the back
 * action finishes the activity or goes to a listener from the caller. The lifecycle overrides only
 * delegate to the base class.
 */
package com.norvorix.AbdZone;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.calnovo.baselibrary.base.BaseActivity;
import com.calnovo.baselibrary.util.DisplayUtil;

public abstract class BaseBusinessActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Plain white style. A left click finishes the hosting activity, and the divider line is left
     * as it is. The title text is 18sp converted to pixels for the current display density, as in
     * most variants.
     */
    protected void setTitleBar(String title) {
        if (mCustomTitlebar != null) {
            mCustomTitlebar.setTitleBarBackground(Color.WHITE);
            mCustomTitlebar.setLeftIcon(R.drawable.ic_left);
            mCustomTitlebar.setTitle_textColor(Color.parseColor("#333333"));
            mCustomTitlebar.setTilte(title);
            mCustomTitlebar.setTitleTextSize(DisplayUtil.sp2px(activity, 18f));
            mCustomTitlebar.setLeftListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.finish();
                }
            });
        }
    }

    /**
     * Coloured style where the caller's listener replaces the default finish() as the back action.
     * The divider line is hidden.
     */
    protected void setTitleBar(String title, View.OnClickListener leftButtonClickListener) {

        if (mCustomTitlebar != null) {
            mCustomTitlebar.setTitleBarBackground(Color.parseColor("#FD9FAE"));
            mCustomTitlebar.setLeftIcon(R.drawable.return_white);
            mCustomTitlebar.setTitle_textColor(Color.parseColor("#FFFFFF"));
            mCustomTitlebar.setTilte(title);
            mCustomTitlebar.setTitleTextSize(DisplayUtil.sp2px(activity, 18f));
            mCustomTitlebar.setLeftListener(leftButtonClickListener);
            mCustomTitlebar.setLineGone();
        }
    }

    /**
     * The caller chooses the left icon resource and the title colour. The colour is a packed ARGB
     * int such as Color.WHITE, not a resource id. The background is fixed and the back action
     * finishes the activity.
     */
    protected void setTitleBar(String title, int iconId, int mTvTitleColor) {
        if (mCustomTitlebar != null) {
            mCustomTitlebar.setTitleBarBackground(Color.parseColor("#dd4b39"));
            mCustomTitlebar.setLeftIcon(iconId);
            mCustomTitlebar.setTitle_textColor(mTvTitleColor);
            mCustomTitlebar.setLineGone();
            mCustomTitlebar.setTilte(title);
            mCustomTitlebar.setTitleTextSize(DisplayUtil.sp2px(activity, 18f));
            mCustomTitlebar.setLeftListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.finish();
                }
            });
        }
    }

    /**
     * Transparent style for screens drawn under the bar. The left button is hidden with
     * setShow_left_button(false), yet a finish listener is still attached.
     */
    protected void setTitleBarTrans(String title) {
        if (mCustomTitlebar != null) {
            mCustomTitlebar.setTitleBarBackground(Color.TRANSPARENT);
            mCustomTitlebar.setLeftIcon(R.drawable.ic_left);
            mCustomTitlebar.setShow_left_button(false);
            mCustomTitlebar.setTitle_textColor(Color.parseColor("#FFFFFF"));
            mCustomTitlebar.setTilte(title);
            mCustomTitlebar.setTitleTextSize(DisplayUtil.sp2px(activity, 18f));
            mCustomTitlebar.setLineGone();
            mCustomTitlebar.setLeftListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.finish();
                }
            });
        }
    }

    /**
     * Same result as setTitleBarTrans. The only difference is that opaque white is given as
     * Color.WHITE instead of being parsed from a hex string.
     */
    protected void setTitleBarTrans1(String title) {
        if (mCustomTitlebar != null) {
            mCustomTitlebar.setTitleBarBackground(Color.TRANSPARENT);
            mCustomTitlebar.setLeftIcon(R.drawable.ic_left);
            mCustomTitlebar.setShow_left_button(false);
            mCustomTitlebar.setTitle_textColor(Color.WHITE);
            mCustomTitlebar.setTilte(title);
            mCustomTitlebar.setLineGone();
            mCustomTitlebar.setTitleTextSize(DisplayUtil.sp2px(activity, 18f));
            mCustomTitlebar.setLeftListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.finish();
                }
            });
        }
    }

    /**
     * Transparent style that keeps the left button with a different back icon and finishes on a
     * left click. Right-side clicks go to the caller's listener. No right icon or right text is
     * set here.
     */
    protected void setTitleBarTrans2(String title,View.OnClickListener rightButtonClickListener) {
        if (mCustomTitlebar != null) {
            mCustomTitlebar.setTitleBarBackground(Color.TRANSPARENT);
            mCustomTitlebar.setLeftIcon(R.drawable.return_blue);
            mCustomTitlebar.setTitle_textColor(Color.WHITE);
            mCustomTitlebar.setTilte(title);
            mCustomTitlebar.setLineGone();
            mCustomTitlebar.setTitleTextSize(DisplayUtil.sp2px(activity, 18f));
            mCustomTitlebar.setRightListener(rightButtonClickListener);
            mCustomTitlebar.setLeftListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.finish();
                }
            });
        }
    }
    /**
     * Like setTitleBar(String), but the left button is hidden while the finish listener is still
     * attached.
     */
    protected void setTitleBarNoLeft(String title) {
        if (mCustomTitlebar != null) {
            mCustomTitlebar.setTitleBarBackground(Color.WHITE);
            mCustomTitlebar.setLeftIcon(R.drawable.ic_left);
            mCustomTitlebar.setShow_left_button(false);
            mCustomTitlebar.setTitle_textColor(Color.parseColor("#333333"));
            mCustomTitlebar.setTilte(title);
            mCustomTitlebar.setTitleTextSize(DisplayUtil.sp2px(activity, 18f));
            mCustomTitlebar.setLeftListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.finish();
                }
            });
        }
    }

    /**
     * Adds a right-side text button with the caller's listener. Unlike most variants, it leaves
     * the title text size and the divider line unchanged.
     */
    protected void setTitleBarAndRightText(String title, String rightText, View.OnClickListener rightButtonClickListener) {

        if (mCustomTitlebar != null) {
            mCustomTitlebar.setTitleBarBackground(Color.BLUE);
            mCustomTitlebar.setLeftIcon(R.drawable.ic_back);
            mCustomTitlebar.setTitle_textColor(Color.BLACK);
            mCustomTitlebar.setTilte(title);
            mCustomTitlebar.setLeftListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.finish();
                }
            });
            mCustomTitlebar.setTvRight(rightText, rightButtonClickListener);
        }
    }

    /**
     * Icon buttons on both sides, each handled by a caller listener, so neither side finishes the
     * activity by itself. The text size is not set.
     */
    protected void setTitleBarAndRightImg(String title, View.OnClickListener leftButtonClickListener, View.OnClickListener rightButtonClickListener) {

        if (mCustomTitlebar != null) {
            mCustomTitlebar.setTitleBarBackground(Color.WHITE);
            mCustomTitlebar.setLeftIcon(R.drawable.ic_biao);
            mCustomTitlebar.setRightIcon(R.drawable.ic_can);
            mCustomTitlebar.setTitle_textColor(Color.BLACK);
            mCustomTitlebar.setTilte(title);
            mCustomTitlebar.setLeftListener(leftButtonClickListener);
            mCustomTitlebar.setRightListener(rightButtonClickListener);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
