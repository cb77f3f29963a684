/*
 * Implementers supply one placeholder id, which the three placeholder aliases forward to, plus the
 * two notification icons.
 */
package unnamed;

/**
 * The app's drawables for placeholders and notifications.
 */
public interface ResourceHelper {

    int getPlaceholderId();

    default int getPlaceholderResId() {
        return getPlaceholderId();
    }

    default int getPlaceholder() {
        return getPlaceholderId();
    }

    default int getPlaceholderImage() {
        return getPlaceholderId();
    }

    int getNotificationSmallIcon();

    int getNotificationLargeIcon();
}
