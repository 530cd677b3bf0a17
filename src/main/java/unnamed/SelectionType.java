/*
 * Declares three selection kinds as constants that carry no data.
 */
package unnamed;

public enum SelectionType {
    SELECT_ALL,
    REGION,
    MODULE;

    private SelectionType() {
    }
}
