package device;

import com.badlogic.gdx.math.Matrix4;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Device stand-in for the native methods of libGDX's Matrix4, in Java. Matrices are 4x4,
 * column-major: the value of row r, column c is at index c * 4 + r.
 */
@Implements(Matrix4.class)
public class ShadowMatrix4 {

    /**
     * a = a * b.
     */
    @Implementation
    public static void mul(float[] a, float[] b) {
        float[] out = new float[16];
        for (int c = 0; c < 4; c++) {
            for (int r = 0; r < 4; r++) {
                float sum = 0;
                for (int k = 0; k < 4; k++) {
                    sum += a[k * 4 + r] * b[c * 4 + k];
                }
                out[c * 4 + r] = sum;
            }
        }
        System.arraycopy(out, 0, a, 0, 16);
    }

    @Implementation
    public static void mulVec(float[] mat, float[] vec) {
        mulVec(mat, vec, 0, 1, 3);
    }

    /**
     * Each vector (x, y, z) is transformed as the point (x, y, z, 1).
     */
    @Implementation
    public static void mulVec(float[] mat, float[] vecs, int offset, int numVecs, int stride) {
        for (int i = 0; i < numVecs; i++) {
            transform(mat, vecs, offset + i * stride, true, false);
        }
    }

    @Implementation
    public static void prj(float[] mat, float[] vec) {
        prj(mat, vec, 0, 1, 3);
    }

    /**
     * As mulVec, then divided by the transformed w.
     */
    @Implementation
    public static void prj(float[] mat, float[] vecs, int offset, int numVecs, int stride) {
        for (int i = 0; i < numVecs; i++) {
            transform(mat, vecs, offset + i * stride, true, true);
        }
    }

    @Implementation
    public static void rot(float[] mat, float[] vec) {
        rot(mat, vec, 0, 1, 3);
    }

    /**
     * Only the upper 3x3 part: no translation.
     */
    @Implementation
    public static void rot(float[] mat, float[] vecs, int offset, int numVecs, int stride) {
        for (int i = 0; i < numVecs; i++) {
            transform(mat, vecs, offset + i * stride, false, false);
        }
    }

    private static void transform(float[] m, float[] v, int i, boolean translate, boolean project) {
        float x = v[i], y = v[i + 1], z = v[i + 2];
        float t = translate ? 1 : 0;
        float w = project ? x * m[3] + y * m[7] + z * m[11] + m[15] : 1;
        v[i] = (x * m[0] + y * m[4] + z * m[8] + t * m[12]) / w;
        v[i + 1] = (x * m[1] + y * m[5] + z * m[9] + t * m[13]) / w;
        v[i + 2] = (x * m[2] + y * m[6] + z * m[10] + t * m[14]) / w;
    }

    /**
     * Inverts in place through the adjugate; a singular matrix is left as it is.
     */
    @Implementation
    public static boolean inv(float[] m) {
        float det = det(m);
        if (det == 0) {
            return false;
        }
        float[] out = new float[16];
        for (int r = 0; r < 4; r++) {
            for (int c = 0; c < 4; c++) {
                // inverse(r, c) = cofactor(c, r) / det
                float minor = minor(m, c, r);
                out[c * 4 + r] = ((r + c) % 2 == 0 ? minor : -minor) / det;
            }
        }
        System.arraycopy(out, 0, m, 0, 16);
        return true;
    }

    @Implementation
    public static float det(float[] m) {
        float det = 0;
        for (int c = 0; c < 4; c++) {
            float minor = minor(m, 0, c);
            det += m[c * 4] * (c % 2 == 0 ? minor : -minor);
        }
        return det;
    }

    /**
     * The determinant of the 3x3 matrix left when row and column are struck out.
     */
    private static float minor(float[] m, int row, int col) {
        float[] s = new float[9];
        int n = 0;
        for (int c = 0; c < 4; c++) {
            if (c == col) {
                continue;
            }
            for (int r = 0; r < 4; r++) {
                if (r != row) {
                    s[n++] = m[c * 4 + r];
                }
            }
        }
        // s is column-major 3x3
        return s[0] * (s[4] * s[8] - s[7] * s[5])
                - s[3] * (s[1] * s[8] - s[7] * s[2])
                + s[6] * (s[1] * s[5] - s[4] * s[2]);
    }
}
