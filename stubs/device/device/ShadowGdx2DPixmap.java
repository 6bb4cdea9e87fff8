/*
 * Keeps each pixmap as an Image in a static map, keyed by a handle that counts up from 1. register
 * hands the handle, size and format back through nativeData, and every other method looks the
 * Image up by that handle. Pixel reads and writes go through Image.get and set, which convert
 * between the stored format and RGBA8888, while draw also applies the shared blend flag.
 */
package device;

import com.badlogic.gdx.graphics.g2d.Gdx2DPixmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;

/**
 * Device stand-in for the native methods of libGDX's Gdx2DPixmap, in Java: pixmaps live in direct
 * byte buffers, images are decoded with ImageIO, and drawing blends source over destination
 * when blending is on. Colours cross the boundary as RGBA8888 ints.
 */
@Implements(Gdx2DPixmap.class)
public class ShadowGdx2DPixmap {
    private static final int ALPHA = 1, LUMINANCE_ALPHA = 2, RGB888 = 3, RGBA8888 = 4, RGB565 = 5, RGBA4444 = 6;
    private static final Map<Long, Image> images = new ConcurrentHashMap<Long, Image>();
    private static final AtomicLong nextHandle = new AtomicLong(1);
    private static volatile boolean blend = true;
    private static volatile String failure = "";

    private static class Image {
        final ByteBuffer pixels;
        final int width, height, format, bpp;

        Image(int width, int height, int format) {
            this.width = width;
            this.height = height;
            this.format = format;
            bpp = format == ALPHA ? 1 : format == RGB888 ? 3 : format == RGBA8888 ? 4 : 2;
            pixels = ByteBuffer.allocateDirect(width * height * bpp).order(ByteOrder.nativeOrder());
        }

        int get(int x, int y) {
            if (x < 0 || y < 0 || x >= width || y >= height) {
                return 0;
            }
            int i = (y * width + x) * bpp;
            int r, g, b, a = 255;
            switch (format) {
                case ALPHA:
                    return 0xffffff00 | (pixels.get(i) & 0xff);
                case LUMINANCE_ALPHA:
                    r = g = b = pixels.get(i) & 0xff;
                    a = pixels.get(i + 1) & 0xff;
                    break;
                case RGB565: {
                    int v = pixels.getShort(i) & 0xffff;
                    r = (v >> 11) * 255 / 31;
                    g = ((v >> 5) & 0x3f) * 255 / 63;
                    b = (v & 0x1f) * 255 / 31;
                    break;
                }
                case RGBA4444: {
                    int v = pixels.getShort(i) & 0xffff;
                    r = (v >> 12) * 17;
                    g = ((v >> 8) & 0xf) * 17;
                    b = ((v >> 4) & 0xf) * 17;
                    a = (v & 0xf) * 17;
                    break;
                }
                default:
                    r = pixels.get(i) & 0xff;
                    g = pixels.get(i + 1) & 0xff;
                    b = pixels.get(i + 2) & 0xff;
                    if (format == RGBA8888) {
                        a = pixels.get(i + 3) & 0xff;
                    }
            }
            return (r << 24) | (g << 16) | (b << 8) | a;
        }

        void set(int x, int y, int color) {
            if (x < 0 || y < 0 || x >= width || y >= height) {
                return;
            }
            int i = (y * width + x) * bpp;
            int r = color >>> 24, g = (color >> 16) & 0xff, b = (color >> 8) & 0xff, a = color & 0xff;
            switch (format) {
                case ALPHA:
                    pixels.put(i, (byte) a);
                    break;
                case LUMINANCE_ALPHA:
                    pixels.put(i, (byte) ((r * 2126 + g * 7152 + b * 722) / 10000));
                    pixels.put(i + 1, (byte) a);
                    break;
                case RGB565:
                    pixels.putShort(i, (short) (((r >> 3) << 11) | ((g >> 2) << 5) | (b >> 3)));
                    break;
                case RGBA4444:
                    pixels.putShort(i, (short) (((r >> 4) << 12) | ((g >> 4) << 8) | ((b >> 4) << 4) | (a >> 4)));
                    break;
                default:
                    pixels.put(i, (byte) r);
                    pixels.put(i + 1, (byte) g);
                    pixels.put(i + 2, (byte) b);
                    if (format == RGBA8888) {
                        pixels.put(i + 3, (byte) a);
                    }
            }
        }

        void draw(int x, int y, int color) {
            set(x, y, blend ? over(color, get(x, y)) : color);
        }
    }

    /**
     * Source over destination: the colour is mixed by the source's alpha, and the alphas combine.
     */
    private static int over(int src, int dst) {
        int sa = src & 0xff;
        int da = dst & 0xff;
        int color = 0;
        for (int shift = 24; shift >= 8; shift -= 8) {
            int s = (src >>> shift) & 0xff, d = (dst >>> shift) & 0xff;
            color |= ((s * sa + d * (255 - sa)) / 255) << shift;
        }
        return color | (sa + da * (255 - sa) / 255);
    }

    private static ByteBuffer register(long[] nativeData, Image image) {
        long handle = nextHandle.getAndIncrement();
        images.put(handle, image);
        nativeData[0] = handle;
        nativeData[1] = image.width;
        nativeData[2] = image.height;
        nativeData[3] = image.format;
        return image.pixels;
    }

    /**
     * Decodes a PNG or JPEG. Format 0 keeps the image's own: one channel is read as alpha, two
     * as luminance and alpha, three as RGB and four as RGBA.
     */
    @Implementation
    protected static ByteBuffer load(long[] nativeData, byte[] buffer, int offset, int len, int format) {
        BufferedImage decoded;
        try {
            decoded = ImageIO.read(new ByteArrayInputStream(buffer, offset, len));
        } catch (IOException e) {
            decoded = null;
        }
        if (decoded == null) {
            failure = "not an image ImageIO can read";
            return null;
        }
        int channels = decoded.getColorModel().getNumComponents();
        if (format == 0) {
            format = channels == 1 ? ALPHA : channels == 2 ? LUMINANCE_ALPHA : channels == 3 ? RGB888 : RGBA8888;
        }
        Image image = new Image(decoded.getWidth(), decoded.getHeight(), format);
        int[] argb = decoded.getRGB(0, 0, image.width, image.height, null, 0, image.width);
        ByteBuffer bytes = image.pixels.duplicate().order(ByteOrder.BIG_ENDIAN);
        for (int i = 0; i < argb.length; i++) {
            // a grey image stands for its alpha
            int c = channels == 1 ? ((argb[i] & 0xff) << 24) | 0xffffff : argb[i];
            if (format == RGBA8888) {
                bytes.putInt(i * 4, (c << 8) | (c >>> 24));
            } else {
                image.set(i % image.width, i / image.width, (c << 8) | (c >>> 24));
            }
        }
        return register(nativeData, image);
    }

    @Implementation
    protected static ByteBuffer newPixmap(long[] nativeData, int width, int height, int format) {
        return register(nativeData, new Image(width, height, format));
    }

    @Implementation
    protected static void free(long handle) {
        // Only the map entry is dropped; the direct buffer is left to the garbage collector rather
        // than freed at once as libGDX's native code does.
        images.remove(handle);
    }

    /**
     * The pixmaps that hold native memory now: allocated and not yet freed.
     */
    public static int allocated() {
        return images.size();
    }

    @Implementation
    protected static void clear(long handle, int color) {
        Image image = images.get(handle);
        for (int y = 0; y < image.height; y++) {
            for (int x = 0; x < image.width; x++) {
                image.set(x, y, color);
            }
        }
    }

    @Implementation
    protected static void setPixel(long handle, int x, int y, int color) {
        images.get(handle).draw(x, y, color);
    }

    @Implementation
    protected static int getPixel(long handle, int x, int y) {
        return images.get(handle).get(x, y);
    }

    @Implementation
    protected static void fillCircle(long handle, int x, int y, int radius, int color) {
        Image image = images.get(handle);
        for (int py = y - radius; py <= y + radius; py++) {
            for (int px = x - radius; px <= x + radius; px++) {
                if ((px - x) * (px - x) + (py - y) * (py - y) <= radius * radius) {
                    image.draw(px, py, color);
                }
            }
        }
    }

    /**
     * Scales by the nearest source pixel when the sizes differ.
     */
    @Implementation
    protected static void drawPixmap(long srcHandle, long dstHandle, int srcX, int srcY, int srcWidth, int srcHeight,
                                     int dstX, int dstY, int dstWidth, int dstHeight) {
        Image src = images.get(srcHandle);
        Image dst = images.get(dstHandle);
        for (int y = 0; y < dstHeight; y++) {
            int sy = srcY + y * srcHeight / dstHeight;
            for (int x = 0; x < dstWidth; x++) {
                int sx = srcX + x * srcWidth / dstWidth;
                if (sx >= 0 && sy >= 0 && sx < src.width && sy < src.height) {
                    dst.draw(dstX + x, dstY + y, src.get(sx, sy));
                }
            }
        }
    }

    @Implementation
    public static void setBlend(int blending) {
        blend = blending != 0;
    }

    /**
     * The scale filter is ignored, so drawPixmap always takes the nearest source pixel, whereas
     * libGDX's native code scales bilinearly when the linear filter is set.
     */
    @Implementation
    public static void setScale(int scale) {
    }

    @Implementation
    public static String getFailureReason() {
        // The reason is always this one fixed text. It is set on any failed decode and never
        // cleared, and it is not the decoder's own message as in libGDX.
        return failure;
    }
}
