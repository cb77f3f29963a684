package unnamed;

/**
 * The app's drawables for placeholders and notifications.
 */
public interface ResourceHelper {

    int getPlaceholderId();

    default int getPlaceholderResId() {
        return getPlaceholderId();
    }

    int getNotificationSmallIcon();

    int getNotificationLargeIcon();
}
