package ir.elsalix.hafez;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
