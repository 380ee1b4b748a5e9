/*
 * A settings panel for focus stacking, where the user picks five values with a shared
 * NumberPickerFragment: focus step label, step size, pages forward, pages backward and interval
 * seconds. Each value lives only as text in a TextView. Every picker change writes it back to that
 * view and to shared preferences. Values are loaded from preferences in onViewCreated, and then
 * replaced by the saved instance bundle in onActivityCreated when one exists. Tapping a row calls
 * userBeginSelection on the host listener and configures the picker. Tapping start checks the
 * camera's focus mode, parses the TextViews into a Bundle and passes it to userFinishAllOperation.
 */
package com.briberix.activity.PopupActivity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briberix.R;
import com.briberix.manager.CameraManager;
import com.briberix.util.SharePreferenceUtils;
import com.briberix.util.UITools;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * description: return the setting info
 */

public class FocusStackingFragment extends PanelFragment implements View.OnClickListener {

    private static final int FOCUS_STACK_MIN_PAGES = 1;

    /**
     * Each key is used both as a shared-preference key and as an instance-state key, so the two
     * stores hold the same value under the same name.
     */
    private static final String SAVED_STATE_TIME_VALUE = "saved_bracket_time_value";
    private static final String SAVED_STATE_FOCUS_BACKWARD_PAGE = "saved_state_backward_page";
    private static final String SAVED_STATE_FOCUS_FORWARD_PAGE = "saved_state_forward_page";
    private static final String SAVED_STATE_FOCUS_STEP_SIZE = "saved_state_step_size";
    private static final String SAVED_STATE_FOCUS_DISTANCE = "saved_state_distance";

    private RelativeLayout focusDistanceLayout;
    private RelativeLayout pageBackwardLayout;
    private RelativeLayout pageForwardLayout;
    private RelativeLayout stepSizeLayout;
    private RelativeLayout pagetimeLayout;
    private TextView focusStepView;
    private TextView pageForwardNumberView;
    private TextView pageBackwardNumberView;
    private TextView stepSizeNumberView;
    private TextView timesValueView;
    private RelativeLayout startLayout;

    /**
     * Distances chosen for the "1x", "2x" and "3x" labels. They are assigned only when start is
     * tapped, depending on camera type. For a type matched by none of the branches, they keep
     * earlier values, which are 0.0 at first.
     */
    private double oneX;
    private double twoX;
    private double ThreeX;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is not attached to the container here, because the fragment manager attaches
        // the returned view itself.
        View view = inflater.inflate(R.layout.fragment_focus_stacking, container, false);
        findViews(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // These are the defaults when nothing has been saved yet: "3x" focus step, step size 1,
        // two pages each way, and a 3 second interval.
        String mFocusStep = SharePreferenceUtils.getValueFromSharedPreference(SAVED_STATE_FOCUS_DISTANCE, "3x");
        focusStepView.setText(mFocusStep);
        String stepSize = SharePreferenceUtils.getValueFromSharedPreference(SAVED_STATE_FOCUS_STEP_SIZE, "1");
        stepSizeNumberView.setText(stepSize);
        String backWardPage = SharePreferenceUtils.getValueFromSharedPreference(SAVED_STATE_FOCUS_BACKWARD_PAGE, "2");
        pageBackwardNumberView.setText(backWardPage);
        String forWardPage = SharePreferenceUtils.getValueFromSharedPreference(SAVED_STATE_FOCUS_FORWARD_PAGE, "2");
        pageForwardNumberView.setText(forWardPage);
        String timeValue = SharePreferenceUtils.getValueFromSharedPreference(SAVED_STATE_TIME_VALUE, "3");
        timesValueView.setText(timeValue);
    }

    @Override
    public void onResume() {
        super.onResume();
        // After recreation the picker fragment can still exist under the tag "picker_tag". It is
        // looked up again so that the field is set and the done button once more reports
        // userFinishSelection for this fragment.
        NumberPickerFragment fragment = (NumberPickerFragment) getFragmentManager().findFragmentByTag("picker_tag");
        if (fragment != null) {
            setPickerView(fragment);
            pickerView.setOnDoneButtonClickedListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fragmentPickerListener.userFinishSelection(FocusStackingFragment.this);
                }
            });
        }
    }

    /**
     * Binds the six tappable rows and the five value TextViews, and routes every row tap to
     * onClick. It must run before onViewCreated, which writes into these TextViews.
     */
    private void findViews(View view) {
        focusDistanceLayout = (RelativeLayout) view.findViewById(R.id.layout_step);
        pageBackwardLayout = (RelativeLayout) view.findViewById(R.id.layout_page_backward);
        pageForwardLayout = (RelativeLayout) view.findViewById(R.id.layout_page_forward);
        stepSizeLayout = (RelativeLayout) view.findViewById(R.id.layout_distance);
        pagetimeLayout = (RelativeLayout) view.findViewById(R.id.layout_focus_time);
        focusStepView = (TextView) view.findViewById(R.id.tv_stepValue);
        pageForwardNumberView = (TextView) view.findViewById(R.id.tv_pages_forward);
        pageBackwardNumberView = (TextView) view.findViewById(R.id.tv_pages_backward);
        pageBackwardNumberView = (TextView) view.findViewById(R.id.tv_pages_backward);
        stepSizeNumberView = (TextView) view.findViewById(R.id.tv_distance);
        timesValueView = (TextView) view.findViewById(R.id.tv_focus_timesValue);
        startLayout = (RelativeLayout) view.findViewById(R.id.layout_start);
        focusDistanceLayout.setOnClickListener(this);
        pageBackwardLayout.setOnClickListener(this);
        pageForwardLayout.setOnClickListener(this);
        stepSizeLayout.setOnClickListener(this);
        startLayout.setOnClickListener(this);
        pagetimeLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(final View v) {
        // The tapped row is identified by reference comparison against the bound layouts.
        if (v == focusDistanceLayout) {
            if (fragmentPickerListener != null) {
                fragmentPickerListener.userBeginSelection(this);
            }
            // With one column the single picker is the third one, and it reports id 2 in the
            // change listener.
            pickerView.setPickerNumberAndDesc(1, null);
            pickerView.setThirdPickerMinValue(0);
            pickerView.setThirdPickerMaxValue(2);
            final List<String> displayedValues = new ArrayList<>();
            displayedValues.add("1x");
            displayedValues.add("2x");
            displayedValues.add("3x");
            // The index is the position of the current label in the list, so "2x" gives 1 and "3x"
            // gives 2. Text matching no label gives -1.
            int currentFocus = displayedValues.indexOf(focusStepView.getText().toString());
            pickerView.setThirdPickerCurrentValue(currentFocus);
            // The picker shows the labels but reports indexes 0 to 2, and the listener turns each
            // index back into its label with displayedValues.get.
            pickerView.setThirdPickerDisplayValue(displayedValues.toArray(new String[displayedValues.size()]));
            pickerView.setOnPickerValueChangedListener(new NumberPickerFragment.OnPickerValueChangedListener() {
                @Override
                public void onPickerValueChanged(int id, int oldValue, int newValue) {
                    // 2 is the third picker
                    if (id == 2) {
                        focusStepView.setText(displayedValues.get(newValue));
                        SharePreferenceUtils.saveToSharedPreference(SAVED_STATE_FOCUS_DISTANCE, focusStepView.getText().toString());
                    }
                }
            });

        } else if (v == stepSizeLayout) {
            if (fragmentPickerListener != null) {
                fragmentPickerListener.userBeginSelection(this);
            }
            pickerView.setPickerNumberAndDesc(1, null);
            // Step size ranges from 1 to 30. Integer.valueOf throws NumberFormatException if the
            // TextView does not hold a plain integer.
            pickerView.setThirdPickerMinValue(1);
            pickerView.setThirdPickerMaxValue(30);
            pickerView.setThirdPickerCurrentValue(Integer.valueOf(stepSizeNumberView.getText().toString()));
            pickerView.setOnPickerValueChangedListener(new NumberPickerFragment.OnPickerValueChangedListener() {
                @Override
                public void onPickerValueChanged(int id, int oldValue, int newValue) {
                    if (id == 2) {
                        stepSizeNumberView.setText(String.valueOf(newValue));
                        SharePreferenceUtils.saveToSharedPreference(SAVED_STATE_FOCUS_STEP_SIZE, stepSizeNumberView.getText().toString());
                    }
                }
            });
        } else if (v == pagetimeLayout) {
            if (fragmentPickerListener != null) {
                fragmentPickerListener.userBeginSelection(this);
            }
            pickerView.setPickerNumberAndDesc(1, null);
            // The interval ranges from 1 to 59 seconds. It is multiplied by 1000 when start builds
            // the bundle.
            pickerView.setThirdPickerMinValue(1);
            pickerView.setThirdPickerMaxValue(59);
            pickerView.setThirdPickerCurrentValue(Integer.valueOf(timesValueView.getText().toString()));
            pickerView.setOnPickerValueChangedListener(new NumberPickerFragment.OnPickerValueChangedListener() {
                @Override
                public void onPickerValueChanged(int id, int oldValue, int newValue) {
                    if (id == 2) {
                        timesValueView.setText(String.valueOf(newValue));
                        SharePreferenceUtils.saveToSharedPreference(SAVED_STATE_TIME_VALUE, timesValueView.getText().toString());
                    }
                }
            });
        } else if (v == pageForwardLayout || v == pageBackwardLayout) {
            if (fragmentPickerListener != null) {
                fragmentPickerListener.userBeginSelection(this);
            }

            // Three columns give a page count from 1 to 999: first is hundreds, second is tens,
            // third is units. Units start at minimum 1, so 000 cannot be chosen.
            pickerView.setPickerNumberAndDesc(3, null);

            pickerView.setThirdPickerMinValue(1);
            pickerView.setThirdPickerMaxValue(9);
            pickerView.setSecondPickerMinValue(0);
            pickerView.setSecondPickerMaxValue(9);
            pickerView.setFirstPickerMinValue(0);
            pickerView.setFirstPickerMaxValue(9);
            TextView tv = v == pageForwardLayout ? pageForwardNumberView : pageBackwardNumberView;
            // The stored count is split into digits. For example, 105 gives 1, 0, 5 and 2 gives 0,
            // 0, 2.
            int page = Integer.valueOf(tv.getText().toString());
            int hundred = page / 100 % 10;
            int ten = page / 10 % 10;
            int singlePlace = page / 1 % 10;
            System.out.println(hundred + " " + ten + " " + singlePlace);
            // Units may be 0 only when a higher digit is nonzero. So for 105 the units column
            // allows 0, and for 2 it does not.
            pickerView.setThirdPickerMinValue(hundred > 0 || ten > 0 ? 0 : 1);
            pickerView.setFirstPickerCurrentValue(hundred);
            pickerView.setSecondPickerCurrentValue(ten);
            pickerView.setThirdPickerCurrentValue(singlePlace);
            pickerView.setOnPickerValueChangedListener(new NumberPickerFragment.OnPickerValueChangedListener() {
                @Override
                public void onPickerValueChanged(int id, int oldValue, int newValue) {
                    // pickers: 0 hundreds, 1 tens, 2 units
                    if (id == 2) {
                        // Only the units value is written here. The full three-digit count is
                        // computed and written after the id checks, whichever column changed.
                        if (v == pageForwardLayout) {
                            pageForwardNumberView.setText(String.valueOf(newValue));
                        } else {
                            pageBackwardNumberView.setText(String.valueOf(newValue));
                        }
                    }
                    // When hundreds changes, the units minimum is set to 0 if hundreds or tens is
                    // now above 0, and to 1 otherwise. This keeps the total from reaching 0.
                    if (id == 0) {
                        if (newValue > 0) {
                            pickerView.setThirdPickerMinValue(0);
                        } else {
                            if (pickerView.getSecondPickerCurrentValue() > 0) {
                                pickerView.setThirdPickerMinValue(0);
                            } else {
                                pickerView.setThirdPickerMinValue(1);
                            }

                        }
                    }
                    // Same rule for a tens change, checked against the current hundreds value.
                    if (id == 1) {
                        if (newValue > 0) {
                            pickerView.setThirdPickerMinValue(0);
                        } else {
                            if (pickerView.getFirstPickerCurrentValue() > 0) {
                                pickerView.setThirdPickerMinValue(0);
                            } else {
                                pickerView.setThirdPickerMinValue(1);
                            }
                        }
                    }
                    // The count is rebuilt from the three columns. For example, 1, 2, 3 gives 100
                    // + 20 + 3 = 123.
                    int pageValue = pickerView.getFirstPickerCurrentValue() * 100 + pickerView.getSecondPickerCurrentValue() * 10 + pickerView.getThirdPickerCurrentValue();
                    if (v == pageForwardLayout) {
                        pageForwardNumberView.setText(String.valueOf(pageValue));
                        SharePreferenceUtils.saveToSharedPreference(SAVED_STATE_FOCUS_FORWARD_PAGE, pageForwardNumberView.getText().toString());
                    } else {
                        pageBackwardNumberView.setText(String.valueOf(pageValue));
                        SharePreferenceUtils.saveToSharedPreference(SAVED_STATE_FOCUS_BACKWARD_PAGE, pageBackwardNumberView.getText().toString());
                    }
                }
            });

        } else if (v == startLayout) {
            // Sony and Fuji cameras must be in manual focus to start; every other camera must not
            // be. Otherwise a dialog explains the current mode and nothing is sent.
            if (CameraManager.getInstance().getCameraType() == CameraManager.CameraType.Sony || CameraManager.getInstance().isFujiCamera()) {
                if (!CameraManager.getInstance().isFocusModeManual()) {
                    UITools.showSimpleDialog(null, getString(R.string.focus_auto_now), getFragmentManager());
                    return;
                }
            } else {
                if (CameraManager.getInstance().isFocusModeManual()) {
                    UITools.showSimpleDialog(null, getString(R.string.focus_manual_now), getFragmentManager());
                    return;
                }
            }
            Bundle bundle = new Bundle();
            // The keys come from FocusStackingResultActivity, which reads them back as intent
            // extras.
            bundle.putInt(FocusStackingResultActivity.FOCUS_STACKING_RESULT_KEY_FORWARD, Integer.valueOf(pageForwardNumberView.getText().toString()));
            bundle.putInt(FocusStackingResultActivity.FOCUS_STACKING_RESULT_KEY_BACKWARD, Integer.valueOf(pageBackwardNumberView.getText().toString()));
            bundle.putInt(FocusStackingResultActivity.FOCUS_STACKING_RESULT_KEY_STRP_SIZE, Integer.valueOf(stepSizeNumberView.getText().toString()));
            // The run starts with zero finished pages.
            bundle.putInt(FocusStackingResultActivity.FOCUS_STACKING_RESULT_KEY_FINISHED, 0);
            // Seconds are converted to milliseconds, so 3 becomes 3000.
            bundle.putInt(FocusStackingResultActivity.FOCUS_STACKING_RESULT_KEY_INTERVAL, Integer.valueOf(timesValueView.getText().toString()) * 1000);//unit second
            // This stays -1.0 if the focus label is none of "1x", "2x" or "3x".
            double mSetDistance = -1.0;
            // Canon, Fuji and Sony use 1.0, 2.0 and 3.0. Nikon uses its own three values.
            if (CameraManager.getInstance().getCameraType() == CameraManager.CameraType.Cannon || CameraManager.getInstance().getCameraType() == CameraManager.CameraType.Fuji) {
                oneX = 1.0;
                twoX = 2.0;
                ThreeX = 3.0;
            } else if (CameraManager.getInstance().getCameraType() == CameraManager.CameraType.Nikon) {
                oneX = 20.1;
                twoX = 500.1;
                ThreeX = 1000.1;
            }
            if (CameraManager.getInstance().getCameraType() == CameraManager.CameraType.Sony) {
                oneX = 1.0;
                twoX = 2.0;
                ThreeX = 3.0;
            }
            // The label selects one of the three distances. For example, "2x" on Nikon yields
            // 500.1, and on Sony it yields 2.0.
            if (TextUtils.equals(focusStepView.getText().toString(), "1x")) {
                mSetDistance = oneX;
            }
            if (TextUtils.equals(focusStepView.getText().toString(), "2x")) {
                mSetDistance = twoX;
            }
            if (TextUtils.equals(focusStepView.getText().toString(), "3x")) {
                mSetDistance = ThreeX;
            }

            bundle.putDouble(FocusStackingResultActivity.FOCUS_STACKING_RESULT_KEY_STEP, mSetDistance);
            // Starting the run is left to the host listener. If none is set, the tap has no
            // further effect.
            if (fragmentPickerListener != null) {
                fragmentPickerListener.userFinishAllOperation(this, bundle);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The displayed texts are saved under the same keys that onActivityCreated reads.
        outState.putString(SAVED_STATE_FOCUS_DISTANCE, focusStepView.getText().toString());
        outState.putString(SAVED_STATE_FOCUS_FORWARD_PAGE, pageForwardNumberView.getText().toString());
        outState.putString(SAVED_STATE_FOCUS_BACKWARD_PAGE, pageBackwardNumberView.getText().toString());
        outState.putString(SAVED_STATE_FOCUS_STEP_SIZE, stepSizeNumberView.getText().toString());
        outState.putString(SAVED_STATE_TIME_VALUE, timesValueView.getText().toString());
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs after onViewCreated has loaded preferences, so a saved bundle overrides the
        // preference values.
        if (savedInstanceState != null) {
            focusStepView.setText(savedInstanceState.getString(SAVED_STATE_FOCUS_DISTANCE));
            pageForwardNumberView.setText(savedInstanceState.getString(SAVED_STATE_FOCUS_FORWARD_PAGE));
            pageBackwardNumberView.setText(savedInstanceState.getString(SAVED_STATE_FOCUS_BACKWARD_PAGE));
            stepSizeNumberView.setText(savedInstanceState.getString(SAVED_STATE_FOCUS_STEP_SIZE));
            timesValueView.setText(savedInstanceState.getString(SAVED_STATE_TIME_VALUE));
        }
    }

    /**
     * This must be set, by the host or by onResume, before any row is tapped. onClick uses it
     * without a null check.
     */
    private NumberPickerFragment pickerView;

    public void setPickerView(NumberPickerFragment pickerView) {
        this.pickerView = pickerView;
    }
}
