/*
 * Paints an RGB raster held in memory with rectangles and ellipses, whose positions are given as
 * fractions of a size clamped to 1 to 1024 pixels per side, then encodes it as a PNG with an IHDR
 * chunk, one deflated IDAT chunk and an IEND chunk, each closed by a CRC32; each fill colour comes
 * either from a car-colour name prefix in the table or from a hash of the text.
 */
package stub;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Stand-in for the pictures the taxi service hands out (company logos and icons, crew group
 * pictures, car photos): small RGB PNGs drawn from plain shapes and written with java.util.zip.
 */
class Png {
    private final int w, h;
    private final byte[] rgb;

    Png(int w, int h, int background) {
        this.w = Math.max(1, Math.min(1024, w));
        this.h = Math.max(1, Math.min(1024, h));
        rgb = new byte[this.w * this.h * 3];
        rect(0, 0, 1, 1, background);
    }

    /** Fills the rectangle given as fractions of the picture. */
    Png rect(double x0, double y0, double x1, double y1, int color) {
        for (int y = (int) (y0 * h); y < (int) Math.ceil(y1 * h) && y < h; y++) {
            for (int x = (int) (x0 * w); x < (int) Math.ceil(x1 * w) && x < w; x++) {
                set(x, y, color);
            }
        }
        return this;
    }

    /** Fills the ellipse with centre (cx, cy) and radii (rx, ry), all fractions of the picture. */
    Png oval(double cx, double cy, double rx, double ry, int color) {
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                double dx = ((x + 0.5) / w - cx) / rx, dy = ((y + 0.5) / h - cy) / ry;
                if (dx * dx + dy * dy <= 1) {
                    set(x, y, color);
                }
            }
        }
        return this;
    }

    private void set(int x, int y, int color) {
        int i = (y * w + x) * 3;
        rgb[i] = (byte) (color >> 16);
        rgb[i + 1] = (byte) (color >> 8);
        rgb[i + 2] = (byte) color;
    }

    byte[] bytes() {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                for (int y = 0; y < h; y++) {
                    z.write(0);
                    z.write(rgb, y * w * 3, w * 3);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(head);
            d.writeInt(w);
            d.writeInt(h);
            d.write(new byte[]{8, 2, 0, 0, 0});
            chunk(out, "IHDR", head.toByteArray());
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }

    /** A colour for a car colour name, else one derived from the text. */
    static int color(String name) {
        String n = name == null ? "" : name.toLowerCase().replace('ё', 'е');
        String[][] table = {{"бел", "f4f4f4"}, {"черн", "222222"}, {"сер", "8a8f96"}, {"красн", "c62828"},
                {"син", "1e50b4"}, {"желт", "f2c200"}, {"зелен", "2e7d32"}, {"коричн", "6d4c41"}};
        for (String[] row : table) {
            if (n.startsWith(row[0])) {
                return Integer.parseInt(row[1], 16);
            }
        }
        return 0x404040 | (n.hashCode() & 0xbfbfbf);
    }

    /** A side view of a car: body, windows and two wheels. */
    static byte[] car(String colorName, int w, int h) {
        int body = color(colorName);
        return new Png(w, h, 0xb0bec5)
                .rect(0.08, 0.45, 0.92, 0.75, body)
                .rect(0.25, 0.25, 0.72, 0.45, body)
                .rect(0.30, 0.29, 0.47, 0.45, 0x9ecbe8).rect(0.50, 0.29, 0.67, 0.45, 0x9ecbe8)
                .oval(0.27, 0.76, 0.09, 0.12, 0x202020).oval(0.73, 0.76, 0.09, 0.12, 0x202020)
                .bytes();
    }

    /** A logo or group picture: a disc in a colour derived from the kind and id. */
    static byte[] badge(String kind, long id, int w, int h) {
        int c = color(kind + id);
        return new Png(w, h, 0xffffff).oval(0.5, 0.5, 0.42, 0.42, c).oval(0.5, 0.5, 0.18, 0.18, 0xffffff).bytes();
    }
}
