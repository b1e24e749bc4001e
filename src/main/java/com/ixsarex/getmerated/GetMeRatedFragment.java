/*
 * Base fragment whose onCreate has the application's Dagger component inject an AdvertiseManager
 * and a ButterApiService, and which offers helpers for alert and progress dialogs. The injected
 * fields are null until super.onCreate has run, so subclasses must call it before using them.
 */
package com.ixsarex.getmerated;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

import com.ixsarex.getmerated.api.ButterApiService;
import com.ixsarex.getmerated.utils.AdvertiseManager;

import javax.inject.Inject;

public class GetMeRatedFragment extends Fragment {
    /** Other String constants */
    private static final String TITLE = "title";
    private static final String MESSAGE = "message";
    private static final String DIALOG = "dialog";

    @Inject
    protected AdvertiseManager advertiseManager;

    @Inject
    protected ButterApiService apiService;

    /**
     * A public static nested class so the framework can recreate it. Title and message travel in
     * the arguments Bundle and are read back in onCreateDialog, so they survive that recreation;
     * the single OK button only dismisses.
     */
    public static class AlertDiaglogBuilder extends DialogFragment {
        public static AlertDiaglogBuilder newInstance(String title, String message) {
            AlertDiaglogBuilder frag = new AlertDiaglogBuilder();
            Bundle args = new Bundle();
            args.putString(TITLE, title);
            args.putString(MESSAGE, message);
            frag.setArguments(args);
            return frag;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            String title = getArguments().getString(TITLE);
            String message = getArguments().getString(MESSAGE);

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(message);
            builder.setTitle(title);
            builder.setPositiveButton(R.string.alert_dialog_ok, (dialog, id) -> dialog.dismiss());

            return builder.create();
        }
    }

    protected void createAlertDialog(String title, String message) {
        AlertDiaglogBuilder alertDialog = AlertDiaglogBuilder.newInstance(title, message);
        // Shown through getFragmentManager() under the tag "dialog", so the fragment must be
        // attached.
        alertDialog.show(getFragmentManager(), DIALOG);
    }

    protected void createAlertDialog(int resTitle, int resMessage) {
        AlertDiaglogBuilder alertDialog = AlertDiaglogBuilder.newInstance(getString(resTitle), getString(resMessage));
        alertDialog.show(getFragmentManager(), DIALOG);
    }

    protected ProgressDialog showProgressDialog(String message) {
        // Indeterminate, with an empty title; the caller keeps the returned dialog and must
        // dismiss it.
        return ProgressDialog.show(getActivity(), "", message, true);
    }

    protected ProgressDialog showProgressDialog(int resMessage) {
        return ProgressDialog.show(getActivity(), "", getString(resMessage), true);
    }

    protected ProgressDialog showProgressDialog() {
        return ProgressDialog.show(getActivity(), "", "", true);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs right after super.onCreate, so the injected fields are ready before any later
        // lifecycle callback.
        GMRApplication.getComponent().inject(this);
    }
}
