/*
 * Signs the user in and sends them on to the next screen. A click on the login button requests an
 * OAuth2 token using the fixed client settings and the typed username and password. A token that
 * is saved to preferences is passed to RegisterUserTask. When the task returns a Contact, its id
 * becomes AppConstants.CURRENT_USER, push registration starts, and the user goes to SplashActivity
 * or MainActivity depending on the intent's type, with any "push_url" extra forwarded. Every
 * failure shows an error toast and restores the button.
 */
package be.cyvarix.app2bizz.activities.common;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import be.cyvarix.app2bizz.App2biz;
import be.cyvarix.app2bizz.AppConstants;
import be.cyvarix.app2bizz.AppUtils;
import be.cyvarix.app2bizz.activities.common.base.App2BizzSherlockActivity;
import be.cyvarix.app2bizz.activities.common.start.SplashActivity;
import be.cyvarix.app2bizz.dieterennews.R;
import be.cyvarix.app2bizz.model.classes.Contact;
import be.cyvarix.app2bizz.tasks.web.post.RegisterPushTask;
import be.cyvarix.app2bizz.tasks.web.post.RegisterUserTask;
import be.cyvarix.app2bizz.tools.SharedPreferencesManager;
import be.cyvarix.app2bizz.tools.oauth2.OAuth2Client;
import be.cyvarix.app2bizz.tools.oauth2.Token;
import be.cyvarix.app2bizz.tools.oauth2.TokenResultListener;

import org.holoeverywhere.widget.Button;
import org.holoeverywhere.widget.EditText;
import org.holoeverywhere.widget.ProgressBar;
import org.holoeverywhere.widget.Toast;

public class LoginActivity extends App2BizzSherlockActivity {

    private EditText username, password;
    private Button login;
    private ProgressBar progress;
    /**
     * Read from the intent, with TYPE_CLOSE as the default. It decides both where a successful
     * login leads and whether the back button opens MainActivity.
     */
    private int type;
    /**
     * OAuth2 Config
     */
    public static final String CLIENT_ID = "ios";
    public static final String CLIENT_SECRET = "secret";
    /**
     * Built from AppConstants.SERVER_URL when the class loads, so every login uses the same
     * endpoint.
     */
    public static final String TOKEN_URL = AppConstants.SERVER_URL + "/oauth/token";
    public static final int TYPE_CLOSE = 1;
    public static final int TYPE_DISMISS = 2;
    private String pushUrl;
    private ImageView logoImageView;

    @Override
    protected int getLayoutId() {
        return R.layout.login_layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read after the base onCreate has already run recupComponents and initializeComponents.
        // It is only used later, inside the asynchronous login callback.
        pushUrl = getIntent().getStringExtra("push_url");
    }


    private String DISPLAY_MESSAGE_ACTION = "test";

    @Override
    protected void recupComponents() {
        login = (Button) findViewById(R.id.login_button);
        username = (EditText) findViewById(R.id.login_username);
        password = (EditText) findViewById(R.id.login_password);
        progress = (ProgressBar) findViewById(R.id.login_progress);
        logoImageView = (ImageView) findViewById(R.id.logo_login_imageview);
        type = getIntent().getIntExtra(getString(R.string._intent_type), TYPE_CLOSE);
    }

    @Override
    protected void initializeComponents() {
        login.setBackgroundColor(Color.WHITE);
        login.setTextColor(Color.BLACK);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button stays hidden while a request is running, so the user cannot start a
                // second request. Every failure path makes it visible again and hides the progress
                // bar.
                login.setVisibility(View.INVISIBLE);
                progress.setVisibility(View.VISIBLE);
                requestToken(username.getText().toString(), password.getText().toString());
            }
        });
        logoImageView.setImageResource(R.drawable.logo);
    }

    private void requestToken(final String username, final String password) {
        OAuth2Client client = new OAuth2Client.Builder().setTokenURL(TOKEN_URL).setClientId(CLIENT_ID).setClientSecret(CLIENT_SECRET)
                .setUsername(username).setPassword(password).build();
        client.requestToken(new TokenResultListener() {

            @Override
            public void onSuccess(Token token) {
                // A token that could not be saved counts as a failed login, so neither the
                // username is stored nor the user registered.
                if (token.saveToPreferences(getApplicationContext(), AppConstants.PREFERENCE_NAME, AppConstants.APP_IDENTIFIER)) {
                    // Save in prefs (the username only: the token stands in for the password)
                    SharedPreferencesManager.insert(AppConstants.APP_IDENTIFIER + "#username", username);
                    // Now we register the current user
                    new RegisterUserTask() {
                        @Override
                        protected void onPostExecute(Object result) {
                            Contact c = (Contact) result;
                            // A null Contact means the registration step failed, even though the
                            // token was obtained. The UI goes back to its initial state.
                            if (c == null) {
                                AppUtils.showToastError(LoginActivity.this, "Echec de la connexion");
                                login.setVisibility(View.VISIBLE);
                                progress.setVisibility(View.GONE);
                                return;
                            }
                            // The current user id is set before push registration starts and
                            // before the next screen opens.
                            AppConstants.CURRENT_USER = c.id;
                            new RegisterPushTask().execute(LoginActivity.this);
                            // TYPE_CLOSE leads to SplashActivity. Any other type leads straight to
                            // MainActivity. Both carry "push_url" only when it was present.
                            if (type == TYPE_CLOSE) {
                                Intent i = new Intent(LoginActivity.this, SplashActivity.class);
                                if(pushUrl != null)
                                i.putExtra("push_url",pushUrl);
                                startActivity(i);
                            } else {
                                Intent homeIntent = new Intent(LoginActivity.this, MainActivity.class);
                                if(pushUrl != null)
                                    homeIntent.putExtra("push_url",pushUrl);
                               startActivity(homeIntent);
                            }

                            Toast.makeText(LoginActivity.this, getString(R.string.connectionSuccess), Toast.LENGTH_SHORT).show();
                            // Finishing removes the login screen, so back from the next screen
                            // does not return to it.
                            LoginActivity.this.finish();
                        }

                    }.execute(token.getAccess_token());
                } else {
                    AppUtils.showToastError(LoginActivity.this, "Echec de la connexion");
                    login.setVisibility(View.VISIBLE);
                    progress.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(String message) {
                AppUtils.Trace(message);
                AppUtils.showToastError(LoginActivity.this, "Echec de la connexion");
                login.setVisibility(View.VISIBLE);
                progress.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // With TYPE_DISMISS, leaving the login opens MainActivity. Any other type simply finishes
        // this screen.
        if (type == TYPE_DISMISS) startActivity(new Intent(LoginActivity.this, MainActivity.class));
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume and puts the last stored username in the field, or whatever the
        // preference manager returns when nothing is stored.
        String u = SharedPreferencesManager.get(AppConstants.APP_IDENTIFIER + "#username", String.class);
        username.setText(u);
        if (App2biz.isDevelopment() && "sampleclient".equals("sampleclient")) {
            username.setText("tester@company.example");
            password.setText("PASSWORD_PLACEHOLDER");
        }
    }

}
