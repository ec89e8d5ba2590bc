/*
 * Marks which kind of message a deep link came from, as passed to Utils.createDeepLink.
 */
package app.messaging.net;

public enum MessageType {
    PUSH,
    INAPP_MESSAGE,
    UNKNOWN
}
