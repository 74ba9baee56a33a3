/*
 * Part of the stand-in for the app's REST server (see StubServer): the pictures, animations and
 * sounds of the seed catalogues (gifts, themes, privileges, banners, the community's avatars and
 * pictures, the hot music list). The server makes
 * them itself, plain and small: a PNG of a coloured tile with a ring, an SVGA 1.x file that holds only its
 * movie parameters, a short sine tone as WAV.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class Media {

    private final Map<String, byte[]> cache = new HashMap<>();

    static String imageUrl(String base, String key) {
        return base + "static/img/" + key + ".png";
    }

    static String animationUrl(String base, String key) {
        return base + "static/svga/" + key + ".svga";
    }

    static String trackUrl(String base, long trackId) {
        return base + "static/music/" + trackId + ".wav";
    }

    /** the picture of a key: a tile whose colour comes from the key */
    synchronized byte[] image(String key) {
        return cache.computeIfAbsent("img:" + key, k -> makeImage(key));
    }

    synchronized byte[] animation(String key) {
        return cache.computeIfAbsent("svga:" + key, k -> makeAnimation());
    }

    /** the WAV of a seed track, or null */
    synchronized byte[] track(long trackId) {
        for (Seed.Track t : Seed.HOT_MUSIC) {
            if (t.id == trackId) {
                return cache.computeIfAbsent("wav:" + trackId, k -> makeTone(t.seconds, t.frequency));
            }
        }
        return null;
    }

    static long trackSize(Seed.Track t) {
        return 44 + (long) t.seconds * SAMPLE_RATE * 2;
    }

    /** a 128x128 PNG: a rounded tile in the key's colour with a lighter ring */
    private static byte[] makeImage(String key) {
        int size = 128;
        float hue = (key.hashCode() & 0xffff) / 65535f;
        int[] fill = hsb(hue, 0.55f, 0.95f);
        int[] ring = hsb(hue, 0.30f, 1f);
        byte[] raw = new byte[size * (1 + size * 4)];
        int p = 0;
        double c = (size - 1) / 2.0;
        for (int y = 0; y < size; y++) {
            raw[p++] = 0; // filter: none
            for (int x = 0; x < size; x++) {
                double d = Math.hypot(x - c, y - c);
                boolean inTile = insideRoundedSquare(x, y, size, 16);
                int[] col = d >= 34 && d <= 44 ? ring : fill;
                raw[p++] = (byte) col[0];
                raw[p++] = (byte) col[1];
                raw[p++] = (byte) col[2];
                raw[p++] = (byte) (inTile ? 255 : 0);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        ByteBuffer ihdr = ByteBuffer.allocate(13);
        ihdr.putInt(size).putInt(size).put((byte) 8).put((byte) 6).put((byte) 0).put((byte) 0).put((byte) 0);
        chunk(out, "IHDR", ihdr.array());
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!deflater.finished()) {
            int n = deflater.deflate(buf);
            z.write(buf, 0, n);
        }
        deflater.end();
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static boolean insideRoundedSquare(int x, int y, int size, int r) {
        int cx = x < r ? r : (x > size - 1 - r ? size - 1 - r : x);
        int cy = y < r ? r : (y > size - 1 - r ? size - 1 - r : y);
        return Math.hypot(x - cx, y - cy) <= r;
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        ByteBuffer len = ByteBuffer.allocate(4).putInt(data.length);
        out.write(len.array(), 0, 4);
        out.write(t, 0, 4);
        out.write(data, 0, data.length);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        ByteBuffer c = ByteBuffer.allocate(4).putInt((int) crc.getValue());
        out.write(c.array(), 0, 4);
    }

    /** hue, saturation, brightness in 0..1 -> r, g, b in 0..255 */
    private static int[] hsb(float h, float s, float v) {
        float hh = (h - (float) Math.floor(h)) * 6f;
        int i = (int) Math.floor(hh);
        float f = hh - i;
        float pp = v * (1 - s);
        float q = v * (1 - s * f);
        float t = v * (1 - s * (1 - f));
        float r, g, b;
        switch (i) {
            case 0: r = v; g = t; b = pp; break;
            case 1: r = q; g = v; b = pp; break;
            case 2: r = pp; g = v; b = t; break;
            case 3: r = pp; g = q; b = v; break;
            case 4: r = t; g = pp; b = v; break;
            default: r = v; g = pp; b = q; break;
        }
        return new int[]{Math.round(r * 255), Math.round(g * 255), Math.round(b * 255)};
    }

    /** SVGA 1.x: a zip holding movie.spec with the view box, the frame rate and the frame count */
    private static byte[] makeAnimation() {
        String spec = "{\"ver\":\"1.1.0\",\"movie\":{\"viewBox\":{\"width\":300,\"height\":300},\"fps\":20,\"frames\":40},"
                + "\"images\":{},\"sprites\":[]}";
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                zip.putNextEntry(new ZipEntry("movie.spec"));
                zip.write(spec.getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static final int SAMPLE_RATE = 16000;

    /** 16-bit mono PCM WAV of a sine tone that fades in and out */
    private static byte[] makeTone(int seconds, double frequency) {
        int samples = seconds * SAMPLE_RATE;
        ByteBuffer b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples * 2)
                .put("WAVE".getBytes(StandardCharsets.US_ASCII))
                .put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples * 2);
        int fade = SAMPLE_RATE / 4;
        for (int i = 0; i < samples; i++) {
            double envelope = Math.min(1.0, Math.min(i, samples - 1 - i) / (double) fade);
            double v = Math.sin(2 * Math.PI * frequency * i / SAMPLE_RATE) * 0.3 * envelope;
            b.putShort((short) (v * Short.MAX_VALUE));
        }
        return b.array();
    }
}
