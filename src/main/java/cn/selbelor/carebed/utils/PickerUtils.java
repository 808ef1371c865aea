/*
 * Each instance holds one listener, set by the constructor used, so a region picker needs the
 * onBackSelectCityListener constructor and a single picker the other one. Both builders put
 * NumberPickers side by side in a LinearLayout inside an AlertDialog and report only when the
 * positive button is pressed; cancelling reports nothing.
 */
package cn.selbelor.carebed.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Collections;
import java.util.List;

/**
 * Pickers on framework widgets: a three-level linked one (region) and a single list.
 */
public class PickerUtils {

    public interface onBackSelectCityListener {
        void getSelectData(String text, int options1, int options2, int options3);

        void getSelectData(String text, int options1, int options2);
    }

    public interface onBackSingleDataListener {
        void getSingleData(String text, int position);
    }

    private onBackSelectCityListener cityListener;
    private onBackSingleDataListener singleListener;

    public PickerUtils(Context context, onBackSelectCityListener listener) {
        this.cityListener = listener;
    }

    public PickerUtils(Context context, onBackSingleDataListener listener) {
        this.singleListener = listener;
    }

    /** Changing level 1 resets levels 2 and 3, changing level 2 resets level 3. The text joins the names. */
    public void addPicker(Context context, String title, int c1, int c2, int c3, final List<String> l1,
                          final List<List<String>> l2, final List<List<List<String>>> l3) {
        LinearLayout layout = new LinearLayout(context);
        final NumberPicker p1 = newPicker(context, layout), p2 = newPicker(context, layout), p3 = newPicker(context, layout);
        setItems(p1, l1);
        // A change on p1 refills p2 from l2 and then p3; a change on p2 keeps p2 and refills only
        // p3 from the current p1 and p2. Level 3 has no listener since nothing depends on it.
        NumberPicker.OnValueChangeListener linker = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (picker == p1) setItems(p2, item(l2, p1.getValue()));
                setItems(p3, item(item(l3, p1.getValue()), p2.getValue()));
            }
        };
        p1.setOnValueChangedListener(linker);
        p2.setOnValueChangedListener(linker);
        // A synthetic change on p1 fills levels 2 and 3 for the first entry before the dialog
        // shows.
        linker.onValueChange(p1, 0, 0);
        new AlertDialog.Builder(context).setTitle(title).setView(layout).setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (l1.isEmpty()) return;
                        int o1 = p1.getValue(), o2 = p2.getValue(), o3 = p3.getValue();
                        List<String> names2 = item(l2, o1), names3 = item(item(l3, o1), o2);
                        // Example: l1 [A], l2 [[B]] and an empty third list give AB to the
                        // two-index callback; a non-empty third level appends its name and uses
                        // the three-index callback. An empty second level adds no text.
                        String text = l1.get(o1) + (names2.isEmpty() ? "" : names2.get(o2));
                        if (names3.isEmpty()) {
                            cityListener.getSelectData(text, o1, o2);
                        } else {
                            cityListener.getSelectData(text + names3.get(o3), o1, o2, o3);
                        }
                    }
                }).show();
    }

    public void addPicker(Context context, int c1, int c2, int c3, String submit, String cancel, String title,
                          final List<String> items) {
        LinearLayout layout = new LinearLayout(context);
        final NumberPicker picker = newPicker(context, layout);
        setItems(picker, items);
        new AlertDialog.Builder(context).setTitle(title).setView(layout).setNegativeButton(cancel, null)
                .setPositiveButton(submit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        singleListener.getSingleData(items.get(picker.getValue()), picker.getValue());
                    }
                }).show();
    }

    private static NumberPicker newPicker(Context context, LinearLayout parent) {
        NumberPicker picker = new NumberPicker(context);
        // Blocking descendant focus keeps the picker's text field from taking focus and opening
        // the keyboard, so values change only by scrolling.
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        parent.addView(picker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    private static void setItems(NumberPicker picker, List<String> items) {
        // Displayed values are cleared before the range changes, so the old array is never indexed
        // with values of the new range. An empty list becomes one blank entry at 0, so getValue
        // stays 0.
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(Math.max(items.size(), 1) - 1);
        picker.setDisplayedValues(items.isEmpty() ? new String[]{""} : items.toArray(new String[0]));
        picker.setValue(0);
        // Without wrapping the wheel stops at the first and last entries.
        picker.setWrapSelectorWheel(false);
    }

    private static <T> List<T> item(List<List<T>> lists, int i) {
        // An index past the end, as on an empty level, yields an empty list instead of throwing.
        return i < lists.size() ? lists.get(i) : Collections.<T>emptyList();
    }
}
