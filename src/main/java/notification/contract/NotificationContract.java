/*
 * Empty marker interface with no methods, implemented by DefaultNotificationContract.
 */
package notification.contract;

public interface NotificationContract {
}
