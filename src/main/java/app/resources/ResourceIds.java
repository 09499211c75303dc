package app.resources;

/**
 * Static holder only; the id comes from the app's generated R class.
 */
public abstract class ResourceIds{

    // Id of the token string resource.
    public static final int RESOURCE_ID = com.raltarix.babyfeedtimer.R.string.RESOURCE_ID;
}
