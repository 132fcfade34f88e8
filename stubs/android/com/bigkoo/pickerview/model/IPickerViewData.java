/*
 * Stand-in for Android-PickerView's item contract (the library is not served by any registry): an
 * item shown in an options picker column gives its own text.
 */
package com.bigkoo.pickerview.model;

public interface IPickerViewData {
    String getPickerViewText();
}
