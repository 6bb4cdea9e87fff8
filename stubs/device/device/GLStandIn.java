/*
 * Answers GL20 and GL10 calls by method name, then return type, through one proxy handler that
 * draws nothing.
 */
package device;

import com.badlogic.gdx.graphics.GL20;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Device stand-in for the GPU driver: a GL20 (and the GL10 that Android hands the renderer) that
 * draws nothing but answers what libGDX checks: a version string, shaders that compile and link,
 * fresh object ids, complete framebuffers. glReadPixels leaves its buffer as it is.
 */
public class GLStandIn implements InvocationHandler {
    private final AtomicInteger nextId = new AtomicInteger(1);

    public static GL20 gl20() {
        return (GL20) create(GL20.class);
    }

    public static javax.microedition.khronos.opengles.GL10 gl10() {
        return (javax.microedition.khronos.opengles.GL10) create(javax.microedition.khronos.opengles.GL10.class);
    }

    private static Object create(Class<?> type) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, new GLStandIn());
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        String name = method.getName();
        if (name.equals("glGetString")) {
            return (Integer) args[0] == GL20.GL_VERSION ? "OpenGL ES 2.0 (device stand-in)" : "";
        }
        if (name.startsWith("glGen") && args.length == 2 && args[1] instanceof IntBuffer) {
            IntBuffer ids = (IntBuffer) args[1];
            for (int i = 0; i < (Integer) args[0]; i++) {
                ids.put(ids.position() + i, nextId.getAndIncrement());
            }
            return null;
        }
        if (name.equals("glGetShaderiv") || name.equals("glGetProgramiv")) {
            int pname = (Integer) args[1];
            ((IntBuffer) args[2]).put(0, pname == GL20.GL_COMPILE_STATUS || pname == GL20.GL_LINK_STATUS ? 1 : 0);
            return null;
        }
        if (name.equals("glCreateShader") || name.equals("glCreateProgram")) {
            return nextId.getAndIncrement();
        }
        if (name.equals("glCheckFramebufferStatus")) {
            return GL20.GL_FRAMEBUFFER_COMPLETE;
        }
        if (name.endsWith("InfoLog")) {
            return "";
        }
        if (name.equals("hashCode")) {
            return System.identityHashCode(proxy);
        }
        if (name.equals("equals")) {
            return proxy == args[0];
        }
        if (name.equals("toString")) {
            return "GLStandIn";
        }
        Class<?> type = method.getReturnType();
        if (type == boolean.class) {
            // Every glIs query answers true here, while real GL answers true only for existing
            // objects of that kind.
            return name.startsWith("glIs");
        }
        if (type == int.class) {
            return 0;
        }
        if (type == float.class) {
            return 0f;
        }
        return null;
    }
}
