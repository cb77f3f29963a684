/*
 * Row kinds whose ordinals items use as their view type, so reordering the constants changes those
 * numbers.
 */
package unnamed;

/**
 * The row kinds of the speed camera page (its title row is a TrafficViewType.TITLE_ITEM).
 */
public enum StreakerViewType {
    STREAKER_HEAD_ITEM, STREAKER_ITEM
}
