/*
 * Base fragment for popup panels that reports user actions to its host through
 * FragmentEventListener. The listener is read again from the host activity on every onResume, so
 * the activity must implement the interface or the cast throws.
 */
package com.briberix.activity.PopupActivity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

@SuppressWarnings("EmptyMethod")
public class PanelFragment extends Fragment {
    protected FragmentEventListener fragmentPickerListener;

    public void setFragmentEventListener(FragmentEventListener listener) {
        this.fragmentPickerListener = listener;
    }

    @Override
    public void onResume() {
        super.onResume();
        this.setFragmentEventListener((FragmentEventListener) getActivity());
    }

    public interface FragmentEventListener {
        public void userBeginSelection(Fragment fragment);

        public void userFinishSelection(Fragment fragment);

        public void userFinishAllOperation(Fragment fragment, Bundle bundle);

        public void handleErrorString(int stringId);
    }
}
