/*
 * Creates the EGL window surface for a native window and destroys it, retrying creation for up to
 * a second until EGL hands back a surface; then, or when interrupted, it throws with the last error.
 */
package jp.galrimex.bullet;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

class DefaultWindowSurfaceFactory implements EGLWindowSurfaceFactory {


	public EGLSurface createWindowSurface(EGL10 egl, 
										  EGLDisplay display, 
										  EGLConfig config,
										  Object nativeWindow) {

		EGLSurface result = null;
		Throwable error = null;
		int tries = 0;
		// retry for up to a second until the window surface can be created
		while (result == null) {
			try {
				result = egl.eglCreateWindowSurface(display, config, nativeWindow, null);
				if(result == EGL10.EGL_NO_SURFACE){
					result = null;
					error = new RuntimeException("eglCreateWindowSurface failed: 0x" + Integer.toHexString(egl.eglGetError()));
				}
			}catch(Throwable t){
				error = t;
			}
			finally{
                if(result == null){
                    if(++tries >= 100){
                        throw new RuntimeException("no window surface", error);
                    }
                    try{
                        Thread.sleep(10);
                    }
                    catch(InterruptedException e){
                        Thread.currentThread().interrupt();
                        throw new RuntimeException("interrupted", error);
                    }
                }
            }
		}
		return result;
	}

	public void destroySurface(EGL10 egl, EGLDisplay display, EGLSurface surface) {

		egl.eglDestroySurface(display, surface);
	}
}
