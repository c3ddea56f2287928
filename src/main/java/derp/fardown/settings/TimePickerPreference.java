/*
 * A settings preference whose custom view is a 12-hour TimePicker and a checkbox, both backed by
 * ReminderPrefs. onCreateView fills the picker from the stored hour and minute, then attaches the
 * listeners. Every time change stores the new time and reschedules the alarm. Toggling the box
 * stores the reminder flag and the picker's current time, and when checked it also schedules the
 * alarm and shows the chosen time in a toast. scheduleAlarm acts only while reminders are enabled,
 * so time changes made with the box unchecked are just saved.
 */
package derp.fardown.settings;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TimePicker;
import android.widget.Toast;

import derp.fardown.R;
import derp.fardown.ReminderPrefs;
import derp.fardown.notifications.AlarmService;

import java.text.DecimalFormat;

public class TimePickerPreference extends Preference {

    private TimePicker picker;
    private CheckBox saveBox;

    public TimePickerPreference(Context context, AttributeSet attrs) {

        super(context, attrs);
    }

    /**
     * Runs on each picker change. It saves the hour and minute, then scheduleAlarm restarts the
     * alarm, but only if reminders are on.
     */
    private TimePicker.OnTimeChangedListener timeChangedListener =
            new TimePicker.OnTimeChangedListener() {
                @Override
                public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {

                    ReminderPrefs.setReminderTimeHour(getContext(), hourOfDay);
                    ReminderPrefs.setReminderTimeMinute(getContext(), minute);
                    ReminderPrefs.setTimestampToNow(getContext());
                    scheduleAlarm();
                }
            };

    private CompoundButton.OnCheckedChangeListener checkedListener =
            new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Reads picker, so it depends on onCreateView having assigned picker before
                    // the box can be toggled.
                    saveBox.setSelected(isChecked);
                    ReminderPrefs.setShouldRemindUser(getContext(), isChecked);
                    int minute = picker.getCurrentMinute();
                    int hour = picker.getCurrentHour();
                    ReminderPrefs.setReminderTimeHour(getContext(), hour);
                    ReminderPrefs.setReminderTimeMinute(getContext(), minute);

                    if (isChecked) {
                        scheduleAlarm();
                        String message = "Okay, we'll remind you everyday at ";
                        message += formatTime(hour, minute);
                        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                    }
                }
            };

    @Override
    protected View onCreateView(ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.time_picker, parent, false);

        picker = (TimePicker) view.findViewById(R.id.timepicker);

        int minute = ReminderPrefs.getReminderTimeMinute(getContext());
        int hour = ReminderPrefs.getReminderTimeHour(getContext());

        // An out-of-range stored value leaves the picker at its starting time instead of throwing
        // or showing a bad time.
        if(isValidTime(minute, hour)) {
            picker.setCurrentHour(hour);
            picker.setCurrentMinute(minute);
        }

        picker.setIs24HourView(false);
        // Attached after the stored time is applied, so loading the view does not save the time or
        // reschedule the alarm.
        picker.setOnTimeChangedListener(timeChangedListener);

        saveBox = (CheckBox) view.findViewById(R.id.timepicker_save);
        // The stored flag is set before the listener is attached, so the initial check state does
        // not trigger the listener or its toast.
        saveBox.setChecked(ReminderPrefs.shouldRemindUser(getContext()));
        saveBox.setOnCheckedChangeListener(checkedListener);

        return view;
    }

    /**
     * Converts 24-hour values to 12-hour text. For example, (13, 5) becomes "1:05 PM", (0, 30)
     * becomes 0 and then 12, giving "12:30 AM", and (12, 0) becomes 0, then 12, giving "12:00 PM".
     */
    private String formatTime(int hour, int minute) {
        String meridiem = "AM";

        if(hour >= 12) {
            hour = hour % 12;
            meridiem = "PM";
        }

        String minuteString = new DecimalFormat("00").format(minute);

        hour = hour == 0 ? 12 : hour;

        return hour + ":" + minuteString + " " + meridiem;
    }

    /**
     * Note the argument order, minute before hour. Valid values are 0–59 for the minute and 0–23
     * for the hour.
     */
    private boolean isValidTime(int minute, int hour) {
        return minute >= 0 && minute < 60 && hour >= 0 && hour < 24;
    }

    /**
     * Does nothing unless the stored reminder flag is on. This is why the checkbox handler writes
     * that flag before calling here.
     */
    private void scheduleAlarm() {
        if(ReminderPrefs.shouldRemindUser(getContext())) {
            ReminderPrefs.setTimestampToNow(getContext());
            AlarmService.startWithExtra(getContext(), "Derpityderpderp");
        }
    }

}
