// Stands in for the Android host under Robolectric: the media scanner's and the media player's view of
// a WAV file (its length from the header, its RIFF LIST/INFO tags), and the writer of sample WAV files.
package host;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Parses and writes RIFF WAVE files in little-endian order. read(InputStream, boolean) walks the
 * chunks after the header and takes three things from them: the byte rate from the fmt chunk, the
 * title, artist and album from INAM, IART and IPRD entries of a LIST/INFO chunk, and the duration
 * from the data chunk's size. read(File) scans the whole file and fills absent tags with defaults.
 * write produces the layout the reader walks, padding each odd-sized tag and data chunk with one
 * zero byte.
 */
final class Wav {
    String title;
    String artist;
    String album;
    /** Length in ms: the data chunk's size over the format's byte rate. */
    long duration;

    /**
     * Reads the chunks after "RIFF....WAVE". It stops at the data chunk unless wholeFile is set, so that a
     * stream is not read through to reach tags stored after the samples. Null when it is no WAV.
     */
    static Wav read(InputStream stream, boolean wholeFile) throws IOException {
        DataInputStream in = new DataInputStream(new BufferedInputStream(stream));
        if (!"RIFF".equals(id(in)) || readInt(in) < 0 || !"WAVE".equals(id(in))) {
            return null;
        }
        Wav wav = new Wav();
        long byteRate = 0;
        long dataSize = -1;
        while (true) {
            String id;
            try {
                id = id(in);
            } catch (EOFException e) {
                break;
            }
            long size = readInt(in);
            if (id.equals("data")) {
                dataSize = size;
                if (!wholeFile) {
                    break;
                }
                skip(in, size + (size & 1));
            } else if (id.equals("fmt ") || id.equals("LIST")) {
                byte[] body = new byte[(int) size];
                in.readFully(body);
                skip(in, size & 1);
                if (id.equals("fmt ")) {
                    byteRate = le32(body, 8);
                } else if (new String(body, 0, 4, StandardCharsets.US_ASCII).equals("INFO")) {
                    wav.readInfo(body);
                }
            } else {
                skip(in, size + (size & 1));
            }
        }
        if (byteRate <= 0 || dataSize < 0) {
            return null;
        }
        wav.duration = dataSize * 1000 / byteRate;
        return wav;
    }

    /** A file's header and tags; a missing title is the file name, a missing artist or album "<unknown>". */
    static Wav read(File file) throws IOException {
        Wav wav;
        try (InputStream in = new FileInputStream(file)) {
            wav = read(in, true);
        }
        if (wav != null) {
            if (wav.title == null) {
                wav.title = file.getName().replaceFirst("\\.[^.]*$", "");
            }
            if (wav.artist == null) {
                wav.artist = "<unknown>";
            }
            if (wav.album == null) {
                wav.album = "<unknown>";
            }
        }
        return wav;
    }

    private void readInfo(byte[] body) {
        for (int i = 4; i + 8 <= body.length; ) {
            String id = new String(body, i, 4, StandardCharsets.US_ASCII);
            int size = (int) le32(body, i + 4);
            String value = new String(body, i + 8, Math.min(size, body.length - i - 8), StandardCharsets.UTF_8)
                    .replace("\0", "").trim();
            if (!value.isEmpty()) {
                if (id.equals("INAM")) {
                    title = value;
                } else if (id.equals("IART")) {
                    artist = value;
                } else if (id.equals("IPRD")) {
                    album = value;
                }
            }
            i += 8 + size + (size & 1);
        }
    }

    /** Writes an 8 kHz mono 8-bit tone of the given length; null tags are left out. */
    static void write(File file, String title, String artist, String album, int seconds, int hz) throws IOException {
        ByteArrayOutputStream info = new ByteArrayOutputStream();
        tag(info, "INAM", title);
        tag(info, "IART", artist);
        tag(info, "IPRD", album);
        int samples = seconds * 8000;
        int listSize = info.size() > 0 ? 8 + 4 + info.size() : 0;
        file.getParentFile().mkdirs();
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)))) {
            out.writeBytes("RIFF");
            writeInt(out, 4 + 8 + 16 + listSize + 8 + samples + (samples & 1));
            out.writeBytes("WAVE");
            out.writeBytes("fmt ");
            writeInt(out, 16);
            out.writeShort(Short.reverseBytes((short) 1));    // PCM
            out.writeShort(Short.reverseBytes((short) 1));    // mono
            writeInt(out, 8000);                               // sample rate
            writeInt(out, 8000);                               // byte rate
            out.writeShort(Short.reverseBytes((short) 1));    // block align
            out.writeShort(Short.reverseBytes((short) 8));    // bits per sample
            if (listSize > 0) {
                out.writeBytes("LIST");
                writeInt(out, 4 + info.size());
                out.writeBytes("INFO");
                info.writeTo(out);
            }
            out.writeBytes("data");
            writeInt(out, samples);
            for (int i = 0; i < samples; i++) {
                out.write((int) (128 + 48 * Math.sin(2 * Math.PI * hz * i / 8000)));
            }
            if ((samples & 1) == 1) {
                out.write(0);
            }
        }
    }

    private static void tag(ByteArrayOutputStream info, String id, String value) throws IOException {
        if (value == null) {
            return;
        }
        byte[] text = (value + "\0").getBytes(StandardCharsets.UTF_8);
        DataOutputStream out = new DataOutputStream(info);
        out.writeBytes(id);
        writeInt(out, text.length);
        out.write(text);
        if ((text.length & 1) == 1) {
            out.write(0);
        }
    }

    private static String id(DataInputStream in) throws IOException {
        byte[] id = new byte[4];
        in.readFully(id);
        return new String(id, StandardCharsets.US_ASCII);
    }

    private static long readInt(DataInputStream in) throws IOException {
        return Integer.reverseBytes(in.readInt()) & 0xffffffffL;
    }

    private static long le32(byte[] b, int at) {
        return (b[at] & 0xff) | (b[at + 1] & 0xff) << 8 | (b[at + 2] & 0xff) << 16 | (b[at + 3] & 0xffL) << 24;
    }

    private static void writeInt(DataOutputStream out, int value) throws IOException {
        out.writeInt(Integer.reverseBytes(value));
    }

    private static void skip(InputStream in, long count) throws IOException {
        while (count > 0) {
            long skipped = in.skip(count);
            if (skipped <= 0) {
                if (in.read() < 0) {
                    throw new EOFException();
                }
                skipped = 1;
            }
            count -= skipped;
        }
    }
}
