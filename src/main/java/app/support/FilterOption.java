package app.support;

/**
 * One option of a filter spinner: its name and whether it is checked; the no-arg constructor leaves
 * name null.
 */
public final class FilterOption {
    public boolean checked;
    public String name;

    public FilterOption() {
    }

    public FilterOption(String name) {
        this.name = name;
        checked = false;
    }
}
