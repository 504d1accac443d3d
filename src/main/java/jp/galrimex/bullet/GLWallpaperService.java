/*
 * A WallpaperService whose engines draw with OpenGL ES on a thread of their own. The engine hands
 * the surface, its size, visibility and destroy to the GL thread, and the home-screen offsets to
 * the renderer. The thread sets up EGL once, makes a window surface for each new surface and then
 * calls the renderer: onSurfaceCreated for each new surface, onSurfaceChanged on each size change
 * and onDrawFrame every frame, swapping buffers after each.
 */
package jp.galrimex.bullet;

import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

public abstract class GLWallpaperService extends WallpaperService {

	public interface Renderer {
		void onSurfaceCreated(GL10 gl, EGLConfig config);
		void onSurfaceChanged(GL10 gl, int width, int height);
		void onDrawFrame(GL10 gl);
		void SetOffsetsChanged(float xOffset, float yOffset, int xPixels, int yPixels);
	}

	public class GLEngine extends Engine {
		public static final int RENDERMODE_WHEN_DIRTY = 0;
		public static final int RENDERMODE_CONTINUOUSLY = 1;

		private GLThread mGLThread;
		private Renderer mRenderer;

		public void setRenderer(Renderer renderer) {
			mRenderer = renderer;
			mGLThread = new GLThread(renderer, new SimpleEGLConfigChooser(), new DefaultContextFactory(),
					new DefaultWindowSurfaceFactory());
			mGLThread.start();
		}

		public void setRenderMode(int renderMode) {
			mGLThread.setRenderMode(renderMode);
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			if (visible) {
				mGLThread.onResume();
			} else {
				mGLThread.onPause();
			}
			super.onVisibilityChanged(visible);
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep,
				int xPixelOffset, int yPixelOffset) {
			if (mRenderer != null) {
				mRenderer.SetOffsetsChanged(xOffset, yOffset, xPixelOffset, yPixelOffset);
			}
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
			mGLThread.surfaceCreated(holder);
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			mGLThread.onWindowResize(width, height);
			super.onSurfaceChanged(holder, format, width, height);
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			mGLThread.surfaceDestroyed();
			super.onSurfaceDestroyed(holder);
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			mGLThread.requestExitAndWait();
			mRenderer = null;
		}
	}

	/** Takes the first configuration with a 16-bit depth buffer. */
	static class SimpleEGLConfigChooser implements EGLConfigChooser {
		public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
			int[] attributes = {EGL10.EGL_DEPTH_SIZE, 16, EGL10.EGL_NONE};
			EGLConfig[] configs = new EGLConfig[1];
			int[] count = new int[1];
			egl.eglChooseConfig(display, attributes, configs, 1, count);
			return configs[0];
		}
	}

	static class DefaultContextFactory implements EGLContextFactory {
		public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig config) {
			return egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, null);
		}

		public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
			egl.eglDestroyContext(display, context);
		}
	}

	/**
	 * The engine's calls only set state under this thread's monitor and wake it; only
	 * surfaceDestroyed and requestExitAndWait wait, for the thread to let go of the surface or to
	 * end. A thread's end also wakes its monitor, so neither waits on a thread that has died.
	 */
	static class GLThread extends Thread {
		private final Renderer mRenderer;
		private final EGLConfigChooser mConfigChooser;
		private final EGLContextFactory mContextFactory;
		private final EGLWindowSurfaceFactory mSurfaceFactory;

		private boolean mDone;
		private boolean mPaused;
		private boolean mHasSurface;
		private boolean mHoldsSurface;
		private boolean mSizeChanged;
		private boolean mRequestRender = true;
		private int mRenderMode = GLEngine.RENDERMODE_CONTINUOUSLY;
		private int mWidth;
		private int mHeight;
		private SurfaceHolder mHolder;

		private EGL10 mEgl;
		private EGLDisplay mDisplay;
		private EGLConfig mConfig;
		private EGLContext mContext;
		private EGLSurface mSurface;

		GLThread(Renderer renderer, EGLConfigChooser chooser, EGLContextFactory contextFactory,
				EGLWindowSurfaceFactory surfaceFactory) {
			super("GLThread");
			mRenderer = renderer;
			mConfigChooser = chooser;
			mContextFactory = contextFactory;
			mSurfaceFactory = surfaceFactory;
		}

		@Override
		public void run() {
			try {
				guardedRun();
			} catch (InterruptedException e) {
			} catch (RuntimeException | LinkageError e) {
				// EGL could not be set up or failed: the wallpaper stays blank.
				Log.e("GLThread", "EGL failed", e);
			} finally {
				finishEgl();
			}
		}

		private void guardedRun() throws InterruptedException {
			GL10 gl = null;
			while (true) {
				boolean created = false;
				boolean changed;
				int width;
				int height;
				SurfaceHolder holder;
				synchronized (this) {
					while (true) {
						if (mDone) {
							return;
						}
						if (mHoldsSurface && !mHasSurface) {
							destroySurface();
							mHoldsSurface = false;
							notifyAll();
						}
						if (!mPaused && mHasSurface && mWidth > 0 && mHeight > 0
								&& (mRenderMode == GLEngine.RENDERMODE_CONTINUOUSLY || mRequestRender)) {
							break;
						}
						wait();
					}
					if (!mHoldsSurface) {
						mHoldsSurface = true;
						created = true;
					}
					changed = created || mSizeChanged;
					mSizeChanged = false;
					mRequestRender = false;
					width = mWidth;
					height = mHeight;
					holder = mHolder;
				}
				if (created) {
					gl = createSurface(holder);
					mRenderer.onSurfaceCreated(gl, mConfig);
				}
				if (changed) {
					mRenderer.onSurfaceChanged(gl, width, height);
				}
				mRenderer.onDrawFrame(gl);
				mEgl.eglSwapBuffers(mDisplay, mSurface);
			}
		}

		/** EGL is set up on the first surface; the context lasts as long as the thread. */
		private GL10 createSurface(SurfaceHolder holder) {
			if (mEgl == null) {
				mEgl = (EGL10) EGLContext.getEGL();
				mDisplay = mEgl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
				mEgl.eglInitialize(mDisplay, new int[2]);
				mConfig = mConfigChooser.chooseConfig(mEgl, mDisplay);
				mContext = mContextFactory.createContext(mEgl, mDisplay, mConfig);
			}
			mSurface = mSurfaceFactory.createWindowSurface(mEgl, mDisplay, mConfig, holder);
			mEgl.eglMakeCurrent(mDisplay, mSurface, mSurface, mContext);
			return (GL10) mContext.getGL();
		}

		private void destroySurface() {
			if (mSurface != null) {
				mEgl.eglMakeCurrent(mDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
				mSurfaceFactory.destroySurface(mEgl, mDisplay, mSurface);
				mSurface = null;
			}
		}

		private void finishEgl() {
			if (mEgl != null) {
				destroySurface();
				if (mContext != null) {
					mContextFactory.destroyContext(mEgl, mDisplay, mContext);
				}
				mEgl.eglTerminate(mDisplay);
				mEgl = null;
			}
		}

		synchronized void setRenderMode(int renderMode) {
			mRenderMode = renderMode;
			notifyAll();
		}

		synchronized void surfaceCreated(SurfaceHolder holder) {
			mHolder = holder;
			mHasSurface = true;
			mRequestRender = true;
			notifyAll();
		}

		synchronized void surfaceDestroyed() {
			mHasSurface = false;
			notifyAll();
			while (mHoldsSurface && isAlive()) {
				try {
					wait();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return;
				}
			}
		}

		synchronized void onWindowResize(int width, int height) {
			mWidth = width;
			mHeight = height;
			mSizeChanged = true;
			mRequestRender = true;
			notifyAll();
		}

		synchronized void onPause() {
			mPaused = true;
			notifyAll();
		}

		synchronized void onResume() {
			mPaused = false;
			mRequestRender = true;
			notifyAll();
		}

		void requestExitAndWait() {
			synchronized (this) {
				mDone = true;
				notifyAll();
			}
			try {
				join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}
}
