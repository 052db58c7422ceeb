/*
 * Base fragment that caches its host activity once its view lifecycle starts, and gives subclasses
 * shared helpers for short toasts and one progress dialog at a time. The toast and dialog helpers
 * build on the cached activity, so they are meant to be called after onCreateView or onViewCreated
 * has run.
 */
package com.talrolix.sdk.chatui.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {

    public Activity mActivity;

    public ProgressDialog progressDialog;

    public BaseFragment() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = getActivity();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Set again here so a subclass that overrides onCreateView without calling super still
        // gets the activity, provided it calls super.onViewCreated.
        mActivity = getActivity();
    }

    public void toastShow(int resId){
        Toast.makeText(mActivity , resId , Toast.LENGTH_SHORT).show();;
    }

    public void toastShow(String msg){
        Toast.makeText(mActivity , msg , Toast.LENGTH_SHORT).show();;
    }

    /**
     * Each call dismisses a dialog shown earlier, then replaces the stored dialog.
     */
    public ProgressDialog showProgressDialog() {
        // Dismissing first keeps at most one dialog from this fragment on screen; the previous
        // reference is then overwritten.
        dismissProgressDialog();
        progressDialog = new ProgressDialog(mActivity);
        progressDialog.setMessage("加载中");
        progressDialog.show();
        return progressDialog;
    }

    public ProgressDialog showProgressDialog(CharSequence message) {
        dismissProgressDialog();
        progressDialog = new ProgressDialog(mActivity);
        progressDialog.setMessage(message);
        progressDialog.show();
        return progressDialog;
    }

    public void dismissProgressDialog() {
        // The null check covers calls made before any dialog was shown, and isShowing skips
        // dialogs already closed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
