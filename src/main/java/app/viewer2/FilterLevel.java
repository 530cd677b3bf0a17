/*
 * Four levels whose ordinals run from 0 for TOP_LEVEL to 3 for SUB_ADVANCED_SETTINGS_LEVEL.
 */
package app.viewer2;

public enum FilterLevel {
    TOP_LEVEL,
    SUB_FILTER_LEVEL,
    SUB_SERIES_LEVEL,
    SUB_ADVANCED_SETTINGS_LEVEL
}
