/*
 * Collects a confirmation code in a single text field and passes it to an AuthEndListener.
 * onViewCreated binds the code field and description text, sets their texts, and attaches a text
 * watcher and an editor-action handler. Each edit sends the trimmed code to the listener, and the
 * keyboard Done action calls onCodeEditorDone. onResume focuses the field and shows the keyboard,
 * and onPause hides it. setListener has to run before the user types, since both callbacks call
 * the listener without a null check.
 */
package ru.zenrenix.taxophone.view.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import ru.zenrenix.taxophone.R;
import ru.zenrenix.taxophone.view.fragments.base.BaseFragment;

public class AuthEndFragment extends BaseFragment {
    private EditText codeEdit;
    private TextView descriptionText;

    private AuthEndListener listener;

    private void setupViews() {
        setupTexts();
        setupListeners();
    }

    private void setupTexts() {
        setTitleText();
    }

    private void setupListeners() {
        watchCodeInput();
        setCodeHint();

        // Returning true for IME_ACTION_DONE consumes the event. Every other action returns false
        // and keeps the default keyboard handling.
        codeEdit.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                listener.onCodeEditorDone();
                return true;
            }

            return false;
        });
    }

    private void watchCodeInput() {
        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // trim only strips leading and trailing whitespace, so " 1234 " is reported as
                // "1234", while inner spaces stay.
                listener.onCodeChanged(s.toString().trim());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public void setCodeHint() {
        if (codeEdit != null) {
            codeEdit.setHint(R.string.fragment_auth_end_code_hint);
        }
    }

    public void setListener(AuthEndListener listener) {
        this.listener = listener;
    }

    /**
     * codeEdit is assigned only in onViewCreated, so this works only once the view exists.
     */
    public void setCodeEnabled(boolean en) {
        codeEdit.setEnabled(en);
    }

    public void setTitleText() {
        if (descriptionText != null) {
            descriptionText.setText(R.string.fragment_auth_end_text);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_auth_end, container, false);
    }

    @Override
    public void onPause() {
        hideKeyboard(codeEdit);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The field is focused before the keyboard is shown, so typed input goes straight into the
        // code field.
        codeEdit.requestFocus();
        showKeyboard(codeEdit);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        codeEdit = view.findViewById(R.id.auth_end_edit_code);
        descriptionText = view.findViewById(R.id.auth_end_text);

        setupViews();
    }

    public interface AuthEndListener {
        void onCodeChanged(String code);
        void onCodeEditorDone();
    }
}
