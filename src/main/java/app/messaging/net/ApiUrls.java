package app.messaging.net;

/**
 * Server addresses are kept Base64-encoded and decoded once when the class loads.
 */
public class ApiUrls {

    public final static String BASE_URL = Utils.decodeBase64("aHR0cDovL2h0dHBiaW4ub3Jn");
    public final static String FIRST_SERVER_URL = Utils.decodeBase64("aHR0cHM6Ly9nMi1hdXRoLWFwcC5ncm9vYmVlLmlv");
    public final static String SECOND_SERVER_URL = Utils.decodeBase64("aHR0cHM6Ly9nYXUuZ3Jvb2JlZS5pbw==");
    public final static String THIRD_SERVER_URL = Utils.decodeBase64("aHR0cHM6Ly9nMi1zZXJ2aWNlLWFwcC5ncm9vYmVlLmlv");
    public final static String FOURTH_SERVER_URL = Utils.decodeBase64("aHR0cHM6Ly9nc2UuZ3Jvb2JlZS5pbw==");

    static {
        String postUrl = BASE_URL + "/post";
    }

}
