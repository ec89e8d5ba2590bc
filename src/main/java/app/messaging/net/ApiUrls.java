/*
 * Holds five endpoint strings, each decoded from Base64 text by Utils.decodeBase64 when the class
 * is first loaded.
 */
package app.messaging.net;

public class ApiUrls {

    public final static String BASE_URL = Utils.decodeBase64("aHR0cDovL2h0dHBiaW4ub3Jn");
    public final static String DEV_AUTH_URL = Utils.decodeBase64("aHR0cHM6Ly9nMi1hdXRoLWFwcC5ncm9vYmVlLmlv");
    public final static String DEV_CAMPAIGN_URL = Utils.decodeBase64("aHR0cHM6Ly9nYXUuZ3Jvb2JlZS5pbw==");
    public final static String AUTH_URL = Utils.decodeBase64("aHR0cHM6Ly9nMi1zZXJ2aWNlLWFwcC5ncm9vYmVlLmlv");
    public final static String CAMPAIGN_URL = Utils.decodeBase64("aHR0cHM6Ly9nc2UuZ3Jvb2JlZS5pbw==");

}
