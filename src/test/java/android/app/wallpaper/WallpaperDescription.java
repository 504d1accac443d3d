// Robolectric's WallpaperManager shadow names this SDK 36 class; at sdk 35 it only has to exist.
package android.app.wallpaper;

public class WallpaperDescription {
}
