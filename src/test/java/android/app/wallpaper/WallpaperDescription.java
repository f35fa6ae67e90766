package android.app.wallpaper;

/**
 * Test host only: Robolectric 4.18.1's ShadowWallpaperManager keeps fields of this type, which SDK 35's
 * android-all lacks (it came with a later SDK), so WallpaperManager could not load under the tests.
 * Nothing uses it; its being there lets the shadow load.
 */
public final class WallpaperDescription
{
}
