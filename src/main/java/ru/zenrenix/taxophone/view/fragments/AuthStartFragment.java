/*
 * Collects a name and a masked phone number for sign-in and forwards every edit to an
 * AuthStartListener. onViewCreated binds both fields and prefills them from AuthManager: the value
 * from getPassword goes into the name field, and the stored phone goes into the phone field, or
 * the mask prefix when no phone is stored. A decoro MaskFormatWatcher then formats phone input and
 * reports the extracted value. When that value becomes empty, the mask prefix is written back.
 * Prefilling already calls the listener, so setListener must run before the view is created.
 */
package ru.zenrenix.taxophone.view.fragments;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import ru.tinkoff.decoro.FormattedTextChangeListener;
import ru.tinkoff.decoro.MaskImpl;
import ru.tinkoff.decoro.parser.UnderscoreDigitSlotsParser;
import ru.tinkoff.decoro.slots.PredefinedSlots;
import ru.tinkoff.decoro.slots.Slot;
import ru.tinkoff.decoro.watchers.FormatWatcher;
import ru.tinkoff.decoro.watchers.MaskFormatWatcher;

import ru.zenrenix.taxophone.R;
import ru.zenrenix.taxophone.provider.auth.AuthManager;
import ru.zenrenix.taxophone.view.fragments.base.BaseFragment;

public class AuthStartFragment extends BaseFragment {
    private EditText nameEdit;
    private EditText phoneEdit;

    private AuthStartListener listener;

    /**
     * A null mask leaves the field unchanged. Otherwise the greedy regex drops everything from the
     * first '(' to the end and puts one '(' back. For the mask "+7 (###) ###-##-##" the field
     * shows "+7 (" with the cursor after it.
     */
    private void setPhoneText(String mask) {
        if (mask != null) {
            // keep only the part of the mask before the opening bracket
            mask = mask.replaceAll("\\(.*", "\\(");
            phoneEdit.setText(mask);
            phoneEdit.setSelection(mask.length());
            phoneEdit.setHintTextColor(ContextCompat.getColor(
                    getContext(), R.color.black));
        }
    }

    private void setupViews() {
        setupName();
        setupPhone();
    }

    /**
     * The mask is turned into slots; for "+7 (###)", the '#' characters become '_' and are parsed
     * as digit slots. createTerminated builds a mask that accepts no input past its last slot.
     */
    private void setPhoneMask(final String mask) {
        // Each '#' in the mask becomes '_' before it is parsed. A null mask uses
        // PredefinedSlots.RUS_PHONE_NUMBER instead.
        final Slot[] slots = mask == null ? PredefinedSlots.RUS_PHONE_NUMBER :
                new UnderscoreDigitSlotsParser().parseSlots(mask.replace("#", "_"));
        final FormatWatcher phoneWatcher = new MaskFormatWatcher(MaskImpl.createTerminated(slots));
        phoneWatcher.installOn(phoneEdit);
        phoneWatcher.setCallback(new FormattedTextChangeListener() {
            @Override
            public void onTextFormatted(FormatWatcher formatWatcher, String extractedValue) {
                // Once the user erases all input, the extracted value is empty, and the mask
                // prefix such as "+7 (" is restored so the field is not left blank.
                if (TextUtils.isEmpty(extractedValue)) {
                    setPhoneText(mask);
                }

                // This runs on every formatting pass, including ones where the extracted value is
                // empty.
                listener.onPhoneChanged(extractedValue);
            }

            @Override
            public boolean beforeFormatting(String oldValue, String newValue) {
                return false;
            }
        });
    }

    private void setupName() {
        setNameHint();

        // The prefill is reported to the listener directly, because the text watcher is attached
        // only afterwards and so does not see this setText.
        String name = AuthManager.getInstance().getPassword();
        if (!TextUtils.isEmpty(name)) {
            nameEdit.setText(name);
            listener.onNameChanged(name);
        }

        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                listener.onNameChanged(s.toString().trim());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void setupPhone() {
        String phone = AuthManager.getInstance().getPhone();
        final String mask = AuthManager.getInstance().getPhoneMask();

        // A stored phone is shown with the cursor at its end and reported at once. Without a
        // stored phone, only the mask prefix is shown and nothing is reported.
        if (!TextUtils.isEmpty(phone)) {
            phoneEdit.setText(phone);
            phoneEdit.setSelection(phone.length());
            listener.onPhoneChanged(phone);
        } else {
            setPhoneText(mask);
        }

        // The mask watcher is installed after the initial text is set.
        setPhoneMask(mask);

        phoneEdit.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                listener.onEditorDone();
                return true;
            }

            return false;
        });
    }

    public void setNameHint() {
        if (nameEdit != null) {
            nameEdit.setHint(R.string.fragment_auth_start_edit_name_hint);
        }
    }

    public void setListener(AuthStartListener listener) {
        this.listener = listener;
    }

    /**
     * Both fields are assigned only in onViewCreated, so the view must exist before this is
     * called.
     */
    public void setFieldsEnabled(boolean en) {
        nameEdit.setEnabled(en);
        phoneEdit.setEnabled(en);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_auth_start, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        nameEdit = view.findViewById(R.id.auth_start_edit_name);
        phoneEdit = view.findViewById(R.id.auth_start_edit_phone);

        setupViews();
    }

    public interface AuthStartListener {
        void onNameChanged(String name);
        void onPhoneChanged(String phone);
        void onEditorDone();
    }
}
