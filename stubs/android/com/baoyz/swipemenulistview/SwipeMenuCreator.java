/*
 * Stand-in for SwipeMenuListView's menu creator (the library is not served by any registry): fills
 * the menu of each row.
 */
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
