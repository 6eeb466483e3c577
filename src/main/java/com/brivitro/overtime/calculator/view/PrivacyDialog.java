/*
 * Gates first use on consent and remembers agreement in a private SharedPreferences file, so the
 * dialog appears until the user agrees once. showPrivacy reads the flag and shows the dialog.
 * onCreate makes the two bracketed titles in the message open PrivacyActivity and wires the
 * buttons. Agree stores the flag and calls onPositiveClick; disagree only calls onNegtiveClick.
 * Because declining stores nothing, the dialog comes back on the next showPrivacy call.
 */
package com.brivitro.overtime.calculator.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.brivitro.overtime.calculator.R;
import com.brivitro.overtime.calculator.activity.PrivacyActivity;

/**
 * First-run consent to the privacy policy and user agreement. Back and outside touches do not
 * close it, so the user must pick one of its two buttons.
 */
public class PrivacyDialog extends Dialog {
    /**
     * Preference file and key of the agreed flag; renaming either forgets every earlier agreement.
     */
    private static final String PREFS = "privacy";
    private static final String KEY_AGREED = "agreed";

    private final OnClickBottomListener listener;

    /**
     * Private, so a dialog only comes from showPrivacy and the agreed check always runs first.
     */
    private PrivacyDialog(Context context, OnClickBottomListener listener) {
        super(context, R.style.CustomDialog);
        this.listener = listener;
    }

    /**
     * Shows the dialog unless the user has agreed once on this device. Returns whether it was
     * shown; when it was, the listener decides what follows.
     */
    public static boolean showPrivacy(Activity activity, OnClickBottomListener listener) {
        // A missing key reads as false, so on a fresh install the dialog is shown.
        if (prefs(activity).getBoolean(KEY_AGREED, false)) {
            return false;
        }
        new PrivacyDialog(activity, listener).show();
        return true;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_privacy);
        // Together these keep the dialog up until a button is pressed; otherwise back or an
        // outside touch would close it with neither listener method called.
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        String text = getContext().getString(R.string.privacy_dialog_message);
        SpannableString message = new SpannableString(text);
        link(message, text, "《隐私政策》", 0);
        link(message, text, "《用户协议》", 1);
        TextView messageView = findViewById(R.id.privacyMessage);
        messageView.setText(message);
        // LinkMovementMethod routes taps to the ClickableSpans; without it the titles would not
        // respond.
        messageView.setMovementMethod(LinkMovementMethod.getInstance());

        findViewById(R.id.privacyAgree).setOnClickListener(v -> {
            // apply writes to disk in the background, but the in-memory flag is set at once, so a
            // showPrivacy call right after returns false.
            prefs(getContext()).edit().putBoolean(KEY_AGREED, true).apply();
            dismiss();
            listener.onPositiveClick();
        });
        findViewById(R.id.privacyDisagree).setOnClickListener(v -> {
            dismiss();
            listener.onNegtiveClick();
        });
    }

    /** Makes the title a link to PrivacyActivity with the given type. */
    private void link(SpannableString message, String text, String title, int type) {
        // The resource text must contain the title exactly: indexOf returns -1 otherwise, and
        // setSpan then throws.
        int start = text.indexOf(title);
        message.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Type 0 comes from the privacy-policy title and 1 from the user-agreement title,
                // as passed above.
                PrivacyActivity.Companion.start(getContext(), type);
            }
        }, start, start + title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public interface OnClickBottomListener {
        void onPositiveClick();

        void onNegtiveClick();
    }
}
