/*
 * Drives XDGameActivity under Robolectric against StandInServer one player action at a time. The
 * steps are guest login, user centre, login, the privacy dialog, the real-name dialog with an SMS
 * code, and a logout followed by another login. click and tap return the log's line count from
 * before the action, and awaitLines waits for one more line, so each step waits for the callback
 * it triggers. printStartedScreen reports which activity the SDK started without opening it. The
 * real-name flow borrows readSms from RunXdScreensExample to fetch the code the server sent.
 */
package com.example.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.xd.sdk.ui.Res;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.server.StandInServer;

/** Runs the com.xd example game under Robolectric against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class RunXdExample {

    /**
     * Polls up to 200 times, 50 ms apart, running the main looper each time; returns quietly if
     * the count is still short.
     */
    private static void awaitLines(XDGameActivity game, int lines) throws InterruptedException {
        for (int i = 0; i < 200 && game.log.getLineCount() < lines; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }

    /**
     * Returns the count from before the tap, so awaitLines(game, click(...) + 1) waits for the one
     * line this tap causes; with 3 lines before, it waits for 4.
     */
    private static int click(XDGameActivity game, Button button) throws InterruptedException {
        System.out.println("[player] taps \"" + button.getText() + "\"");
        int lines = game.log.getLineCount();
        button.performClick();
        ShadowLooper.idleMainLooper();
        return lines;
    }

    /**
     * Res.id resolves the id by name; the cast holds for any TextView subclass, which covers the
     * buttons and edit fields used here.
     */
    private static TextView view(Dialog dialog, String id) {
        return (TextView) dialog.findViewById(Res.id(id));
    }

    private static void type(Dialog dialog, String id, String text) {
        System.out.println("[player] types \"" + text + "\" into " + id);
        view(dialog, id).setText(text);
    }

    /**
     * Always spends 20 rounds of looper plus 50 ms, about a second, so server replies are handled
     * even when no log line follows.
     */
    private static int tap(XDGameActivity game, Dialog dialog, String id) throws InterruptedException {
        System.out.println("[player] taps " + id + " \"" + view(dialog, id).getText() + "\"");
        int lines = game.log.getLineCount();
        view(dialog, id).performClick();
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        return lines;
    }

    private static void printStartedScreen(XDGameActivity game) {
        Intent started = shadowOf(game).getNextStartedActivity();
        // getNextStartedActivity consumes each recorded intent, so "none" means nothing was
        // started since the last call.
        System.out.println("[sdk] screen started: " + (started == null ? "none" : started.getComponent().getClassName()));
    }

    @Test
    public void run() throws Exception {
        System.out.println("[stand-in server] " + StandInServer.start());
        XDGameActivity game = Robolectric.buildActivity(XDGameActivity.class).setup().get();
        // Waits for the first log line before any tap.
        awaitLines(game, 1);
        // The phone has been on for a minute: the SMS code button starts ready.
        ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES);

        // The user-centre tap logs openUserCenter's return value itself, which is the line awaited
        // for it.
        awaitLines(game, click(game, game.guestLogin) + 1);
        awaitLines(game, click(game, game.userCentre) + 1);
        printStartedScreen(game);
        awaitLines(game, click(game, game.login) + 1);
        printStartedScreen(game);

        // No wait here: the latest shown dialog is read right after the tap.
        click(game, game.privacy);
        Dialog privacy = ShadowDialog.getLatestDialog();
        System.out.println("[sdk] dialog: " + view(privacy, "privacy_title").getText() + " / "
                + view(privacy, "privacy_link_tip").getText());
        awaitLines(game, tap(game, privacy, "privacy_agree") + 1);
        click(game, game.realName);
        Dialog realName = ShadowDialog.getLatestDialog();
        // The first step takes a name and an ID number; bt_nextStep1 moves to the phone step.
        type(realName, "et_auth_name", "张三");
        type(realName, "et_auth_number", "11010519491231002X");
        tap(game, realName, "bt_nextStep1");
        type(realName, "et_auth_phone_number", "13900000000");
        // Asks for a code to be sent; the button's label afterwards is printed to show its state.
        tap(game, realName, "bt_auth_verify_action");
        System.out.println("[sdk] code button: " + view(realName, "bt_auth_verify_action").getText());
        // The phone is passed as area code and number joined by a hyphen, the form readSms queries
        // the server's inbox with.
        type(realName, "et_auth_verify_code", RunXdScreensExample.readSms("86-13900000000"));
        tap(game, realName, "bt_auth_verify_submit");
        // The server's answer moves the dialog to its success page, the third step.
        for (int i = 0; i < 100 && !((CompoundButton) view(realName, "rb_auth_step3")).isChecked(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        // Finishing from the success page produces the line awaited here.
        awaitLines(game, tap(game, realName, "bt_auth_finish") + 1);

        // After logout the login tap gets no wait, and only the screen it starts is printed.
        awaitLines(game, click(game, game.logout) + 1);
        click(game, game.login);
        printStartedScreen(game);
    }
}
