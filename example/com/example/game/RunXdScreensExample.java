/*
 * Plays XDGameActivity's login through the SDK's own screens under Robolectric. It limits the
 * login entries, registers an account with a phone code, opens the user centre and logs out, then
 * logs back in and passes a second code step. SDK screens are XDView dialogs, so find searches
 * Robolectric's shown dialogs from newest to oldest and resolves ids with Res.id. follow opens the
 * activities the SDK starts. Codes come from readSms, which polls the server's SMS inbox over
 * HTTP, and steps wait on the game's log line count. setLoginEntries is set to null again once the
 * second login's callback is awaited.
 */
package com.example.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.xd.sdk.ui.Res;
import com.xd.sdklib.helper.XDView;
import com.xd.xdsdk.XDCore;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.server.StandInServer;

/**
 * Runs the com.xd example game's login through the SDK's screens, as a player taps them: the
 * chooser, register with an SMS code, the user centre's logout, and a login with the second factor.
 */
@RunWith(RobolectricTestRunner.class)
public class RunXdScreensExample {

    /**
     * Polls up to 200 times, 50 ms apart, until the log has the given number of lines.
     */
    private static void await(XDGameActivity game, int lines) throws InterruptedException {
        for (int i = 0; i < 200 && game.log.getLineCount() < lines; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }

    /**
     * Runs the looper first so a start posted by the tap is recorded, then builds whatever
     * activity class the intent names; it throws if nothing was started.
     */
    private static Activity follow(Activity game) throws Exception {
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(game).getNextStartedActivity();
        System.out.println("[sdk] screen started: " + intent.getComponent().getClassName());
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The view of this id on the SDK screen on show, or null. */
    private static View find(String id) {
        // Only the newest showing XDView dialog is searched; an id that exists only on an older
        // dialog gives null.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof XDView && shown.get(i).isShowing()) {
                return shown.get(i).findViewById(Res.id(id));
            }
        }
        return null;
    }

    private static boolean has(String id) {
        return find(id) != null;
    }

    private static View view(String id) {
        // Fails with a message naming the id instead of a later NullPointerException.
        if (!has(id)) {
            throw new IllegalStateException("no " + id + " on show");
        }
        return find(id);
    }

    private static void type(String id, String text) {
        System.out.println("[player] types " + text + " into " + id);
        ((TextView) view(id)).setText(text);
    }

    private static void tap(View view) {
        // Text views are named by their text, other views by their tag, which prints null if
        // unset.
        System.out.println("[player] taps " + (view instanceof TextView ? "\"" + ((TextView) view).getText() + "\"" : view.getTag()));
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The player waits out the minute before a code may be sent, then asks for one and reads it. */
    private static String sendCode(String phone) throws Exception {
        // Moves the looper's clock three minutes on so any waiting period on the code button has
        // passed before it is tapped.
        ShadowLooper.idleMainLooper(3, TimeUnit.MINUTES);
        tap(view("action"));
        return readSms(phone);
    }

    /** The code the stand-in server last sent to this phone ("area code-mobile"), as the player reads it. */
    static String readSms(String phone) throws Exception {
        // Up to 200 tries: each runs the looper so the send request can go out, then fetches the
        // inbox. URL.openStream throws FileNotFoundException on an HTTP 404, which is read as no
        // code yet, and the loop sleeps 50 ms before the next try.
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // The server address comes from the xdsdk.server system property, and the phone goes
            // into the query as given.
            try (InputStream in = new URL(System.getProperty("xdsdk.server") + "/sms/inbox?mobile=" + phone).openStream()) {
                // Copies the body byte by byte, then decodes it as UTF-8 and reads its code field.
                for (int b; (b = in.read()) >= 0; ) {
                    body.write(b);
                }
                String code = new JSONObject(body.toString("UTF-8")).getString("code");
                System.out.println("[phone] SMS code " + code);
                return code;
            } catch (java.io.FileNotFoundException e) {
                Thread.sleep(50);
            }
        }
        // Reached only after 200 fetches found no code.
        throw new IllegalStateException("no SMS");
    }

    /** Opens the chooser from the game's login button and takes its account entry. */
    private static void openAccountLogin(XDGameActivity game) throws Exception {
        tap(game.login);
        // The chooser's entries are the children of its root view group, so tapping child 0 takes
        // the entry laid out first.
        ViewGroup entries = (ViewGroup) ((ViewGroup) follow(game).findViewById(android.R.id.content)).getChildAt(0);
        tap(entries.getChildAt(0));
        // follow opens the screen the entry started; its return value is not needed because find
        // searches dialogs.
        follow(game);
        // Ticks the legal box, and the next line prints its state to show the tap took.
        tap(view("legal_check"));
        System.out.println("[sdk] legal box ticked: " + ((CheckBox) view("legal_check")).isChecked());
    }

    @Test
    public void run() throws Exception {
        String server = StandInServer.start();
        System.out.println("[stand-in server] " + server);
        XDGameActivity game = Robolectric.buildActivity(XDGameActivity.class).setup().get();
        await(game, 1);
        System.out.println("[game] setLoginEntries(XD_LOGIN, GUEST_LOGIN)");
        // Set after the game has started and before the chooser opens, with two entries.
        XDCore.setLoginEntries(new String[] {"XD_LOGIN", "GUEST_LOGIN"});

        openAccountLogin(game);
        tap(view("switchToRegister"));
        type("phone_number", "13800001234");
        // sendCode moves the clock on, taps send and returns the SMS code for the same phone typed
        // above.
        type("code", sendCode("86-13800001234"));
        type("username", "player");
        type("password", "secret1");
        // Ticks the legal box on the register form before submitting.
        tap(view("legal_check"));
        // The count is taken just before submit, so await waits for the callback this tap causes.
        int lines = game.log.getLineCount();
        tap(view("submit"));
        await(game, lines + 1);

        lines = game.log.getLineCount();
        tap(game.userCentre);
        follow(game);
        System.out.println("[sdk] user centre shows: " + ((TextView) view("username")).getText());
        tap(view("logoutButton"));
        tap(ShadowDialog.getLatestDialog().findViewById(Res.id("bt_alert_negative")));
        // lines was taken before the user-centre tap, which logs its own openUserCenter line, so
        // lines + 2 waits for that line plus the logout callback.
        await(game, lines + 2);

        openAccountLogin(game);
        type("username", "player");
        type("password", "secret1");
        tap(view("loginButton"));
        // Waits, up to 200 polls, until no shown screen has loginButton, which means the SDK has
        // moved past the login form.
        for (int i = 0; i < 200 && has("loginButton"); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        // Prints the phone number the code step shows.
        System.out.println("[sdk] second factor for " + ((TextView) view("phone_number")).getText());
        type("code", sendCode("86-13800001234"));
        lines = game.log.getLineCount();
        tap(view("submit"));
        await(game, lines + 1);
        // Clears the entry list after the second login's callback has arrived.
        XDCore.setLoginEntries(null);
    }
}
