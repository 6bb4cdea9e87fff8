package device;

import com.badlogic.gdx.utils.BufferUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.CharBuffer;
import java.nio.DoubleBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.LongBuffer;
import java.nio.ShortBuffer;

/**
 * Device stand-in for the native methods of libGDX's BufferUtils, in Java. Offsets and counts
 * are in bytes, counted from the start of a buffer, whatever its position.
 */
@Implements(BufferUtils.class)
public class ShadowBufferUtils {

    @Implementation
    protected static ByteBuffer newDisposableByteBuffer(int numBytes) {
        return ByteBuffer.allocateDirect(numBytes).order(ByteOrder.nativeOrder());
    }

    @Implementation
    protected static void freeMemory(ByteBuffer buffer) {
    }

    @Implementation
    protected static long getBufferAddress(Buffer buffer) {
        return System.identityHashCode(buffer);
    }

    @Implementation
    public static void clear(ByteBuffer buffer, int numBytes) {
        for (int i = 0; i < numBytes; i++) {
            buffer.put(i, (byte) 0);
        }
    }

    /**
     * numFloats floats from src[offset] go to the start of dst.
     */
    @Implementation
    protected static void copyJni(float[] src, Buffer dst, int numFloats, int offset) {
        copyJni(src, offset << 2, dst, 0, numFloats << 2);
    }

    @Implementation
    protected static void copyJni(byte[] src, int srcOffset, Buffer dst, int dstOffset, int numBytes) {
        write(ByteBuffer.wrap(src), srcOffset, dst, dstOffset, numBytes);
    }

    @Implementation
    protected static void copyJni(char[] src, int srcOffset, Buffer dst, int dstOffset, int numBytes) {
        ByteBuffer bytes = bytes(src.length * 2);
        bytes.asCharBuffer().put(src);
        write(bytes, srcOffset, dst, dstOffset, numBytes);
    }

    @Implementation
    protected static void copyJni(short[] src, int srcOffset, Buffer dst, int dstOffset, int numBytes) {
        ByteBuffer bytes = bytes(src.length * 2);
        bytes.asShortBuffer().put(src);
        write(bytes, srcOffset, dst, dstOffset, numBytes);
    }

    @Implementation
    protected static void copyJni(int[] src, int srcOffset, Buffer dst, int dstOffset, int numBytes) {
        ByteBuffer bytes = bytes(src.length * 4);
        bytes.asIntBuffer().put(src);
        write(bytes, srcOffset, dst, dstOffset, numBytes);
    }

    @Implementation
    protected static void copyJni(long[] src, int srcOffset, Buffer dst, int dstOffset, int numBytes) {
        ByteBuffer bytes = bytes(src.length * 8);
        bytes.asLongBuffer().put(src);
        write(bytes, srcOffset, dst, dstOffset, numBytes);
    }

    @Implementation
    protected static void copyJni(float[] src, int srcOffset, Buffer dst, int dstOffset, int numBytes) {
        ByteBuffer bytes = bytes(src.length * 4);
        bytes.asFloatBuffer().put(src);
        write(bytes, srcOffset, dst, dstOffset, numBytes);
    }

    @Implementation
    protected static void copyJni(double[] src, int srcOffset, Buffer dst, int dstOffset, int numBytes) {
        ByteBuffer bytes = bytes(src.length * 8);
        bytes.asDoubleBuffer().put(src);
        write(bytes, srcOffset, dst, dstOffset, numBytes);
    }

    @Implementation
    protected static void copyJni(Buffer src, int srcOffset, Buffer dst, int dstOffset, int numBytes) {
        write(read(src, srcOffset, numBytes), 0, dst, dstOffset, numBytes);
    }

    private static ByteBuffer bytes(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.nativeOrder());
    }

    /**
     * numBytes of src from srcOffset, as bytes in the machine's order.
     */
    private static ByteBuffer read(Buffer source, int srcOffset, int numBytes) {
        Buffer src = source.duplicate().clear();
        if (src instanceof ByteBuffer) {
            ByteBuffer in = (ByteBuffer) src;
            in.position(srcOffset);
            in.limit(srcOffset + numBytes);
            return bytes(numBytes).put(in);
        }
        ByteBuffer out = bytes(numBytes);
        int size = elementSize(src);
        int first = srcOffset / size;
        for (int i = 0; i < numBytes / size; i++) {
            int index = first + i;
            if (src instanceof FloatBuffer) {
                out.putFloat(((FloatBuffer) src).get(index));
            } else if (src instanceof ShortBuffer) {
                out.putShort(((ShortBuffer) src).get(index));
            } else if (src instanceof IntBuffer) {
                out.putInt(((IntBuffer) src).get(index));
            } else if (src instanceof CharBuffer) {
                out.putChar(((CharBuffer) src).get(index));
            } else if (src instanceof LongBuffer) {
                out.putLong(((LongBuffer) src).get(index));
            } else {
                out.putDouble(((DoubleBuffer) src).get(index));
            }
        }
        return out;
    }

    /**
     * Writes numBytes of src, from srcOffset, into dst at byte dstOffset.
     */
    private static void write(ByteBuffer src, int srcOffset, Buffer target, int dstOffset, int numBytes) {
        // Written up to the capacity, whatever the buffer's limit.
        Buffer dst = target.duplicate().clear();
        ByteBuffer in = src.duplicate().order(ByteOrder.nativeOrder());
        in.position(srcOffset);
        if (dst instanceof ByteBuffer) {
            for (int i = 0; i < numBytes; i++) {
                ((ByteBuffer) dst).put(dstOffset + i, in.get());
            }
            return;
        }
        int size = elementSize(dst);
        int first = dstOffset / size;
        for (int i = 0; i < numBytes / size; i++) {
            int index = first + i;
            if (dst instanceof FloatBuffer) {
                ((FloatBuffer) dst).put(index, in.getFloat());
            } else if (dst instanceof ShortBuffer) {
                ((ShortBuffer) dst).put(index, in.getShort());
            } else if (dst instanceof IntBuffer) {
                ((IntBuffer) dst).put(index, in.getInt());
            } else if (dst instanceof CharBuffer) {
                ((CharBuffer) dst).put(index, in.getChar());
            } else if (dst instanceof LongBuffer) {
                ((LongBuffer) dst).put(index, in.getLong());
            } else {
                ((DoubleBuffer) dst).put(index, in.getDouble());
            }
        }
    }

    private static int elementSize(Buffer buffer) {
        if (buffer instanceof ShortBuffer || buffer instanceof CharBuffer) {
            return 2;
        }
        if (buffer instanceof FloatBuffer || buffer instanceof IntBuffer) {
            return 4;
        }
        return buffer instanceof ByteBuffer ? 1 : 8;
    }
}
