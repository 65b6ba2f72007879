/* Stand-in for the picker-view library's time picker (com.elnoren.pickerview.TimePickerView, a fork of
   Android-PickerView under shrunk names: a = Builder, b_2 = OnTimeSelectListener, builder a() = build(),
   l() = show()). It shows the platform's date and time pickers in one dialog, starting at the date given, and
   hands the chosen time to the listener. Looks and wheel settings are taken and not used. */
package com.elnoren.pickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

import app.main.widget.wheel.WheelOptions;

public class TimePickerView {
    public enum Type {
        YEAR_MONTH_DAY_HOUR_MIN
    }

    /** OnTimeSelectListener. */
    public interface b_2 {
        void a(Date date, View v);
    }

    private final a builder;

    private TimePickerView(a builder) {
        this.builder = builder;
    }

    /** show() */
    public void l() {
        Calendar start = builder.date != null ? builder.date : Calendar.getInstance();
        LinearLayout layout = new LinearLayout(builder.context);
        layout.setOrientation(LinearLayout.VERTICAL);
        final DatePicker datePicker = new DatePicker(builder.context);
        datePicker.updateDate(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
        final TimePicker timePicker = new TimePicker(builder.context);
        timePicker.setHour(start.get(Calendar.HOUR_OF_DAY));
        timePicker.setMinute(start.get(Calendar.MINUTE));
        layout.addView(datePicker);
        layout.addView(timePicker);
        new AlertDialog.Builder(builder.context).setTitle(builder.title).setView(layout)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    Calendar chosen = Calendar.getInstance();
                    chosen.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                            timePicker.getHour(), timePicker.getMinute(), 0);
                    builder.listener.a(chosen.getTime(), layout);
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /** Builder. */
    public static class a {
        private final Context context;
        private final b_2 listener;
        private Calendar date;
        private String title;

        public a(Context context, b_2 listener) {
            this.context = context;
            this.listener = listener;
        }

        /** setDate */
        public a a(Calendar date) {
            this.date = date;
            return this;
        }

        /** setTitleText */
        public a c(String title) {
            this.title = title;
            return this;
        }

        /** setRangDate */
        public a a(Calendar startDate, Calendar endDate) {
            return this;
        }

        /** isDialog / isCyclic / isCenterLabel */
        public a a(boolean value) {
            return this;
        }

        public a b(boolean value) {
            return this;
        }

        public a c(boolean value) {
            return this;
        }

        /** setGravity */
        public a a(int gravity) {
            return this;
        }

        /** setType */
        public a a(Type type) {
            return this;
        }

        /** colours of the title, the submit and the cancel button */
        public a k(int color) {
            return this;
        }

        public a c(int color) {
            return this;
        }

        public a g(int color) {
            return this;
        }

        public a a(WheelOptions.OnItemSelectedListener listener) {
            return this;
        }

        /** build() */
        public TimePickerView a() {
            return new TimePickerView(this);
        }
    }
}
