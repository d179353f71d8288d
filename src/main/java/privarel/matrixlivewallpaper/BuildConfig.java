package privarel.matrixlivewallpaper;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
