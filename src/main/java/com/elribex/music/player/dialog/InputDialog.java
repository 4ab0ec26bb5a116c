/*
 * Centred dialog with one text field. The positive button passes the field's text to the listener
 * through onConfirm, the negative button calls onCancel, and both then close the dialog.
 */
package com.elribex.music.player.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.EditText;

import com.elribex.music.player.R;

public final class InputDialog extends BaseCenteredDialog {

    private EditText inputField;

    public InputDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    final int getLayoutId() {
        return R.layout.input_dialog;
    }

    @Override
    final void initViews() {
        inputField = (EditText) findViewById(R.id.edittext);

        findViewById(R.id.negative).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // The listener comes from the base class and may be null. The dialog is dismissed
                // either way.
                if (listener != null) listener.onCancel();
                dismiss();
            }
        });

        findViewById(R.id.positive).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // The raw text is passed as typed, possibly empty, with no trimming or check.
                if (listener != null) listener.onConfirm(inputField.getText().toString());
                dismiss();
            }
        });
    }
}
