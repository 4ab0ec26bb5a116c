/*
 * Provides a bottom sheet dialog base that always inflates the same effect list layout and sizes
 * its window to the full screen width, centered, with a transparent background. onCreate passes
 * that fixed layout to the overridden setContentView, which sets up the window and then calls the
 * subclass's initViews, so subclasses prepare their views only after inflation.
 */
package com.elribex.music.player.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialog;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.elribex.music.player.R;
import com.elribex.music.player.util.DisplayUtils;

/**
 * Base bottom sheet dialog shown centered at full screen width.
 */

public abstract class BaseEffectListDialog extends BottomSheetDialog {
    protected DialogListener listener = null;

    /**
     * @param context context
     */
    public BaseEffectListDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_eff_list);
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        // The no-title feature must be requested before any content is added, because Android
        // rejects window feature requests after that point.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.setContentView(layoutResID);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = DisplayUtils.getScreenWidth(getContext());
        params.gravity = Gravity.CENTER;
        getWindow().setAttributes(params);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Runs last, so the inflated views already exist when a subclass looks them up.
        initViews();
    }

    /**
     * Used for any initializing that has to occur in the child classes.
     */
    abstract void initViews();

    @Override
    public void dismiss() {
        // Clears the listener first, so the dialog no longer references it once it closes.
        listener = null;
        super.dismiss();
    }

}
