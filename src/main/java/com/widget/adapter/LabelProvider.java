package com.widget.adapter;

/**
 *
 * Provides a label for an item.
 *
 */
public interface LabelProvider {

    /**
     * Provides label for the passed item.
     * @param item The item from which a label will be provided
     * @return The label for the passed item
     */
    String getLabel(Object item);
}
