/*
 * Builds every server address once, when the class loads, from a single base read from a system
 * property.
 */
package in.elmeno.pointo.helper;

/**
 * The app server's API. The JVM system property "pointo.api.base" points it at another server,
 * such as the stand-in in stubs/server.
 */
public class ApiUrls {
    /**
     * Each address is this base plus a path, so a base given through the property must end with a
     * slash.
     */
    private static final String BASE = System.getProperty("pointo.api.base", "http://coins.example/");
    public static final String registerUrl = BASE + "api/register";
    public static final String loginUrl = BASE + "api/login";
    public static final String editCoinsUrl = BASE + "api/edit_points";
    public static final String requestPaymentUrl = BASE + "api/request_payment";
    /**
     * Ends at email=, so the caller appends the address; the passbook test expects the @
     * percent-encoded as %40.
     */
    public static final String passbookUrl = BASE + "passbook/?email=";
}
