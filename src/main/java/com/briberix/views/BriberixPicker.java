/*
 * Combines three NumberPickers, each with a text label, and a done button inflated from one layout
 * into a panel that slides in from the bottom and out again. Callers choose how many pickers
 * appear: the trailing ones stay and the leading ones are hidden. They then set each picker's
 * range, displayed strings and current value through index-specific setters.
 * setOnPickerValueChangedListener forwards every picker change tagged with FIRST_PICKER,
 * SECOND_PICKER or THIRD_PICKER. show() removes the value listeners and displayed strings from all
 * three pickers, so callers must set those again after each show().
 */
package com.briberix.views;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.briberix.R;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class BriberixPicker extends LinearLayout {
	private Context mContext;
	public final static int FIRST_PICKER = 0;
	public final static int SECOND_PICKER = 1;
	public final static int THIRD_PICKER = 2;

	public interface OnPickerValueChangedListener {
		void onPickerValueChanged(int pickerIndex, int oldVal, int newVal);
	}

	private NumberPicker firstPicker, secondPicker, thirdPicker;
	private TextView pickerDone, firstPickerDescView, secondPickerDescView, thirdPickerDescView;
	private OnPickerValueChangedListener onPickerValueChangedListener;

	public BriberixPicker(Context context) {
		super(context);
		init(context, null);
	}

	public BriberixPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		mContext = context;
		// Inflates into this layout itself, so the labels and the done button can be found later
		// with this view's own findViewById.
		View view = LayoutInflater.from(mContext).inflate(R.layout.picker_timer, this);
		firstPicker = (NumberPicker) view.findViewById(R.id.picker_hour);
		secondPicker = (NumberPicker) view.findViewById(R.id.picker_min);
		thirdPicker = (NumberPicker) view.findViewById(R.id.picker_second);
		setDividerColor(firstPicker);
		setDividerColor(secondPicker);
		setDividerColor(thirdPicker);

		// Blocking descendant focus keeps each picker's inner text field from taking focus. Values
		// are then chosen by scrolling rather than by typing, and no soft keyboard opens.
		firstPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		secondPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		thirdPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

		// Runs once per picker during setup, before callers set any range or value. A failure is
		// only printed, leaving that picker unchanged.
		hackForPicker(firstPicker);
		hackForPicker(secondPicker);
		hackForPicker(thirdPicker);

		firstPickerDescView = (TextView) findViewById(R.id.picker_hour_text);
		secondPickerDescView = (TextView) findViewById(R.id.picker_min_text);
		thirdPickerDescView = (TextView) findViewById(R.id.picker_second_text);

		pickerDone = (TextView) findViewById(R.id.pickerDone);
	}

	// Calls the hidden NumberPicker.changeValueByOne(true) through reflection
	private void hackForPicker(NumberPicker picker) {
		try {
			// getDeclaredMethod looks only at the runtime class itself, so a NumberPicker subclass
			// would fail this lookup and land in the NoSuchMethodException branch.
			Method method = picker.getClass().getDeclaredMethod("changeValueByOne",
					boolean.class);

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

	/**
	 * Pickers are hidden from the front. A count of 2 hides the first and shows the second and
	 * third, and a count of 1 shows only the third. A count above 3 returns with nothing changed.
	 * A count of 0 or below leaves picker visibility as it was but still updates the labels.
	 */
	public void setPickerNumberAndDesc(int numberOfPicker, String[] desc) {
		if (numberOfPicker > 3)
			return;
		if (numberOfPicker == 3) {
			firstPicker.setVisibility(VISIBLE);
			secondPicker.setVisibility(VISIBLE);
			thirdPicker.setVisibility(VISIBLE);
		} else if (numberOfPicker == 2) {
			firstPicker.setVisibility(GONE);
			secondPicker.setVisibility(VISIBLE);
			thirdPicker.setVisibility(VISIBLE);
		} else if (numberOfPicker == 1) {
			firstPicker.setVisibility(GONE);
			secondPicker.setVisibility(GONE);
			thirdPicker.setVisibility(VISIBLE);
		}
		// Labels follow the same rule by array length. For {"min","sec"}, "min" goes on the second
		// label, "sec" on the third, and the first is hidden and cleared. A null array hides and
		// clears all three. An empty array, or one longer than 3, changes no label.
		if (desc != null) {
			if (desc.length == 3) {
				firstPickerDescView.setVisibility(VISIBLE);
				secondPickerDescView.setVisibility(VISIBLE);
				thirdPickerDescView.setVisibility(VISIBLE);
				firstPickerDescView.setText(desc[0]);
				secondPickerDescView.setText(desc[1]);
				thirdPickerDescView.setText(desc[2]);
			} else if (desc.length == 2) {
				firstPickerDescView.setVisibility(GONE);
				secondPickerDescView.setVisibility(VISIBLE);
				thirdPickerDescView.setVisibility(VISIBLE);
				firstPickerDescView.setText("");
				secondPickerDescView.setText(desc[0]);
				thirdPickerDescView.setText(desc[1]);
			} else if (desc.length == 1) {
				firstPickerDescView.setVisibility(GONE);
				secondPickerDescView.setVisibility(GONE);
				thirdPickerDescView.setVisibility(VISIBLE);
				firstPickerDescView.setText("");
				secondPickerDescView.setText("");
				thirdPickerDescView.setText(desc[0]);
			}

		} else {
			firstPickerDescView.setVisibility(GONE);
			secondPickerDescView.setVisibility(GONE);
			thirdPickerDescView.setVisibility(GONE);
			firstPickerDescView.setText("");
			secondPickerDescView.setText("");
			thirdPickerDescView.setText("");
		}
	}

	/**
	 * The range setters act directly on the matching NumberPicker, which pulls its current value
	 * into the new range if it falls outside.
	 */
	public void setFirstPickerMaxValue(int max) {
		firstPicker.setMaxValue(max);
	}

	public void setFirstPickerMinValue(int min) {
		firstPicker.setMinValue(min);
	}

	public void setSecondPickerMaxValue(int max) {
		secondPicker.setMaxValue(max);
	}

	public void setSecondPickerMinValue(int min) {
		secondPicker.setMinValue(min);
	}

	public void setThirdPickerMaxValue(int max) {
		thirdPicker.setMaxValue(max);
	}

	public void setThirdPickerMinValue(int min) {
		thirdPicker.setMinValue(min);
	}

	/**
	 * A displayed-value array replaces the numbers shown for the min..max range. show() sets these
	 * back to null.
	 */
	public void setFirstPickerDisplayValue(String[] minutes) {
		firstPicker.setDisplayedValues(minutes);
	}

	public void setSecondPickerDisplayValue(String[] seconds) {
		secondPicker.setDisplayedValues(seconds);
	}

	public void setThirdPickerDisplayValue(String[] deciSeconds) {
		thirdPicker.setDisplayedValues(deciSeconds);
	}

	/**
	 * Getters return the picker's integer value, not the shown string. With displayed values set,
	 * the visible text is displayed[value - min].
	 */
	public int getThirdPickerCurrentValue() {
		return thirdPicker.getValue();
	}

	public int getSecondPickerCurrentValue() {
		return secondPicker.getValue();
	}

	public int getFirstPickerCurrentValue() {
		return firstPicker.getValue();
	}

	public void setThirdPickerCurrentValue(int value) {
		thirdPicker.setValue(value);
	}

	public void setSecondPickerCurrentValue(int value) {
		secondPicker.setValue(value);
	}

	public void setFirstPickerCurrentValue(int value) {
		firstPicker.setValue(value);
	}

	/**
	 * The three adapters read the field at callback time, so a later call swaps the target for all
	 * pickers. A null listener makes the next value change throw a NullPointerException. show()
	 * detaches the adapters, so call this after show().
	 */
	public void setOnPickerValueChangedListener(OnPickerValueChangedListener onPickerValueChangedListener) {
		this.onPickerValueChangedListener = onPickerValueChangedListener;
		firstPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				BriberixPicker.this.onPickerValueChangedListener.onPickerValueChanged(FIRST_PICKER, oldVal, newVal);
			}
		});

		secondPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				BriberixPicker.this.onPickerValueChangedListener.onPickerValueChanged(SECOND_PICKER, oldVal, newVal);
			}
		});

		thirdPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				BriberixPicker.this.onPickerValueChangedListener.onPickerValueChanged(THIRD_PICKER, oldVal, newVal);
			}
		});

	}

	public void setOnDoneButtonClickedListener(OnClickListener onClickListener) {
		pickerDone.setOnClickListener(onClickListener);
	}

	/**
	 * Clears the listeners and displayed values on all pickers each time the panel appears, before
	 * it is made visible. Ranges and current values are left as they were.
	 */
	public void show() {
		firstPicker.setOnValueChangedListener(null);
		secondPicker.setOnValueChangedListener(null);
		thirdPicker.setOnValueChangedListener(null);
		firstPicker.setDisplayedValues(null);
		secondPicker.setDisplayedValues(null);
		thirdPicker.setDisplayedValues(null);
		setVisibility(VISIBLE);
		// The panel is made VISIBLE before the slide-in starts, so the animation runs on a visible
		// view.
		startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.anim_bottom_in));
	}

	public void hide() {
		// Visibility becomes GONE before the slide-out starts, so isShowed() reports false at
		// once, even while the animation plays.
		setVisibility(GONE);
		startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.anim_bottom_out));
	}

	public boolean isShowed() {
		return getVisibility() == VISIBLE;
	}

	// Replaces the private selection divider drawable of NumberPicker through reflection
	private void setDividerColor(NumberPicker picker) {
		// Searches the fields declared on NumberPicker.class for the divider by name and assigns a
		// drawable built from the clicked_color resource. Only the first match is set, then the
		// loop stops. If no field has that name, the picker keeps its default divider.
		Field[] pickerFields = NumberPicker.class.getDeclaredFields();
		for (Field pf : pickerFields) {
			if (pf.getName().equals("mSelectionDivider")) {
				pf.setAccessible(true);
				try {

					pf.set(picker, getResources().getDrawable(R.color.clicked_color));

				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	}

}
