// Stand-in for the device's OpenGL ES 1.x renderer (GL10): it draws nothing. glGenTextures hands out
// distinct ids, and every call is recorded (its name, and the bound texture at each draw call) so
// that a run can see what a frame drew. Built on java.lang.reflect.Proxy.
package game.shooter.host;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public final class RecordingGL implements InvocationHandler {
    public final List<String> calls = new ArrayList<String>();
    /** The texture bound at each glDrawArrays / glDrawElements call, in order. */
    public final List<Integer> drawnTextures = new ArrayList<Integer>();
    /** The vertex (or index) count of each draw call, in the same order. */
    public final List<Integer> drawnCounts = new ArrayList<Integer>();
    public final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
            new Class<?>[] { GL10.class }, this);
    private int nextTexture = 1;
    private int boundTexture;

    @Override
    public synchronized Object invoke(Object proxy, Method method, Object[] args) {
        String name = method.getName();
        calls.add(name);
        if (name.equals("glGenTextures")) {
            int n = (Integer) args[0];
            for (int i = 0; i < n; i++) {
                if (args[1] instanceof int[]) {
                    ((int[]) args[1])[(Integer) args[2] + i] = nextTexture++;
                } else {
                    ((IntBuffer) args[1]).put(nextTexture++);
                }
            }
        } else if (name.equals("glBindTexture")) {
            boundTexture = (Integer) args[1];
        } else if (name.startsWith("glDraw")) {
            drawnTextures.add(boundTexture);
            drawnCounts.add((Integer) args[name.equals("glDrawArrays") ? 2 : 1]);
        }
        Class<?> type = method.getReturnType();
        if (type == boolean.class) {
            return false;
        }
        if (type == int.class) {
            return 0;
        }
        return null;
    }

    public synchronized void clear() {
        calls.clear();
        drawnTextures.clear();
        drawnCounts.clear();
    }
}
