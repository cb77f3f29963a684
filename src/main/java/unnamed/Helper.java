package unnamed;

/**
 * Marks a layout widget that only helps to place others and is not placed itself.
 */
public interface Helper {
}
