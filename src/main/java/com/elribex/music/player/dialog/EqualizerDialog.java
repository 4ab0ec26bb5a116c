/*
 * Dialog for choosing one of six effect rows, with an on/off switch for the audio effects. Taps on
 * rows and on the switch call two methods. selectEffect drives ReverbController and writes the
 * preset into the JSON under "_key_equalizer_data_". applyEffect only repaints the rows, the title
 * and the switch. The flag enabled and the field effectType are state shared by every handler, and
 * the flag is mirrored in the "_key_equalizer_" preference. initViews must run before any tap or
 * selectEffect call, because it binds the views and loads equalizerData, building bands from the
 * device Equalizer when no stored preset can be read.
 */
package com.elribex.music.player.dialog;

import android.content.Context;
import android.media.audiofx.Equalizer;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elribex.music.player.R;
import com.elribex.music.player.util.PrefsUtils;
import com.elribex.music.player.util.effect.Band;
import com.elribex.music.player.util.effect.BandCollection;
import com.elribex.music.player.util.effect.EqualizerController;
import com.elribex.music.player.util.effect.ReverbController;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tapping the row that is already chosen while effects are on turns them off. Tapping any other
 * row turns them on with that row's preset.
 */
public final class EqualizerDialog extends BaseEffectListDialog {
    /**
     * Each row has a LinearLayout that holds the selected state, an ImageView whose icon switches
     * to its _p variant when chosen, and a TextView coloured A1 when chosen and A4 otherwise.
     */
    private LinearLayout reverseLayout, pureLayout, megaLayout, rotateLayout, toneLayout, toneLowLayout;
    private TextView reverseText, pureText, megaText, rotateText, toneText, toneLowText, titleText;
    /**
     * The preset id last applied. selectEffect sets it only after setPreset returns, and initViews
     * sets it from the stored preset. Each row listener compares it with its own id to decide
     * between turning effects off and selecting that row.
     */
    int effectType;
    private ImageView switchView, reverseImage, pureImage, megaImage, rotateImage, toneImage, toneLowImage;
    /**
     * Stays null until initViews fills it. Its presetIndex is the preset id that gets persisted.
     */
    private BandCollection equalizerData = null;
    /**
     * Whether effects are on. initViews reads it from "_key_equalizer_", and every handler that
     * changes it writes it back. applyEffect reads it to choose between drawing everything off and
     * highlighting one row.
     */
    private boolean enabled;

    /**
     * The views are bound later in initViews, not here, so the view fields stay null until then.
     */
    public EqualizerDialog(@NonNull Context context) {
        super(context);
    }

    /**
     * This repaints the rows for the given preset id. While disabled, it switches the reverb off
     * and every row is drawn unselected whatever the id.
     */
    private void applyEffect(int id) {
        // This runs before either branch, so the switch icon follows the flag even when the id
        // matches no case.
        switchView.setSelected(enabled);

        if (!enabled) {
            // Only the disabled branch touches the controller. The enabled branch just repaints,
            // so switching the reverb on is left to selectEffect.
            ReverbController.getInstance().setActive(false);
            reverseLayout.setSelected(false);
            pureLayout.setSelected(false);
            megaLayout.setSelected(false);
            rotateLayout.setSelected(false);
            toneLayout.setSelected(false);
            toneLowLayout.setSelected(false);

            // These are the plain icons with colour A4, the same as an unchosen row, so the
            // disabled state looks like nothing is chosen.
            reverseImage.setImageResource(R.mipmap.eff_3d);
            pureImage.setImageResource(R.mipmap.eff_pure);
            megaImage.setImageResource(R.mipmap.eff_mega);
            rotateImage.setImageResource(R.mipmap.eff_rotate);
            toneImage.setImageResource(R.mipmap.eff_tone);
            toneLowImage.setImageResource(R.mipmap.eff_tonelow);

            reverseText.setTextColor(ContextCompat.getColor(getContext(), R.color.A4));
            pureText.setTextColor(ContextCompat.getColor(getContext(), R.color.A4));
            megaText.setTextColor(ContextCompat.getColor(getContext(), R.color.A4));
            rotateText.setTextColor(ContextCompat.getColor(getContext(), R.color.A4));
            toneText.setTextColor(ContextCompat.getColor(getContext(), R.color.A4));
            toneLowText.setTextColor(ContextCompat.getColor(getContext(), R.color.A4));

            titleText.setText("None");
            return;
        }

        // Each case marks one row selected with its _p icon and colour A1, leaves the other five
        // plain in A4, and sets the title. For example, id 4 selects the 3D Rotate row. An id
        // above 6 or below 0 matches no case, so the rows and the title keep whatever the previous
        // call drew.
        switch (id == 0 ? 1 : id) {
            case 0:
                reverseLayout.setSelected(false);
                pureLayout.setSelected(false);
                megaLayout.setSelected(false);
                rotateLayout.setSelected(false);
                toneLayout.setSelected(false);
                toneLowLayout.setSelected(false);

                reverseImage.setImageResource(R.mipmap.eff_3d);
                pureImage.setImageResource(R.mipmap.eff_pure);
                megaImage.setImageResource(R.mipmap.eff_mega);
                rotateImage.setImageResource(R.mipmap.eff_rotate);
                toneImage.setImageResource(R.mipmap.eff_tone);
                toneLowImage.setImageResource(R.mipmap.eff_tonelow);

                reverseText.setTextColor(ContextCompat.getColor(getContext(), R.color.A4));
                pureText.setTextColor(ContextCompat.getColor(getContext(), R.color.A4));
                megaText.setTextColor(ContextCompat.getColor(getContext(), R.color.A4));
                rotateText.setTextColor(ContextCompat.getColor(getContext(), R.color.A4));
                toneText.setTextColor(ContextCompat.getColor(getContext(), R.color.A4));
                toneLowText.setTextColor(ContextCompat.getColor(getContext(), R.color.A4));

                titleText.setText("None");
                break;

            case 1:
                reverseLayout.setSelected(true);
                pureLayout.setSelected(false);
                megaLayout.setSelected(false);
                rotateLayout.setSelected(false);
                toneLayout.setSelected(false);
                toneLowLayout.setSelected(false);

                reverseImage.setImageResource(R.mipmap.eff_3d_p);
                pureImage.setImageResource(R.mipmap.eff_pure);
                megaImage.setImageResource(R.mipmap.eff_mega);
                rotateImage.setImageResource(R.mipmap.eff_rotate);
                toneImage.setImageResource(R.mipmap.eff_tone);
                toneLowImage.setImageResource(R.mipmap.eff_tonelow);

                reverseText.setTextColor(ContextCompat.getColor(getContext(), R.color.A1));
                pureText.setTextColor(ContextCompat.getColor(getContext(), R.color.A4));
                megaText.setTextColor(ContextCompat.getColor(getContext(), R.color.A4));
                rotateText.setTextColor(ContextCompat.getColor(getContext(), R.color.A4));
                toneText.setTextColor(ContextCompat.getColor(getContext(), R.color.A4));
                toneLowText.setTextColor(ContextCompat.getColor(getContext(), R.color.A4));

                titleText.setText("3D Reverse");
                break;

            case 2:
                reverseLayout.setSelected(false);
                pureLayout.setSelected(true);
                megaLayout.setSelected(false);
                rotateLayout.setSelected(false);
                toneLayout.setSelected(false);
                toneLowLayout.setSelected(false);

                reverseImage.setImageResource(R.mipmap.eff_3d);
                pureImage.setImageResource(R.mipmap.eff_pure_p);
                megaImage.setImageResource(R.mipmap.eff_mega);
                rotateImage.setImageResource(R.mipmap.eff_rotate);
                toneImage.setImageResource(R.mipmap.eff_tone);
                toneLowImage.setImageResource(R.mipmap.eff_tonelow);

                reverseText.setTextColor(ContextCompat.getColor(getContext(), R.color.A4));
                pureText.setTextColor(ContextCompat.getColor(getContext(), R.color.A1));
                megaText.setTextColor(ContextCompat.getColor(getContext(), R.color.A4));
                rotateText.setTextColor(ContextCompat.getColor(getContext(), R.color.A4));
                toneText.setTextColor(ContextCompat.getColor(getContext(), R.color.A4));
                toneLowText.setTextColor(ContextCompat.getColor(getContext(), R.color.A4));

                titleText.setText("Pure Voice");
                break;

            case 3:
                reverseLayout.setSelected(false);
                pureLayout.setSelected(false);
                megaLayout.setSelected(true);
                rotateLayout.setSelected(false);
                toneLayout.setSelected(false);
                toneLowLayout.setSelected(false);

                reverseImage.setImageResource(R.mipmap.eff_3d);
                pureImage.setImageResource(R.mipmap.eff_pure);
                megaImage.setImageResource(R.mipmap.eff_mega_p);
                rotateImage.setImageResource(R.mipmap.eff_rotate);
                toneImage.setImageResource(R.mipmap.eff_tone);
                toneLowImage.setImageResource(R.mipmap.eff_tonelow);

                reverseText.setTextColor(ContextCompat.getColor(getContext(), R.color.A4));
                pureText.setTextColor(ContextCompat.getColor(getContext(), R.color.A4));
                megaText.setTextColor(ContextCompat.getColor(getContext(), R.color.A1));
                rotateText.setTextColor(ContextCompat.getColor(getContext(), R.color.A4));
                toneText.setTextColor(ContextCompat.getColor(getContext(), R.color.A4));
                toneLowText.setTextColor(ContextCompat.getColor(getContext(), R.color.A4));

                titleText.setText("Mega Bass");
                break;

            case 4:
                reverseLayout.setSelected(false);
                pureLayout.setSelected(false);
                megaLayout.setSelected(false);
                rotateLayout.setSelected(true);
                toneLayout.setSelected(false);
                toneLowLayout.setSelected(false);

                reverseImage.setImageResource(R.mipmap.eff_3d);
                pureImage.setImageResource(R.mipmap.eff_pure);
                megaImage.setImageResource(R.mipmap.eff_mega);
                rotateImage.setImageResource(R.mipmap.eff_rotate_p);
                toneImage.setImageResource(R.mipmap.eff_tone);
                toneLowImage.setImageResource(R.mipmap.eff_tonelow);

                reverseText.setTextColor(ContextCompat.getColor(getContext(), R.color.A4));
                pureText.setTextColor(ContextCompat.getColor(getContext(), R.color.A4));
                megaText.setTextColor(ContextCompat.getColor(getContext(), R.color.A4));
                rotateText.setTextColor(ContextCompat.getColor(getContext(), R.color.A1));
                toneText.setTextColor(ContextCompat.getColor(getContext(), R.color.A4));
                toneLowText.setTextColor(ContextCompat.getColor(getContext(), R.color.A4));

                titleText.setText("3D Rotate");
                break;

            case 5:
                reverseLayout.setSelected(false);
                pureLayout.setSelected(false);
                megaLayout.setSelected(false);
                rotateLayout.setSelected(false);
                toneLayout.setSelected(true);
                toneLowLayout.setSelected(false);

                reverseImage.setImageResource(R.mipmap.eff_3d);
                pureImage.setImageResource(R.mipmap.eff_pure);
                megaImage.setImageResource(R.mipmap.eff_mega);
                rotateImage.setImageResource(R.mipmap.eff_rotate);
                toneImage.setImageResource(R.mipmap.eff_tone_p);
                toneLowImage.setImageResource(R.mipmap.eff_tonelow);

                reverseText.setTextColor(ContextCompat.getColor(getContext(), R.color.A4));
                pureText.setTextColor(ContextCompat.getColor(getContext(), R.color.A4));
                megaText.setTextColor(ContextCompat.getColor(getContext(), R.color.A4));
                rotateText.setTextColor(ContextCompat.getColor(getContext(), R.color.A4));
                toneText.setTextColor(ContextCompat.getColor(getContext(), R.color.A1));
                toneLowText.setTextColor(ContextCompat.getColor(getContext(), R.color.A4));

                titleText.setText("Tone High");
                break;

            case 6:
                reverseLayout.setSelected(false);
                pureLayout.setSelected(false);
                megaLayout.setSelected(false);
                rotateLayout.setSelected(false);
                toneLayout.setSelected(false);
                toneLowLayout.setSelected(true);

                reverseImage.setImageResource(R.mipmap.eff_3d);
                pureImage.setImageResource(R.mipmap.eff_pure);
                megaImage.setImageResource(R.mipmap.eff_mega);
                rotateImage.setImageResource(R.mipmap.eff_rotate);
                toneImage.setImageResource(R.mipmap.eff_tone);
                toneLowImage.setImageResource(R.mipmap.eff_tonelow_p);

                reverseText.setTextColor(ContextCompat.getColor(getContext(), R.color.A4));
                pureText.setTextColor(ContextCompat.getColor(getContext(), R.color.A4));
                megaText.setTextColor(ContextCompat.getColor(getContext(), R.color.A4));
                rotateText.setTextColor(ContextCompat.getColor(getContext(), R.color.A4));
                toneText.setTextColor(ContextCompat.getColor(getContext(), R.color.A4));
                toneLowText.setTextColor(ContextCompat.getColor(getContext(), R.color.A1));

                titleText.setText("Tone Low");
                break;
        }
    }

    // Applies the reverb preset, remembers it and stores it as JSON in the preferences.
    private void selectEffect(int id) {
        // The reverb is activated before the switch, so even an id that matches no case leaves it
        // on.
        ReverbController.getInstance().setActive(true);
        // An id outside 0 to 6 skips every case but still writes presetIndex back to the
        // preferences.
        switch (id) {
            case 0:
                try {
                    // presetIndex is set before setPreset, so the stored preset changes even if
                    // setPreset throws. effectType is updated only when setPreset succeeds.
                    equalizerData.presetIndex = 0;
                    // The id is passed on as a short, and the stored index is the same number.
                    ReverbController.getInstance().setPreset((short) 0);
                    effectType = 0;
                } catch (Exception e) {
                    // The failure is only logged. effectType keeps its old value, so the rows
                    // drawn by applyEffect can differ from it, and a later tap on this row selects
                    // it again instead of turning effects off.
                    e.printStackTrace();
                }
                break;
            case 1:
                try {
                    equalizerData.presetIndex = 1;
                    ReverbController.getInstance().setPreset((short) 1);
                    effectType = 1;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                try {
                    equalizerData.presetIndex = 2;
                    ReverbController.getInstance().setPreset((short) 2);
                    effectType = 2;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 3:
                try {
                    equalizerData.presetIndex = 3;
                    ReverbController.getInstance().setPreset((short) 3);
                    effectType = 3;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 4:
                try {
                    equalizerData.presetIndex = 4;
                    ReverbController.getInstance().setPreset((short) 4);
                    effectType = 4;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 5:
                try {
                    equalizerData.presetIndex = 5;
                    ReverbController.getInstance().setPreset((short) 5);
                    effectType = 5;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 6:
                try {
                    equalizerData.presetIndex = 6;
                    ReverbController.getInstance().setPreset((short) 6);
                    effectType = 6;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
        // Stored as "present" in the equalizer settings that the player and initViews read back,
        // and the effects switch is stored as on.
        Context context = getContext();
        // The whole JSON object is read and rewritten, so keys other than "present" are kept. When
        // nothing is stored, the object starts as "{}".
        try {
            JSONObject jsonObject = new JSONObject(PrefsUtils.getString(context, "_key_equalizer_data_", "{}"));
            // equalizerData must already exist, so this method is only valid after initViews. A
            // null here is not caught by the JSONException handler.
            jsonObject.put("present", equalizerData.presetIndex);
            PrefsUtils.put(context, "_key_equalizer_data_", jsonObject.toString());
            // This write is inside the try, so stored text that is not valid JSON leaves both keys
            // unchanged.
            PrefsUtils.put(context, "_key_equalizer_", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    final void initViews() {
        // Each lookup is cast to the view type the layout is expected to hold. A missing id gives
        // null, and the later setSelected or setOnClickListener call on it fails.
        switchView = (ImageView) findViewById(R.id.eff_dialog_swicth);
        reverseLayout = (LinearLayout) findViewById(R.id.lay_reverse);
        pureLayout = (LinearLayout) findViewById(R.id.lay_pure);
        megaLayout = (LinearLayout) findViewById(R.id.lay_mega);
        rotateLayout = (LinearLayout) findViewById(R.id.lay_rotate);
        toneLayout = (LinearLayout) findViewById(R.id.lay_tone);
        toneLowLayout = (LinearLayout) findViewById(R.id.lay_tonelow);

        reverseImage = (ImageView) findViewById(R.id.imgreverse);
        pureImage = (ImageView) findViewById(R.id.imgpure);
        megaImage = (ImageView) findViewById(R.id.imgmega);
        rotateImage = (ImageView) findViewById(R.id.imgrotate);
        toneImage = (ImageView) findViewById(R.id.imgtone);
        toneLowImage = (ImageView) findViewById(R.id.imgtonelow);

        reverseText = (TextView) findViewById(R.id.text_reverse);
        pureText = (TextView) findViewById(R.id.text_pure);
        megaText = (TextView) findViewById(R.id.text_mega);
        rotateText = (TextView) findViewById(R.id.text_rotate);
        toneText = (TextView) findViewById(R.id.text_tone);
        toneLowText = (TextView) findViewById(R.id.text_tonelow);

        // The switch is on when nothing has been stored yet, as the player takes it.
        enabled = PrefsUtils.getBoolean(getContext(), "_key_equalizer_", true);
        switchView.setSelected(enabled);
        // titleText must be bound before the applyEffect call at the end of this method, because
        // that call sets its text.
        titleText = (TextView) findViewById(R.id.title_eff);
        // If preset 1 is current and effects are on, the tap turns effects off. Otherwise it turns
        // them on, repaints and applies preset 1. For example, effectType 1 with enabled true
        // turns effects off, while effectType 3 applies preset 1.
        reverseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (effectType == 1 && enabled) {
                    enabled = false;
                    applyEffect(0);
                    // Only the flag is stored here. The preset stays in the JSON and in
                    // effectType, so the switch can bring it back. The other branch needs no put,
                    // because selectEffect stores the flag as on.
                    PrefsUtils.put(getContext(), "_key_equalizer_", enabled);
                } else {
                    enabled = true;
                    applyEffect(1);
                    selectEffect(1);
                }
            }
        });
        switchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // The switch flips the flag, repaints and stores it. Turning it on applies the
                // remembered effectType again.
                enabled = !enabled;
                switchView.setSelected(enabled);
                if (!enabled) {
                    // enabled is now false, so this takes the all-off branch and deactivates the
                    // reverb. The id passed in is ignored.
                    applyEffect(0);
                } else {
                    // This reapplies the last preset both on screen and in ReverbController.
                    applyEffect(effectType);
                    selectEffect(effectType);
                }
                // The flag is stored in both directions. When turning on, selectEffect has already
                // written true, so this only repeats it.
                PrefsUtils.put(getContext(), "_key_equalizer_", enabled);
            }
        });
        // This listener and the four below follow the same toggle as the 3D Reverse row, using ids
        // 2 to 6 in row order.
        pureLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (effectType == 2 && enabled) {
                    enabled = false;
                    applyEffect(0);
                    PrefsUtils.put(getContext(), "_key_equalizer_", enabled);
                } else {
                    enabled = true;
                    applyEffect(2);
                    selectEffect(2);
                }
            }
        });
        megaLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (effectType == 3 && enabled) {
                    enabled = false;
                    applyEffect(0);
                    PrefsUtils.put(getContext(), "_key_equalizer_", enabled);
                } else {
                    enabled = true;
                    applyEffect(3);
                    selectEffect(3);
                }
            }
        });
        rotateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (effectType == 4 && enabled) {
                    enabled = false;
                    applyEffect(0);
                    PrefsUtils.put(getContext(), "_key_equalizer_", enabled);
                } else {
                    enabled = true;
                    applyEffect(4);
                    selectEffect(4);
                }
            }
        });
        toneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (effectType == 5 && enabled) {
                    enabled = false;
                    applyEffect(0);
                    PrefsUtils.put(getContext(), "_key_equalizer_", enabled);
                } else {
                    enabled = true;
                    applyEffect(5);
                    selectEffect(5);
                }
            }
        });
        toneLowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (effectType == 6 && enabled) {
                    enabled = false;
                    applyEffect(0);
                    PrefsUtils.put(getContext(), "_key_equalizer_", enabled);
                } else {
                    enabled = true;
                    applyEffect(6);
                    selectEffect(6);
                }
            }
        });
        // The data is loaded only while the field is null, so a second initViews call on the same
        // dialog keeps the in-memory preset and bands instead of rereading the preferences.
        if (this.equalizerData == null) {
            this.equalizerData = new BandCollection();
            // effectType is reset before parsing. If no preset can be read, it stays 0 even though
            // presetIndex keeps the initial value BandCollection gives it.
            effectType = 0;
            try {
                // This is null when nothing is stored, which makes the JSONObject constructor
                // throw and sends control to the outer catch.
                String jsonData = PrefsUtils.getString(getContext(), "_key_equalizer_data_", null);
                try {
                    final JSONObject jsonObject = new JSONObject(jsonData);
                    // optInt returns 0 when "present" is missing or not numeric, so a stored "{}"
                    // gives preset 0 without reaching the outer catch.
                    equalizerData.presetIndex = jsonObject.optInt("present");
                } catch (Exception e) {
                    // Any parse failure becomes a single Exception, so the assignment to
                    // effectType below is skipped and the outer catch handles every case the same
                    // way.
                    throw new Exception("error to parse pre equalizer data");
                }
                // effectType is kept equal to the loaded preset, so a first tap on that row while
                // effects are on turns them off.
                effectType = equalizerData.presetIndex;
            } catch (Exception e) {
                // Fallback when no preset can be read. presetIndex is left as BandCollection
                // initialises it, and one Band is built per device equalizer band from that
                // band's current level.
                short minEq = 0;
                short maxEq = 0;
                // When the controller holds no Equalizer, no bands are added.
                final Equalizer equalizer = EqualizerController.getInstance().getEqualizer();
                if (equalizer != null) {
                    // The range is in millibels as [min, max], and every band gets the same range.
                    minEq = equalizer.getBandLevelRange()[0];
                    maxEq = equalizer.getBandLevelRange()[1];
                    // The counter is a short because the Equalizer band methods take a short
                    // index, so the sum is cast back after each step.
                    for (short i = 0, n = equalizer.getNumberOfBands(); i < n; i = (short) (i + 1)) {
                        // getCenterFreq returns milliHertz, and the integer division by 1000 drops
                        // the fraction before the value becomes a float. For example, 60000 gives
                        // 60.0 and the tag "60.0Hz", while 14000000 gives 14000.0, which becomes
                        // "14.0KHz" below.
                        final float frequency = equalizer.getCenterFreq(i) / 1000;
                        final short level = equalizer.getBandLevel(i);

                        String tag = "";
                        if (frequency >= 1000) {
                            tag = (frequency / 1000f) + "KHz";
                        } else {
                            tag = frequency + "Hz";
                        }
                        Band band = new Band();
                        band.minLevel = minEq;
                        band.maxLevel = maxEq;
                        // maxValue is the full span, so progress 0 stands for minLevel and
                        // progress maxValue stands for maxLevel.
                        band.maxValue = band.maxLevel - band.minLevel;
                        // Example: for a range of [-1500, 1500] the bar spans 3000. A level of 300
                        // gives 1800 and a level of -300 gives 1200, counted from the lowest level.
                        band.progress = level - band.minLevel;
                        band.tag = tag;

                        // Bands are keyed by their tag text.
                        if (this.equalizerData != null)
                            this.equalizerData.bands.put(band.tag, band);
                    }
                }
                // The trace is printed after the bands are built, so it appears on every first
                // open that has no readable stored preset.
                e.printStackTrace();
            }
        }
        // Syncs the rows with the loaded preset. When enabled with preset 0, the 3D Reverse row is
        // highlighted.
        applyEffect(this.equalizerData.presetIndex);
    }

    /**
     * This only delegates to the base dismiss. Nothing is saved here, because each tap has already
     * written its own changes.
     */
    @Override
    public final void dismiss() {
        super.dismiss();
    }

}
