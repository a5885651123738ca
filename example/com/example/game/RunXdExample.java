package com.example.game;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import standin.server.StandInServer;

/** Runs the com.xd example game under Robolectric against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class RunXdExample {

    private static void awaitLines(XDGameActivity game, int lines) throws InterruptedException {
        for (int i = 0; i < 200 && game.log.getLineCount() < lines; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }

    private static int click(XDGameActivity game, Button button) throws InterruptedException {
        System.out.println("[player] taps \"" + button.getText() + "\"");
        int lines = game.log.getLineCount();
        button.performClick();
        ShadowLooper.idleMainLooper();
        return lines;
    }

    private static void printStartedScreen(XDGameActivity game) {
        Intent started = shadowOf(game).getNextStartedActivity();
        System.out.println("[sdk] screen started: " + (started == null ? "none" : started.getComponent().getClassName()));
    }

    @Test
    public void run() throws Exception {
        System.out.println("[stand-in server] " + StandInServer.start());
        XDGameActivity game = Robolectric.buildActivity(XDGameActivity.class).setup().get();
        awaitLines(game, 1);

        awaitLines(game, click(game, game.guestLogin) + 1);
        awaitLines(game, click(game, game.userCentre) + 1);
        printStartedScreen(game);
        awaitLines(game, click(game, game.login) + 1);
        printStartedScreen(game);
        awaitLines(game, click(game, game.logout) + 1);
        click(game, game.login);
        printStartedScreen(game);
    }
}
