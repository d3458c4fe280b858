/*
 * Three equal-width WheelPicker columns hold year, month and day numbers. Each wheel's position
 * maps to its value by an offset: the year is yearStart plus position, and the month and day are
 * position plus one. Changing the year or month, by the user or through the setters, rebuilds the
 * day list for that month and reselects the previous day. onItemSelected then builds a Date from
 * the three wheels for the listener.
 */
package com.norvorix.AbdZone.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.aigestudio.wheelpicker.WheelPicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Year, month and day wheels side by side. The day wheel follows the length of the chosen month;
 * every change made by the user is reported as a date.
 */
public class WheelDatePickerV1 extends LinearLayout implements WheelPicker.OnItemSelectedListener {

    public interface OnDateSelectedListener {
        void onDateSelected(WheelDatePickerV1 picker, Date date);
    }

    private final WheelPicker yearPicker;
    private final WheelPicker monthPicker;
    private final WheelPicker dayPicker;
    private int yearStart = 1900;
    /**
     * The default range runs from 1900 to the year in which the view is created.
     */
    private int yearEnd = Calendar.getInstance().get(Calendar.YEAR);
    private OnDateSelectedListener listener;

    public WheelDatePickerV1(Context context) {
        this(context, null);
    }

    public WheelDatePickerV1(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        yearPicker = addWheel(context);
        monthPicker = addWheel(context);
        dayPicker = addWheel(context);
        yearPicker.setData(range(yearStart, yearEnd));
        monthPicker.setData(range(1, 12));
        updateDays();
    }

    private WheelPicker addWheel(Context context) {
        WheelPicker picker = new WheelPicker(context);
        picker.setOnItemSelectedListener(this);
        // Zero width with weight 1 gives each of the three wheels an equal third of the width.
        addView(picker, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        return picker;
    }

    private static List<Integer> range(int from, int to) {
        List<Integer> list = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            list.add(i);
        }
        return list;
    }

    private void updateDays() {
        Calendar c = Calendar.getInstance();
        c.clear();
        // Set to day 1 of the chosen month, with the calendar cleared first so no current time
        // fields remain. getActualMaximum then gives 29 for a leap-year February and 28 otherwise.
        c.set(getCurrentYear(), getCurrentMonth() - 1, 1);
        // On the first call, from the constructor, the day list is still empty, so day 1 is used.
        // After that, the day already shown is kept.
        int day = dayPicker.getData().isEmpty() ? 1 : getCurrentDay();
        dayPicker.setData(range(1, c.getActualMaximum(Calendar.DAY_OF_MONTH)));
        setSelectedDay(day);
    }

    @Override
    public void onItemSelected(WheelPicker picker, Object data, int position) {
        // A year or month change can alter the month length; a day change cannot, so the day list
        // is left alone.
        if (picker != dayPicker) {
            updateDays();
        }
        if (listener != null) {
            Calendar c = Calendar.getInstance();
            c.clear();
            // Calendar months are zero-based, hence the minus one.
            c.set(getCurrentYear(), getCurrentMonth() - 1, getCurrentDay());
            listener.onDateSelected(this, c.getTime());
        }
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        this.listener = listener;
    }

    public void setYearStart(int start) {
        setYearRange(start, yearEnd);
    }

    public void setYearEnd(int end) {
        setYearRange(yearStart, end);
    }

    private void setYearRange(int start, int end) {
        // Read before the data changes, so the shown year is kept. For example, 1990 sits at
        // position 90 when the range starts at 1900, and at position 40 after the start moves to
        // 1950.
        int year = getCurrentYear();
        yearStart = start;
        yearEnd = end;
        yearPicker.setData(range(start, end));
        setSelectedYear(year);
    }

    public void setSelectedYear(int year) {
        yearPicker.setSelectedItemPosition(year - yearStart);
        updateDays();
    }

    public void setSelectedMonth(int month) {
        monthPicker.setSelectedItemPosition(month - 1);
        updateDays();
    }

    public void setSelectedDay(int day) {
        dayPicker.setSelectedItemPosition(day - 1);
    }

    public int getCurrentYear() {
        return yearStart + yearPicker.getCurrentItemPosition();
    }

    public int getCurrentMonth() {
        return monthPicker.getCurrentItemPosition() + 1;
    }

    public int getCurrentDay() {
        return dayPicker.getCurrentItemPosition() + 1;
    }

    public void setAtmospheric(boolean atmospheric) {
        for (WheelPicker wheel : wheels()) {
            wheel.setAtmospheric(atmospheric);
        }
    }

    public void setCurved(boolean curved) {
        for (WheelPicker wheel : wheels()) {
            wheel.setCurved(curved);
        }
    }

    public void setSelectedItemTextColor(int color) {
        for (WheelPicker wheel : wheels()) {
            wheel.setSelectedItemTextColor(color);
        }
    }

    public void setItemTextColor(int color) {
        for (WheelPicker wheel : wheels()) {
            wheel.setItemTextColor(color);
        }
    }

    private WheelPicker[] wheels() {
        return new WheelPicker[]{yearPicker, monthPicker, dayPicker};
    }
}
