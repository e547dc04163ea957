package rs.lib.mp.gldebug;

import android.opengl.GLES20;

import rs.lib.mp.Logger;

/**
 * Stand-in for the GL error check: logs a pending GL error (the stand-in GPU never has one).
 */
public final class GlDebug {
    private GlDebug() {
    }

    public static void checkError(String where) {
        int error = GLES20.glGetError();
        if (error != 0) {
            Logger.warn("GL error " + error + " at " + where);
        }
    }
}
