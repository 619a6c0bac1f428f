package android.app.wallpaper;

/**
 * Host gap, not the app's: Robolectric's WallpaperManager shadow at sdk 35 names this API 36
 * class, and WallpaperManager.getFastDrawable (MainActivity.onCreate) fails without it.
 */
public class WallpaperDescription {
}
