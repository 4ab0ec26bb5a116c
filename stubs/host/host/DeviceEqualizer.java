// Stands in for the device's equalizer engine under Robolectric, whose own shadow has five bands but no level
// range, band levels, centre frequencies or presets (reading a band level throws there). Here the five bands
// span -15..15 dB at 60 Hz..14 kHz, and ten presets set the band levels when used. Registered in
// robolectric.properties.
package host;

import android.media.audiofx.Equalizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEqualizer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

@Implements(Equalizer.class)
public class DeviceEqualizer extends ShadowEqualizer {
    private static final int[] CENTER_HZ = {60, 230, 910, 3600, 14000};
    private static final String[] PRESETS = {"Normal", "Classical", "Dance", "Flat", "Folk", "Heavy Metal", "Hip Hop",
            "Jazz", "Pop", "Rock"};
    private static final short[][] LEVELS = {{300, 0, 0, 0, 300}, {500, 300, -200, 400, 400}, {600, 0, 200, 400, 100},
            {0, 0, 0, 0, 0}, {300, 0, 0, 200, -100}, {400, 100, 900, 300, 0}, {500, 300, 0, 100, 300},
            {400, 200, -200, 200, 500}, {-100, 200, 500, 100, -200}, {500, 300, -100, 300, 500}};

    /** Values of parameters never set; the effect's parameters are ints in native byte order. */
    @Override
    protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer param) {
        ByteBuffer p = param.duplicate().order(ByteOrder.nativeOrder());
        int arg = p.limit() >= 8 ? p.getInt(4) : 0;
        switch (p.getInt(0)) {
            case Equalizer.PARAM_LEVEL_RANGE:
                return value(buffer(4).putShort((short) -1500).putShort((short) 1500));
            case Equalizer.PARAM_BAND_LEVEL:
                return value(buffer(2).putShort((short) 0));
            case Equalizer.PARAM_CENTER_FREQ:
                return value(buffer(4).putInt(CENTER_HZ[arg] * 1000));
            case Equalizer.PARAM_GET_NUM_OF_PRESETS:
                return value(buffer(2).putShort((short) PRESETS.length));
            case Equalizer.PARAM_GET_PRESET_NAME:
                return value(ByteBuffer.allocate(PRESETS[arg].length() + 1).put(PRESETS[arg].getBytes(StandardCharsets.ISO_8859_1)).put((byte) 0));
            default:
                return super.getDefaultParameter(param);
        }
    }

    /** Using a preset sets its five band levels. */
    @Implementation
    @Override
    protected int native_setParameter(int psize, byte[] param, int vsize, byte[] value) {
        int status = super.native_setParameter(psize, param, vsize, value);
        if (status == 0 && ByteBuffer.wrap(param).order(ByteOrder.nativeOrder()).getInt(0) == Equalizer.PARAM_CURRENT_PRESET) {
            short preset = ByteBuffer.wrap(value).order(ByteOrder.nativeOrder()).getShort(0);
            for (int band = 0; band < CENTER_HZ.length; band++) {
                super.native_setParameter(8, buffer(8).putInt(Equalizer.PARAM_BAND_LEVEL).putInt(band).array(), 2,
                        buffer(2).putShort(LEVELS[preset][band]).array());
            }
        }
        return status;
    }

    private static ByteBuffer buffer(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.nativeOrder());
    }

    private static Optional<ByteBuffer> value(ByteBuffer buffer) {
        buffer.flip();
        return Optional.of(buffer);
    }
}
