/*
 * Holds only the nested Item, which gives a resource's name, URL and charset.
 */
package unnamed;

/**
 * Describes a resource that is loaded and parsed.
 */
public interface ResourceSpec {

    interface Item {
        String getName();

        String getUrl();

        String getCharset();
    }
}
