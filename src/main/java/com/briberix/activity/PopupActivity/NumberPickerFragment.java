/*
 * Shows up to three number pickers with text labels, and lets a host set their ranges, displayed
 * strings and values and receive their changes. onCreateView inflates the layout, binds the three
 * pickers and their label views, and patches each picker through reflection: it swaps the divider
 * drawable and calls one private value-step method. Every other public method acts on those bound
 * views, so it must run only after onCreateView. Value changes from any picker go to one stored
 * listener, tagged with FIRST_PICKER, SECOND_PICKER or THIRD_PICKER. clearAllData detaches those
 * callbacks and the displayed strings.
 */
package com.briberix.activity.PopupActivity;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.briberix.R;
import com.briberix.views.BlackNumberPicker;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

@SuppressWarnings({"RedundantCast", "ConstantConditions", "UnusedParameters", "ResultOfMethodCallIgnored", "EmptyMethod"})
public class NumberPickerFragment extends Fragment {
    // These indexes serve as the whichPicker tag passed to the listener and, when three labels are
    // given, as positions in the desc array.
    public static final int FIRST_PICKER = 0;
    public static final int SECOND_PICKER = 1;
    public static final int THIRD_PICKER = 2;
    // Bound in onCreateView from the hour, minute and second ids of the layout, and null until
    // then.
    private BlackNumberPicker firstPicker, secondPicker, thirdPicker;
    private TextView firstPickerDescView, secondPickerDescView, thirdPickerDescView;
    private TextView pickerDone;
    // The picker callbacks read this field at the moment they fire; they do not capture it when
    // they are registered.
    private OnPickerValueChangedListener onPickerValueChangedListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.picker_timer, container, false);
        firstPicker = (BlackNumberPicker) view.findViewById(R.id.picker_hour);
        secondPicker = (BlackNumberPicker) view.findViewById(R.id.picker_min);
        thirdPicker = (BlackNumberPicker) view.findViewById(R.id.picker_second);
        // The divider is swapped before focusability and the value step are applied, and each of
        // these calls handles its own reflection errors.
        setDividerColor(firstPicker);
        setDividerColor(secondPicker);
        setDividerColor(thirdPicker);
        // Blocking descendant focus keeps the picker's child views, such as its text field, from
        // taking focus.
        firstPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        secondPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        thirdPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        hackForPicker(firstPicker);
        hackForPicker(secondPicker);
        hackForPicker(thirdPicker);
        firstPickerDescView = (TextView) view.findViewById(R.id.picker_hour_text);
        secondPickerDescView = (TextView) view.findViewById(R.id.picker_min_text);
        thirdPickerDescView = (TextView) view.findViewById(R.id.picker_second_text);
        pickerDone = (TextView) view.findViewById(R.id.pickerDone);
        return view;
    }

    @SuppressWarnings("TryWithIdenticalCatches")
    private void hackForPicker(NumberPicker picker) {
        try {
            // getDeclaredMethod searches only the runtime class, here the concrete view class, and
            // not NumberPicker above it. When that class does not declare the method,
            // NoSuchMethodException is caught below and the picker is left unchanged; otherwise
            // the method is invoked with the argument true.
            Method method = picker.getClass().getDeclaredMethod("changeValueByOne", boolean.class);
            method.setAccessible(true);
            method.invoke(picker, true);

        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }


    // Shows the last numberOfPicker pickers and fills the labels from desc. Pickers are hidden
    // starting from the first one, so the third is visible for every count from 1 to 3. A count
    // above 3 returns before anything changes, while 0 or a negative count leaves picker
    // visibility as it was but still applies desc.
    public void setPickerNumberAndDesc(int numberOfPicker, String[] desc) {
        if (numberOfPicker > 3) {
            return;
        }
        if (numberOfPicker == 3) {
            firstPicker.setVisibility(View.VISIBLE);
            secondPicker.setVisibility(View.VISIBLE);
            thirdPicker.setVisibility(View.VISIBLE);
        } else if (numberOfPicker == 2) {
            firstPicker.setVisibility(View.GONE);
            secondPicker.setVisibility(View.VISIBLE);
            thirdPicker.setVisibility(View.VISIBLE);
        } else if (numberOfPicker == 1) {
            firstPicker.setVisibility(View.GONE);
            secondPicker.setVisibility(View.GONE);
            thirdPicker.setVisibility(View.VISIBLE);
        }
        // Labels follow the same right-aligned rule, based on their own count. For desc = {"min",
        // "sec"} the first label is hidden and cleared, the second shows "min" and the third shows
        // "sec". A desc of length 0 or more than 3 changes no label.
        if (desc != null) {
            if (desc.length == 3) {
                firstPickerDescView.setVisibility(View.VISIBLE);
                secondPickerDescView.setVisibility(View.VISIBLE);
                thirdPickerDescView.setVisibility(View.VISIBLE);
                firstPickerDescView.setText(desc[FIRST_PICKER]);
                secondPickerDescView.setText(desc[SECOND_PICKER]);
                thirdPickerDescView.setText(desc[THIRD_PICKER]);
            } else if (desc.length == 2) {
                firstPickerDescView.setVisibility(View.GONE);
                secondPickerDescView.setVisibility(View.VISIBLE);
                thirdPickerDescView.setVisibility(View.VISIBLE);
                firstPickerDescView.setText("");
                secondPickerDescView.setText(desc[0]);
                thirdPickerDescView.setText(desc[1]);
            } else if (desc.length == 1) {
                firstPickerDescView.setVisibility(View.GONE);
                secondPickerDescView.setVisibility(View.GONE);
                thirdPickerDescView.setVisibility(View.VISIBLE);
                firstPickerDescView.setText("");
                secondPickerDescView.setText("");
                thirdPickerDescView.setText(desc[0]);
            }
        } else {
            // A null desc hides and clears all three labels.
            firstPickerDescView.setVisibility(View.GONE);
            secondPickerDescView.setVisibility(View.GONE);
            thirdPickerDescView.setVisibility(View.GONE);
            firstPickerDescView.setText("");
            secondPickerDescView.setText("");
            thirdPickerDescView.setText("");
        }
    }


    // These range setters pass straight to NumberPicker and act only on the views bound in
    // onCreateView.
    public void setFirstPickerMaxValue(int maxValue) {
        firstPicker.setMaxValue(maxValue);
    }

    public void setFirstPickerMinValue(int minValue) {
        firstPicker.setMinValue(minValue);
    }

    public void setSecondPickerMaxValue(int maxValue) {
        secondPicker.setMaxValue(maxValue);
    }

    public void setSecondPickerMinValue(int minValue) {
        secondPicker.setMinValue(minValue);
    }

    public void setThirdPickerMaxValue(int maxValue) {
        thirdPicker.setMaxValue(maxValue);
    }

    public void setThirdPickerMinValue(int minValue) {
        thirdPicker.setMinValue(minValue);
    }

    // The displayed strings are shown in place of the numbers in the picker's range; passing null,
    // as clearAllData does, brings back plain numbers.
    public void setFirstPickerDisplayValue(String[] displayValue) {
        firstPicker.setDisplayedValues(displayValue);
    }

    public void setSecondPickerDisplayValue(String[] displayValue) {
        secondPicker.setDisplayedValues(displayValue);
    }

    public void setThirdPickerDisplayValue(String[] displayValue) {
        thirdPicker.setDisplayedValues(displayValue);
    }

    // The getters return the picker's numeric value, not the displayed string at that position.
    public int getThirdPickerCurrentValue() {
        return thirdPicker.getValue();
    }

    public int getSecondPickerCurrentValue() {
        return secondPicker.getValue();
    }

    public int getFirstPickerCurrentValue() {
        return firstPicker.getValue();
    }

    public void setThirdPickerCurrentValue(int currentValue) {
        thirdPicker.setValue(currentValue);
    }

    public void setSecondPickerCurrentValue(int currentValue) {
        secondPicker.setValue(currentValue);
    }

    public void setFirstPickerCurrentValue(int currentValue) {
        firstPicker.setValue(currentValue);
    }

    // Stores the listener and installs one callback per picker that tags each change with that
    // picker's constant. Calling this again only replaces the stored listener, because the
    // callbacks read the field each time they fire.
    public void setOnPickerValueChangedListener(OnPickerValueChangedListener onPickerValueChangedListener) {
        this.onPickerValueChangedListener = onPickerValueChangedListener;
        firstPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // The callback reaches the field through NumberPickerFragment.this, so the most
                // recently stored listener receives the change.
                NumberPickerFragment.this.onPickerValueChangedListener.onPickerValueChanged(FIRST_PICKER, oldVal, newVal);
            }
        });
        secondPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                NumberPickerFragment.this.onPickerValueChangedListener.onPickerValueChanged(SECOND_PICKER, oldVal, newVal);
            }
        });

        thirdPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                NumberPickerFragment.this.onPickerValueChangedListener.onPickerValueChanged(THIRD_PICKER, oldVal, newVal);
            }
        });
    }

    // The done label acts as the confirm control, and the host supplies its click handling.
    public void setOnDoneButtonClickedListener(View.OnClickListener listener) {
        pickerDone.setOnClickListener(listener);
    }

    // Finds the hidden mSelectionDivider field declared on NumberPicker itself, so this also works
    // for subclasses. It stores the clicked_color resource as the drawable used for the selection
    // lines.
    private void setDividerColor(NumberPicker picker) {
        java.lang.reflect.Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (java.lang.reflect.Field pf : pickerFields) {
            if (pf.getName().equals("mSelectionDivider")) {
                pf.setAccessible(true);
                try {
                    //noinspection deprecation
                    pf.set(picker, getResources().getDrawable(R.color.clicked_color));
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                // Stops after the first match, because field names are unique within one class.
                break;
            }
        }
    }

    // Detaches the three value callbacks and the displayed strings. Ranges, current values and the
    // stored listener field stay as they were.
    public void clearAllData() {
        firstPicker.setOnValueChangedListener(null);
        secondPicker.setOnValueChangedListener(null);
        thirdPicker.setOnValueChangedListener(null);
        firstPicker.setDisplayedValues(null);
        secondPicker.setDisplayedValues(null);
        thirdPicker.setDisplayedValues(null);
    }

    // whichPicker is FIRST_PICKER, SECOND_PICKER or THIRD_PICKER; oldVal and newVal are the
    // picker's numeric values.
    public interface OnPickerValueChangedListener {
        void onPickerValueChanged(int whichPicker, int oldVal, int newVal);
    }
}
