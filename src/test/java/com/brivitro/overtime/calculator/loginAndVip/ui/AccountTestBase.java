/*
 * Starts a BackendServer on a free port before each test, publishes its base URL in the
 * backend.url system property and logs out. After each test it stops the server and clears the
 * property. Subclasses seed accounts through post, drive the account screens against the server,
 * and wait for the screens' asynchronous replies with await. They then read dialogs through
 * dialogText, assertNoDialogShows and findByText.
 */
package com.brivitro.overtime.calculator.loginAndVip.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.brivitro.overtime.calculator.util.PasswordEncoder;
import com.brivitro.overtime.calculator.util.UserManager;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

/** The backend stand-in and the helpers the account screens' tests share. */
public abstract class AccountTestBase {
    protected BackendServer server;

    @Before
    public void startBackend() throws IOException {
        // Port 0 lets the server take any free port, so runs never depend on a fixed one being
        // open.
        server = BackendServer.start(0);
        System.setProperty("backend.url", server.getBaseUrl());
        // Logging out gives each test a logged-out start, whatever an earlier test saved.
        UserManager.getInstance().logout();
    }

    @After
    public void stopBackend() {
        server.stop();
        // The property is cleared so no later test is pointed at a server that has stopped.
        System.clearProperty("backend.url");
    }

    /** Posts a form straight to the backend and answers its JSON. */
    protected String post(String path, String... keysAndValues) throws IOException {
        FormBody.Builder form = new FormBody.Builder();
        // Arguments are taken as key, value pairs. An odd count throws
        // ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            form.add(keysAndValues[i], keysAndValues[i + 1]);
        }
        Request request = new Request.Builder().url(server.getBaseUrl() + path).post(form.build()).build();
        // The call runs synchronously on the test thread, and try-with-resources closes the
        // response after its body is read.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return response.body().string();
        }
    }

    protected void registerOnBackend(String username, String password) throws IOException {
        // The password is encoded with PasswordEncoder before it is sent, and loginType is always
        // "1".
        post("api/doRegister", "username", username, "pwd", PasswordEncoder.encode(password), "loginType", "1");
    }

    /** Runs the main looper until done holds; the backend answers on io threads first. */
    protected static void await(BooleanSupplier done) throws InterruptedException {
        // Runs at most 100 rounds of 50 ms, about five seconds. Sleeping gives the io threads time
        // to answer, and idling runs whatever they posted; the final assertion fails if done never
        // held.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** All texts the latest dialog (tip, loading or confirmation) shows. */
    protected static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Gives an empty string when no dialog has been shown.
        return dialog == null ? "" : texts(dialog.getWindow().getDecorView(), new StringBuilder()).toString();
    }

    /** No dialog shown so far still shows the text, as a loading dialog left up would. */
    protected static void assertNoDialogShows(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Dialogs already dismissed are ignored; only one still showing the text fails.
            assertFalse(dialog.isShowing() && findByText(dialog.getWindow().getDecorView(), text) != null);
        }
    }

    private static StringBuilder texts(View view, StringBuilder into) {
        if (view instanceof TextView) {
            // Each TextView's text is followed by a newline, in depth-first order, so a substring
            // check can match a single text.
            into.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), into);
            }
        }
        return into;
    }

    protected static View findByText(View view, String text) {
        // contentEquals compares characters only, so styled text matches its plain string. The
        // first match in depth-first order is returned, or null if none.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findByText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
