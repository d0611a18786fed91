/*
 * Decides which notification types the header may show; ALL accepts every type, and a rejected
 * type is shown as NO_ERROR.
 */
package de.meldalio.mds.mbp.widget.notification;

public interface ListHeaderNotificationFilter {
    ListHeaderNotificationFilter ALL = new ListHeaderNotificationFilter() {
        @Override
        public boolean present(ListHeaderNotification.Type type) {
            return true;
        }
    };

    boolean present(ListHeaderNotification.Type type);
}
