/*
 * Centred five-star rating dialog. Tapping a star selects it and every star before it, and records
 * its zero-based index. The top star, index 4, opens the app's store page and closes the dialog at
 * once. The positive button opens the store page only for that top rating and otherwise shows a
 * thank-you toast. The negative button just closes the dialog.
 */
package com.elribex.music.player.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.elribex.music.player.R;
import com.elribex.music.player.util.AppUtils;

public final class RatingDialog extends BaseCenteredDialog {

    /**
     * Layout ids in star order, so index i here matches stars[i] and the rating value.
     */
    private final int[] starIds = new int[]{R.id.star_1, R.id.star_2, R.id.star_3, R.id.star_4, R.id.star_5};
    private final ImageView[] stars = new ImageView[5];
    /**
     * Zero-based: 0 means the first star or that nothing has been tapped yet, and 4 means five
     * stars.
     */
    private int rating = 0;

    public RatingDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    final int getLayoutId() {
        return R.layout.layout_parse;
    }

    @Override
    final void initViews() {
        for (int i = 0; i < 5; i++) {
            // The index is copied into a final local so that each listener keeps its own value.
            final int starIndex = i;
            stars[i] = (ImageView) findViewById(starIds[i]);
            stars[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    RatingDialog.this.rating = starIndex;
                    for (int j = 0; j < 5; j++) {
                        // For example, tapping the third star (index 2) selects stars 0 to 2 and
                        // clears stars 3 and 4.
                        if (j <= starIndex) {
                            if (stars[j] != null)
                                stars[j].setSelected(true);
                        } else {
                            if (stars[j] != null)
                                stars[j].setSelected(false);
                        }
                    }

                    if (rating == 4) {
                        AppUtils.openStorePage(getContext(), getContext().getPackageName());
                        dismiss();
                    }
                }
            });
        }

        findViewById(R.id.negative).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                dismiss();
            }
        });

        findViewById(R.id.positive).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (rating == 4) {
                    AppUtils.openStorePage(getContext(), getContext().getPackageName());
                    dismiss();
                } else {
                    Toast.makeText(getContext(), " Thank You For Your Support", Toast.LENGTH_LONG).show();
                    dismiss();
                }
            }
        });
    }
}
