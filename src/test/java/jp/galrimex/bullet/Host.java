package jp.galrimex.bullet;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Binder;
import android.service.wallpaper.IWallpaperConnection;
import android.service.wallpaper.IWallpaperEngine;
import android.service.wallpaper.IWallpaperService;
import android.service.wallpaper.WallpaperService;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

/**
 * Plays the system's part: attaches MyWallpaperService as the wallpaper picker does, and stands in
 * for the GL thread's GL10, which Robolectric can't give.
 */
public class Host {
	public IWallpaperEngine engine;
	public MyWallpaperService.MyEngine myEngine;
	/** Each GL10 call the stand-in took, as its name and arguments. */
	public final List<Object[]> calls = new ArrayList<>();
	private int textures;

	public Host attach() throws Exception {
		MyWallpaperService service = Robolectric.setupService(MyWallpaperService.class);
		IWallpaperService wallpaper = IWallpaperService.Stub.asInterface(
				service.onBind(new Intent(WallpaperService.SERVICE_INTERFACE)));
		wallpaper.attach(new IWallpaperConnection.Stub() {
			public void attachEngine(IWallpaperEngine e, int displayId) { engine = e; }
			public void engineShown(IWallpaperEngine e) {}
			public android.os.ParcelFileDescriptor setWallpaper(String name) { return null; }
			public void onWallpaperColorsChanged(android.app.WallpaperColors colors, int displayId) {}
			public void onLocalWallpaperColorsChanged(android.graphics.RectF area,
					android.app.WallpaperColors colors, int displayId) {}
		}, new Binder(), 2013, false, 480, 800, new Rect(), 0, 1, null);
		shadowOf(getMainLooper()).idle();
		myEngine = (MyWallpaperService.MyEngine) ReflectionHelpers.getField(engine, "mEngine");
		return this;
	}

	/** Makes this package's wallpaper the active one, as the picker does. */
	public static void activate() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions("android.permission.SET_WALLPAPER_COMPONENT");
		WallpaperManager.getInstance(app).setWallpaperComponent(
				new ComponentName(app.getPackageName(), MyWallpaperService.class.getName()));
	}

	public GL10 gl() {
		return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
				(proxy, method, args) -> {
					calls.add(new Object[] {method.getName(), args});
					if (method.getName().equals("glGenTextures")) {
						((int[]) args[1])[(int) args[2]] = ++textures;
					}
					return method.getReturnType() == int.class ? 0 : null;
				});
	}

	/** The arguments of the last GL10 call of that name, or null. */
	public Object[] last(String name) {
		for (int i = calls.size() - 1; i >= 0; i--) {
			if (calls.get(i)[0].equals(name)) {
				return (Object[]) calls.get(i)[1];
			}
		}
		return null;
	}

	/** Acts as the GL thread on the renderer the engine built: a new surface, then frames. */
	public MyRenderer frames(int width, int height, int frames) {
		MyRenderer renderer = myEngine.renderer;
		GL10 gl = gl();
		renderer.onSurfaceCreated(gl, null);
		renderer.onSurfaceChanged(gl, width, height);
		for (int i = 0; i < frames; i++) {
			// One update a frame: the renderer steps on a fixed 1/30 s.
			ShadowSystemClock.advanceBy(Duration.ofMillis(34));
			renderer.onDrawFrame(gl);
		}
		return renderer;
	}
}
