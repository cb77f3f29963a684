/*
 * Row kinds of the weather list; their ordinals are the rows' view types, so their order fixes
 * those numbers.
 */
package unnamed;

/**
 * The row kinds of the weather list.
 */
public enum WeatherViewType {
    HEADER_ITEM, NOTICE_ITEM, TEXT_ITEM, TEMPERATURE_ITEM
}
