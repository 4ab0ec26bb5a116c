package com.elribex.music.player.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.elribex.music.player.util.DisplayUtils;

/**
 * Base dialog shown centered at 90% of the screen width.
 */

public abstract class BaseCenteredDialog extends Dialog {
    protected DialogListener listener = null;

    /**
     * @param context context
     */
    public BaseCenteredDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
    }

    /**
     * Gets the layout id for the dialog
     *
     * @return layout id
     */
    @LayoutRes
    abstract int getLayoutId();

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        // Must run before the content is added, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.setContentView(layoutResID);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Width is 90% of the screen, e.g. 1080 px gives 972 px.
        params.width = (int) (DisplayUtils.getScreenWidth(getContext()) * 0.9f);
        params.gravity = Gravity.CENTER;
        getWindow().setAttributes(params);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Runs after inflation, so subclasses can look up their views here.
        initViews();
    }

    /**
     * Used for any initializing that has to occur in the child classes.
     */
    abstract void initViews();

    /**
     * Sets the dialog listener
     */
    public final BaseCenteredDialog setListener(DialogListener listener) {
        // Returns this so the call can be chained before show().
        this.listener = listener;
        return this;
    }

    @Override
    public void dismiss() {
        // Drops the callback so a dismissed dialog never reports to its caller. A reused dialog
        // needs setListener again.
        listener = null;
        super.dismiss();
    }

}
