/*
 * Lets a user enter an activation code and submit it to the server for the stored uid. A text
 * watcher enables the activate button, shows the clear button and hides the hint as the field
 * gains text, and reverses this when it empties. Submission can start from the button or from the
 * keyboard's Done or Go action. submitActivation checks the uid, the code and the requesting flag,
 * then calls ApiClient.activate. The callback drives the progress bar and error state, and on
 * success saves the new account fields to UserPrefs and either closes the activity or offers a
 * login dialog.
 */
package com.calbera.pocketfitness.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.calbera.pocketfitness.R;
import com.calbera.pocketfitness.http.ApiClient;
import com.calbera.pocketfitness.http.ResultCallback;
import com.calbera.pocketfitness.model.ActivationResult;
import com.calbera.pocketfitness.utils.AppRouter;
import com.calbera.pocketfitness.utils.UserPrefs;

public class ActivitionCodeFragment extends FitBaseFragment {

    private static final String TAG = "TAG_ACTIVITION";

    private InputMethodManager inputMethodManager;

    private EditText codeInput;
    private View inputLayout;
    private View clearButton;
    private View hintView;
    private View activateButton;
    private View errorMessage;
    private View progressBar;
    /**
     * Set by showProgress and cleared by hideProgress, so a second submit while a request is
     * running is ignored.
     */
    private boolean requesting;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        View view = inflater.inflate(R.layout.fragment_activition_code, container, false);

        inputLayout = view.findViewById(R.id.activition_input_layout);
        codeInput = (EditText) view.findViewById(R.id.activition_edit_text);
        errorMessage = view.findViewById(R.id.err_msg);
        activateButton = view.findViewById(R.id.activition_btn);
        clearButton = view.findViewById(R.id.btn_clear);
        progressBar = view.findViewById(R.id.progress_bar);
        hintView = view.findViewById(R.id.hint);

        clearButton.setOnClickListener(clickListener);
        // The button starts disabled and with no click listener; the text watcher attaches the
        // listener once text appears.
        activateButton.setEnabled(false);

        codeInput.setOnEditorActionListener(editorActionListener);
        codeInput.setOnFocusChangeListener(focusListener);
        codeInput.addTextChangedListener(textWatcher);

        // Runs once while the view is built. The field is still empty, so it stops at the
        // empty-code check, though a missing uid shows the login toast first.
        submitActivation();

        return view;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // One listener serves both the activate and clear buttons, dispatched by view id.
            switch (view.getId()) {
                case R.id.activition_btn:
                    hideKeyboard(codeInput);
                    submitActivation();
                    break;
                case R.id.btn_clear:
                    clearInput();
                    break;
            }
        }
    };

    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
            // Done and Go both submit; other actions return false so the default handling applies.
            if (i == EditorInfo.IME_ACTION_DONE || i == EditorInfo.IME_ACTION_GO) {
                hideKeyboard(codeInput);
                submitActivation();
                return true;
            }
            return false;
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Whitespace-only text counts as empty, matching the trimmed code that
            // submitActivation sends.
            if (!TextUtils.isEmpty(editable.toString().trim())) {
                activateButton.setEnabled(true);
                activateButton.setOnClickListener(clickListener);
                clearButton.setVisibility(View.VISIBLE);
                hintView.setVisibility(View.GONE);
            } else {
                activateButton.setEnabled(false);
                clearButton.setVisibility(View.INVISIBLE);
                hintView.setVisibility(View.VISIBLE);
            }
            // Any edit hides a previous error.
            showError(false);
        }
    };

    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (hasFocus) {
                // Moves the cursor to the end so typing continues after the existing text.
                codeInput.setSelection(codeInput.getText().length());
            }
        }
    };

    private void submitActivation() {
        String uid = UserPrefs.getUid(getActivity());
        String code = codeInput.getText().toString().trim();
        // The uid check comes first, so without a login the toast shows even when no code has been
        // entered.
        if (TextUtils.isEmpty(uid)) {
            Toast.makeText(getActivity(),"Please login",Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(code)) {
            return;
        }
        // Ignores a submit while the previous request is still in flight.
        if (requesting) {
            return;
        }
        Log.d(TAG, "start activate");
        ApiClient.getInstance().activate(uid, code, new ResultCallback<ActivationResult>() {

            @Override
            public void onStart() {
                super.onStart();
                showProgress();
            }

            @Override
            public void onSuccess(ActivationResult result) {
                // A response with success false shows the error styling and leaves the page open
                // for another try.
                showError(!result.success);
                hideProgress();
                Log.d(TAG, "activate result = " + result.success);
                if (result.success) {
                    // Marks the user as formal and stores the VIP expiry, uid and token returned
                    // by the server, replacing any previous values.
                    UserPrefs.setFormal(getActivity(), 1);
                    UserPrefs.setVipOverTime(getActivity(), result.overtime);
                    UserPrefs.setUid(getActivity(), result.userId);
                    UserPrefs.setToken(getActivity(),result.token);
                    Toast.makeText(getActivity(),"Success",Toast.LENGTH_SHORT).show();
                    // If UserPrefs still reports no login, a dialog offers two choices: going to
                    // login, which also closes this activity, or closing to work out. Otherwise
                    // the activity just closes.
                    if (!UserPrefs.isLoggedIn(getActivity())) {
                        PayResultTipsFragment.newInstance()
                                .setLoginListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        AppRouter.navigateToLogin(getActivity(), "ActivationActivity");
                                        getActivity().finish();
                                    }
                                })
                                .setGoWorkoutListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        getActivity().finish();
                                    }
                                })
                                .show(getFragmentManager(),"ActivationActivity");
                    } else {
                        getActivity().finish();
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                //显示activate失败
                hideProgress();
                // hideProgress runs first and does its own attach check; the toast is skipped when
                // the fragment is gone.
                if (!isAdded()) {
                    return;
                }
                Toast.makeText(getActivity(),"Failed",Toast.LENGTH_SHORT).show();
                Log.d(TAG, "activate failed");
            }
        });
    }

    private void showProgress() {
        // Each view helper returns early when the fragment is detached, since request callbacks
        // can arrive after it has been removed.
        if (!isAdded()) {
            return;
        }
        requesting = true;
        progressBar.setVisibility(View.VISIBLE);
        clearButton.setVisibility(View.GONE);
    }

    private void hideProgress() {
        if (!isAdded()) {
            return;
        }
        requesting = false;
        progressBar.setVisibility(View.GONE);
        clearButton.setVisibility(View.VISIBLE);
    }

    private void showError(boolean show) {
        if (!isAdded()) {
            return;
        }
        // INVISIBLE rather than GONE keeps the message's space, so the layout does not shift when
        // the error toggles.
        errorMessage.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        inputLayout.setBackgroundResource(show ? R.drawable.activition_input_bg_err : R.drawable.activition_input_bg_normal);
    }

    private void clearInput() {
        // Clearing the text fires the text watcher, which disables the button and shows the hint.
        codeInput.getText().clear();
        clearButton.setVisibility(View.INVISIBLE);
    }

    private void hideKeyboard(View v) {
        if (inputMethodManager != null) {
            // Uses the view's window token; without an input service this does nothing.
            inputMethodManager.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
        }
    }

    @Override
    public String getPageName() {
        return "ActivitionFragment";
    }
}
