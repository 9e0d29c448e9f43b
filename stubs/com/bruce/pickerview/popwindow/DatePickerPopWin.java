// Stand-in for the picker-view library's DatePickerPopWin date pop-up.
package com.bruce.pickerview.popwindow;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Locale;

/**
 * A Dialog here, whereas the library's DatePickerPopWin is a PopupWindow; the wheels are framework
 * NumberPicker views rather than the library's own wheel views, so their look and scrolling
 * differ.
 */
public class DatePickerPopWin extends Dialog {
    private final OnDatePickedListener mListener;
    private final NumberPicker mPickerYear, mPickerMonth, mPickerDay;

    private DatePickerPopWin(final Builder builder) {
        super(builder.mContext);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mListener = builder.mListener;
        Context context = builder.mContext;

        // Starting date from dateChose ("yyyy-MM-dd"); today if it cannot be read.
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR), month = calendar.get(Calendar.MONTH) + 1, day = calendar.get(Calendar.DAY_OF_MONTH);
        try {
            String[] parts = builder.mDateChose.split("-");
            year = Integer.parseInt(parts[0]);
            month = Integer.parseInt(parts[1]);
            day = Integer.parseInt(parts[2]);
        } catch (Exception e) {
            // keeps today
        }

        mPickerYear = picker(context, builder.mMinYear, builder.mMaxYear, Math.max(builder.mMinYear, Math.min(builder.mMaxYear, year)));
        mPickerMonth = picker(context, 1, 12, month);
        mPickerDay = picker(context, 1, 31, 1);
        updateDays();
        mPickerDay.setValue(Math.max(1, Math.min(mPickerDay.getMaxValue(), day)));
        NumberPicker.OnValueChangeListener daysListener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDays();
            }
        };
        mPickerYear.setOnValueChangedListener(daysListener);
        mPickerMonth.setOnValueChangedListener(daysListener);

        LinearLayout pickers = new LinearLayout(context);
        pickers.setGravity(Gravity.CENTER);
        if (builder.mShowDayMonthYear) {
            pickers.addView(mPickerDay);
            pickers.addView(mPickerMonth);
            pickers.addView(mPickerYear);
        } else {
            pickers.addView(mPickerYear);
            pickers.addView(mPickerMonth);
            pickers.addView(mPickerDay);
        }

        Button cancel = button(context, android.R.id.button2, builder.mTextCancel, builder.mColorCancel, builder.mBtnTextSize);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        Button confirm = button(context, android.R.id.button1, builder.mTextConfirm, builder.mColorConfirm, builder.mBtnTextSize);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int y = mPickerYear.getValue(), m = mPickerMonth.getValue(), d = mPickerDay.getValue();
                mListener.onDatePickCompleted(y, m, d, String.format(Locale.ENGLISH, "%04d-%02d-%02d", y, m, d));
                dismiss();
            }
        });
        LinearLayout buttons = new LinearLayout(context);
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(confirm, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFFFFFFF);
        root.addView(buttons);
        root.addView(pickers);
        setContentView(root);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private static NumberPicker picker(Context context, int min, int max, int value) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(value);
        return picker;
    }

    private static Button button(Context context, int id, String text, int color, int textSize) {
        Button button = new Button(context);
        button.setId(id);
        button.setText(text);
        button.setTextColor(color);
        button.setTextSize(textSize);
        return button;
    }

    private void updateDays() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(mPickerYear.getValue(), mPickerMonth.getValue() - 1, 1);
        mPickerDay.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    /**
     * The activity argument is ignored: show() opens the dialog on the context given to the
     * Builder, whereas the library uses the activity's window to show the pop-up at the bottom.
     */
    public void showPopWin(Activity activity) {
        show();
    }

    public interface OnDatePickedListener {
        void onDatePickCompleted(int year, int month, int day, String dateDesc);
    }

    public static class Builder {
        private final Context mContext;
        private final OnDatePickedListener mListener;
        private String mTextConfirm = "Confirm", mTextCancel = "Cancel", mDateChose = "";
        private int mBtnTextSize = 16, mColorCancel = 0xFF999999, mColorConfirm = 0xFF009900;
        private int mMinYear = 1900, mMaxYear = Calendar.getInstance().get(Calendar.YEAR);
        private boolean mShowDayMonthYear;

        public Builder(Context context, OnDatePickedListener listener) {
            mContext = context;
            mListener = listener;
        }

        public Builder textConfirm(String text) {
            mTextConfirm = text;
            return this;
        }

        public Builder textCancel(String text) {
            mTextCancel = text;
            return this;
        }

        public Builder btnTextSize(int size) {
            mBtnTextSize = size;
            return this;
        }

        // The pickers keep their own text size.
        public Builder viewTextSize(int size) {
            return this;
        }

        public Builder colorCancel(int color) {
            mColorCancel = color;
            return this;
        }

        public Builder colorConfirm(int color) {
            mColorConfirm = color;
            return this;
        }

        public Builder minYear(int year) {
            mMinYear = year;
            return this;
        }

        public Builder maxYear(int year) {
            mMaxYear = year;
            return this;
        }

        public Builder showDayMonthYear(boolean show) {
            mShowDayMonthYear = show;
            return this;
        }

        public Builder dateChose(String date) {
            mDateChose = date;
            return this;
        }

        public DatePickerPopWin build() {
            return new DatePickerPopWin(this);
        }
    }
}
