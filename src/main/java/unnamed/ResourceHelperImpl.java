/*
 * Answers each ResourceHelper query with a fixed DrawableRes id; the placeholder aliases come from
 * the interface defaults.
 */
package unnamed;

/**
 * The drawables of this app.
 */
public class ResourceHelperImpl implements ResourceHelper {

    @Override
    public int getPlaceholderId() {
        return DrawableRes.placeholder;
    }

    @Override
    public int getNotificationSmallIcon() {
        return DrawableRes.notification_small;
    }

    @Override
    public int getNotificationLargeIcon() {
        return DrawableRes.notification_large;
    }
}
