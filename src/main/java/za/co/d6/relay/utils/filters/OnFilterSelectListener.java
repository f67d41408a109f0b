package za.co.d6.relay.utils.filters;

import java.util.List;

/**
 * Receives the whole selection after each change. Java, so Kotlin callers may override it with a
 * List or a MutableList parameter.
 */
public interface OnFilterSelectListener {
    /**
     * FilterOptionAdapter passes a new list on every change.
     */
    void onFilterSelectionChange(List<FilterOption> selected);
}
