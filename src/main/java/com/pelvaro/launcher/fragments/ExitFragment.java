/*
 * Asks for a passcode before leaving the launcher and checks it with PasswordManager. The button
 * listeners are replaced in onShow, so a wrong entry keeps the dialog open. The TextWatcher hides
 * the error line as soon as the field changes. On a match, the host activity is cast to
 * SettingsActivity to run the exit steps, so the dialog must be shown from that activity.
 */
package com.pelvaro.launcher.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.pelvaro.launcher.R;
import com.pelvaro.launcher.logger.Logger;
import com.pelvaro.launcher.processors.PasswordManager;
import com.pelvaro.launcher.settings.SettingsActivity;

public class ExitFragment extends DialogFragment implements TextWatcher {
    private static final Logger logger = Logger.getLogger(ExitFragment.class.getName());

    public static ExitFragment newInstance() {
        logger.i("newInstance()");
        return new ExitFragment();
    }


    @Override
    public void afterTextChanged(final Editable s) {
        // Runs on every change to the field, including the programmatic clear after a wrong entry.
        // It also removes the tint from the field's underline.
        getDialog().findViewById(R.id.exit_text_error).setVisibility(View.INVISIBLE);
        //Remove the colored underline for edit text widget
        getDialog().findViewById(R.id.exit_edit_passcode).getBackground().clearColorFilter();
    }

    @Override
    public void beforeTextChanged(final CharSequence s, final int start, final int count,
                                  final int after) {
        // not required.
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        logger.i("onCreate()");
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        logger.i("onCreateDialog()");
        // The view is inflated with a null root because the AlertDialog supplies its own parent
        // once setView is called.
        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_exit_dialog, null);
        ((EditText) view.findViewById(R.id.exit_edit_passcode)).addTextChangedListener(this);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), R.style.ExitDialog);
        alertDialogBuilder.setView(view);
        // Null listeners still create both buttons. The real handlers are attached in onShow,
        // because at that point the buttons exist and a plain click listener does not dismiss the
        // dialog automatically.
        alertDialogBuilder.setPositiveButton(R.string.dialog_button_ok, null);
        alertDialogBuilder.setNegativeButton(R.string.dialog_button_cancel, null);
        AlertDialog dlg = alertDialogBuilder.create();
        dlg.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button b = dlg.getButton(DialogInterface.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onOKButtonClicked();

                    }
                });

                b = dlg.getButton(DialogInterface.BUTTON_NEGATIVE);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onCancelButtonClicked();
                    }
                });

            }
        });

        // Taps outside the dialog do nothing. The dialog's cancelable flag is not changed here, so
        // the back key can still cancel it.
        dlg.setCanceledOnTouchOutside(false);
        dlg.setTitle(R.string.exit_launcher_title);
        return dlg;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private void onCancelButtonClicked() {
        logger.i("onCancelButtonClicked");
        dismiss();
    }

    private void onOKButtonClicked() {
        logger.i("ok button clicked");
        String enteredString;

        EditText passcodeEditText = getDialog().findViewById(R.id.exit_edit_passcode);
        CharSequence editText = passcodeEditText.getText();

        // A null text becomes an empty string. Surrounding spaces are trimmed, so " 1234 " is
        // validated as "1234".
        if (null != editText) {
            enteredString = editText.toString().trim();
        } else {
            enteredString = "";
        }

        // On a match, home is disabled, the dialog is dismissed, and notification, lock-task and
        // default-launcher requests go to the SettingsActivity before the activity finishes.
        if (new PasswordManager().validatePassword(enteredString)) {
            logger.i("user entered password is correct");
            ((SettingsActivity) getActivity()).disableHome();
            dismiss();
            ((SettingsActivity) getActivity()).requestToDisableNotification();
            getActivity().finish();
            ((SettingsActivity) getActivity()).setLockTaskMode(false);
            ((SettingsActivity) getActivity()).requestShToChangeDefaultLauncher();
            getActivity().finish();
        } else {
            logger.i("user entered password is wrong");
            //reset the field and display the error header
            ((EditText) getDialog().findViewById(R.id.exit_edit_passcode)).setText("");
            // The error is made visible only after the field is cleared. Clearing fires
            // afterTextChanged, which hides the error, so doing these two steps the other way
            // round would leave it hidden.
            getDialog().findViewById(R.id.exit_text_error).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
        // not required.
    }

}
