/*
 * Lazily created, process-wide single instance of the empty NotificationContract, returned by
 * getInstance.
 */
package notification.style;

import notification.contract.NotificationContract;

public class DefaultNotificationContract implements NotificationContract {

    public static volatile DefaultNotificationContract instance;

    public static DefaultNotificationContract getInstance() {
        if (instance == null) {

            synchronized (DefaultNotificationContract.class) {
                // Rechecked under the class lock so threads racing past the first check create
                // only one instance; volatile makes it visible to other threads.
                if (instance == null) {
                    instance = new DefaultNotificationContract();
                }
            }
        }

        return instance;
    }
}
