/*
 * A dialog that lists course-group classes by name and reports the one chosen to its listener. A
 * choice can arrive in two ways: a tap on the dialog's MenuListView, or an Intent from the class
 * screen passed to handleResult. Both look up the item by position in the same items list.
 * setItems should be called before show or handleResult, as both read that list.
 */
package app.core.group.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.ScrollView;

import com.elnoren.mobile.group.bean.CourseGroupClassItem;

import java.util.ArrayList;
import java.util.List;

import app.core.common.popup.MenuListView;

/**
 * Chooses the class of a course group whose topics are shown.
 */
public class ClassSelectDialog<T extends CourseGroupClassItem> extends Dialog {
    public interface OnItemSelectedListener<T> {
        void onItemSelected(T item);
    }

    private OnItemSelectedListener<T> listener;
    private List<T> items = new ArrayList<>();
    private T selectedItem;
    private int requestCode;

    public ClassSelectDialog(Context context, int theme) {
        super(context, theme);
    }

    /** The all-classes item of a course (class id "-1"); a teacher's (role other than 0) is named for all classes. */
    public static CourseGroupClassItem defaultItem(String courseId, int role) {
        CourseGroupClassItem item = new CourseGroupClassItem();
        item.setClassId("-1");
        // A role of 0 leaves the name empty; any other role gives the all-classes label.
        item.setName(role == 0 ? "" : "全部班级");
        return item;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener<T> listener) {
        this.listener = listener;
    }

    public void setItems(List<T> items) {
        // A null list becomes empty; any other list is kept as given and is not copied.
        this.items = items == null ? new ArrayList<T>() : items;
    }

    public void setSelectedItem(T selectedItem) {
        this.selectedItem = selectedItem;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    /** A class chosen on the class screen (extra "position") is taken as the selection. */
    public void handleResult(Intent data) {
        // A missing Intent or extra gives -1, which the bounds check below rejects; so does an
        // index of at least items.size().
        int position = data == null ? -1 : data.getIntExtra("position", -1);
        if (position >= 0 && position < items.size() && listener != null) {
            listener.onItemSelected(items.get(position));
        }
    }

    @Override
    public void show() {
        // Names are built from the items at each show, so items set after construction appear the
        // next time the dialog opens.
        List<String> names = new ArrayList<>();
        for (T item : items) {
            names.add(item.getName());
        }
        ScrollView scroll = new ScrollView(getContext());
        scroll.addView(new MenuListView(getContext(), names, name -> {
            if (listener != null) {
                // Maps the tapped name back to its item with indexOf, so when two classes share a
                // name the first one is chosen.
                listener.onItemSelected(items.get(names.indexOf(name)));
            }
        }));
        setContentView(scroll);
        super.show();
    }
}
