package device;

import com.badlogic.gdx.utils.BufferUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * Device stand-in for the native methods of libGDX's BufferUtils that the game reaches, in Java:
 * float, short and byte copies into byte, float and short buffers. Offsets and counts are in
 * bytes, counted from the start of a buffer, whatever its position.
 */
@Implements(BufferUtils.class)
public class ShadowBufferUtils {

    @Implementation
    protected static ByteBuffer newDisposableByteBuffer(int numBytes) {
        return ByteBuffer.allocateDirect(numBytes).order(ByteOrder.nativeOrder());
    }

    /**
     * Frees nothing, unlike libGDX; the direct buffer is left to the garbage collector.
     */
    @Implementation
    protected static void freeMemory(ByteBuffer buffer) {
    }

    /**
     * An identity hash, not a memory address as in libGDX; two buffers can share one.
     */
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
    protected static void copyJni(short[] src, int srcOffset, Buffer dst, int dstOffset, int numBytes) {
        ByteBuffer bytes = bytes(src.length * 2);
        bytes.asShortBuffer().put(src);
        write(bytes, srcOffset, dst, dstOffset, numBytes);
    }

    @Implementation
    protected static void copyJni(float[] src, int srcOffset, Buffer dst, int dstOffset, int numBytes) {
        ByteBuffer bytes = bytes(src.length * 4);
        bytes.asFloatBuffer().put(src);
        write(bytes, srcOffset, dst, dstOffset, numBytes);
    }

    private static ByteBuffer bytes(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.nativeOrder());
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
        int size = dst instanceof FloatBuffer ? 4 : 2;
        int first = dstOffset / size;
        for (int i = 0; i < numBytes / size; i++) {
            int index = first + i;
            if (dst instanceof FloatBuffer) {
                ((FloatBuffer) dst).put(index, in.getFloat());
            } else {
                ((ShortBuffer) dst).put(index, in.getShort());
            }
        }
    }
}
