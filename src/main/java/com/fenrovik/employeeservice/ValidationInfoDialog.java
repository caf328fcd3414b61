/*
 * A DialogFragment that inflates dialog_show_message_new in the ValidationDialog style, shows the
 * message argument if any arguments were set, and wires up the close control. showSaveReply shows
 * it for ordinary save replies without setting a callback, so there its close button only
 * dismisses.
 */
package com.fenrovik.employeeservice;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

/**
 * Shows "display_message" with one button, which calls the callback and then dismisses.
 * Java, so that callers may override onActionClick with a String or a String? parameter.
 */
public class ValidationInfoDialog extends DialogFragment {

    public interface Callback {
        void onActionClick(String name);
    }

    /**
     * Public, so it can be assigned directly as well as through setCallback; it may stay null,
     * which the click handler allows for.
     */
    public Callback callback;

    public static ValidationInfoDialog newInstance() {
        return new ValidationInfoDialog();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style has to be chosen before the dialog is created, hence onCreate rather than
        // onCreateView.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_ValidationDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_show_message_new, container, false);
        Bundle args = getArguments();
        // Without arguments the message view keeps the layout's own text; a missing key sets null,
        // which shows as empty.
        if (args != null) {
            ((TextView) rootView.findViewById(R.id.validation_dialog_message)).setText(args.getString("display_message"));
        }
        rootView.findViewById(R.id.dialog_validation_close).setOnClickListener(v -> {
            if (callback != null) {
                // "ok" is the only name ever sent, and it goes out before dismiss, while the
                // fragment is still attached.
                callback.onActionClick("ok");
            }
            dismiss();
        });
        return rootView;
    }
}
