/*
 * Creates the EGL window surface for a native window and destroys it, retrying creation until EGL
 * hands back a surface.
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
		// retry until the window surface can be created
		while (result == null) {
			try {
				result = egl.eglCreateWindowSurface(display, config, nativeWindow, null);
			}catch(Throwable t){
			}
			finally{
                if(result == null){
                    try{
                        Thread.sleep(10);
                    }
                    catch(InterruptedException e){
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
