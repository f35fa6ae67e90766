/*
 * Wraps a list for a wheel picker and gives its size and each element's text. A null list counts
 * as empty.
 */
package com.quaviro.fangarden.view;

import java.util.List;

/**
 * The items a WheelView shows, one line each, as the text of each element.
 */
public class ArrayWheelAdapter<T>
{
    private final List<T> mItems;

    public ArrayWheelAdapter(List<T> items)
    {
        mItems = items;
    }

    public int getItemsCount()
    {
        return mItems == null ? 0 : mItems.size();
    }

    /**
     * The text of item index, or null outside the list.
     */
    public String getItem(int index)
    {
        // Any out-of-range index returns null instead of throwing, including every index on a null
        // or empty list.
        if (index < 0 || index >= getItemsCount())
        {
            return null;
        }
        T item = mItems.get(index);
        // A null element also gives null.
        return item == null ? null : item.toString();
    }
}
