package app.constants;

/**
 * Abstract holder for a single raw resource id constant.
 */
public abstract class ResourceIds {
    // Resource id kept as a raw value
    public static final int resourceId = 2131297160;

}
