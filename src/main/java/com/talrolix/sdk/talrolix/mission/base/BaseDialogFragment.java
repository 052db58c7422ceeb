/*
 * Dialog fragment base that applies a shared dialog style at creation, keeps taps outside the
 * dialog from cancelling it once resumed, and can remove itself through a fragment transaction.
 */
package com.talrolix.sdk.talrolix.mission.base;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.talrolix.sdk.R;

public class BaseDialogFragment extends DialogFragment {

    /**
     * Removes this fragment in a transaction added to the back stack, so pressing back restores
     * it; commit schedules the change rather than running it at once.
     */
    public void closeFragment() {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.remove(this);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.fragmentDialog);
    }

    @Override
    public void onResume() {
        super.onResume();
        getDialog().setCanceledOnTouchOutside(false);
    }
}
