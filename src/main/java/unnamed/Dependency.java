/*
 * Anything the layout solver notifies when a node it depends on changes.
 */
package unnamed;

/**
 * Something the layout solver tells when a node it waits on has changed.
 */
public interface Dependency {
    void update(Dependency dependency);
}
