/*
 * Row kinds of traffic pages; items use the ordinals as view types, and SpeedCameraItem uses
 * TITLE_ITEM.
 */
package unnamed;

/**
 * The row kinds of a traffic page.
 */
public enum TrafficViewType {
    TRAFFIC_HEAD_ITEM, TRAFFIC_ITEM, TITLE_ITEM
}
