// Stand-in for the sign-in and share pages of Facebook, Google and Twitter (their apps or web pages),
// which are not here: a plain page that asks the user and answers the app that opened it. Signing in
// answers the device's account at that service (an id made once and kept) with a new token; sharing
// answers a post id; Cancel or Back answers RESULT_CANCELED; a share with nothing to share, RESULT_ERROR.
package standin.provider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Random;
import java.util.UUID;

public class ProviderActivity extends Activity {
    public static final int RESULT_ERROR = RESULT_FIRST_USER;
    private static final String SERVICE = "service";
    private static final String LINK = "link";
    private static final String IMAGE = "image";

    /** The page that signs in to the service ("Facebook", "Google", "Twitter"). */
    public static Intent signIn(Activity from, String service) {
        return new Intent(from, ProviderActivity.class).putExtra(SERVICE, service);
    }

    /** The page that shares a link or an image on the service. */
    public static Intent share(Activity from, String service, String link, Bitmap image) {
        return signIn(from, service).putExtra(LINK, link).putExtra(IMAGE, image);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String service = getIntent().getStringExtra(SERVICE);
        final boolean share = getIntent().hasExtra(LINK) || getIntent().hasExtra(IMAGE);
        String link = getIntent().getStringExtra(LINK);
        Bitmap image = getIntent().getParcelableExtra(IMAGE);
        if (share && !(link != null && link.matches("https?://.+")) && !(image != null && image.getWidth() > 0)) {
            setResult(RESULT_ERROR, new Intent().putExtra("error", "Nothing to share."));
            finish();
            return;
        }
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView question = new TextView(this);
        question.setText(share ? "Share on " + service + "?" : "Sign in to " + getTitle() + " with " + service + "?");
        Button ok = new Button(this);
        ok.setText(share ? "Share" : "Sign in");
        Button cancel = new Button(this);
        cancel.setText("Cancel");
        layout.addView(question);
        layout.addView(ok);
        layout.addView(cancel);
        setContentView(layout);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, share ? new Intent().putExtra("post_id", UUID.randomUUID().toString()) : account(service));
                finish();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /** The device's account at the service, made on first use and kept, with a new token. */
    private Intent account(String service) {
        SharedPreferences accounts = getSharedPreferences("standin.provider", Context.MODE_PRIVATE);
        String id = accounts.getString(service, null);
        if (id == null) {
            id = String.valueOf(1000000000L + new Random().nextInt(Integer.MAX_VALUE));
            accounts.edit().putString(service, id).apply();
        }
        return new Intent().putExtra("id", id).putExtra("token", UUID.randomUUID().toString().replace("-", ""))
                .putExtra("email", "user" + id + "@" + service.toLowerCase() + ".example");
    }
}
