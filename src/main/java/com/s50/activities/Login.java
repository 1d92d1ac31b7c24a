/*
 * Login screen. onClick routes the login and register buttons, and submitLogin checks both fields
 * and sends the request. LoginCallback later calls completeLogin, which stores the session and
 * moves to Main. Before any view is bound, onCreate lets SessionManager skip this screen for a
 * user who is already signed in, then wires floating labels that follow each field's text.
 */
package com.s50.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.s50.R;
import com.s50.api.ApiClient;
import com.s50.model.UserProfile;
import com.cydatec.utils.AppUtils;
import com.cydatec.utils.SessionManager;
import com.cydatec.utils.VisibilityWatcher;

/**
 * Signs the user in with username and password. LoginCallback handles the response and calls
 * completeLogin once the user is stored.
 */
public class Login extends AppCompatActivity {

    /**
     * Created in onCreate before the views are bound; completeLogin uses it to persist the
     * returned user.
     */
    SessionManager session;
    EditText usernameInput, passwordInput;
    /**
     * Shown by LoginCallback for wrong credentials
     */
    TextView errorMessage;
    /**
     * Shown while the login runs
     */
    LinearLayout progressLayout;

    /**
     * Not an override: it is public with a single View parameter, the shape Android needs for a
     * layout onClick handler.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login:
                submitLogin();
                break;
            case R.id.register:
                startActivity(new Intent(this, Register.class));
                break;
        }
    }

    private void submitLogin() {
        // Clears the error left by a previous failed attempt before trying again.
        errorMessage.setVisibility(View.GONE);
        AppUtils.hideKeyboard(this);

        // Only the username is trimmed; the password is sent exactly as typed, so leading or
        // trailing spaces in it count.
        String username = usernameInput.getText().toString().trim();
        String password = passwordInput.getText().toString();

        if (username.isEmpty() || password.isEmpty()) {
            AppUtils.showToast(this, "Enter your username and password", Toast.LENGTH_SHORT);
            return;
        }

        // Shown before the call is enqueued, so it covers the whole request.
        progressLayout.setVisibility(View.VISIBLE);
        new ApiClient().getService().login(username, password).enqueue(new LoginCallback(this));
    }

    /**
     * Saves the session from the returned user and opens Main.
     */
    void completeLogin(UserProfile user) {
        session.saveUserSession(user.getId(), user.getName(), user.getUsername(), user.getImg(),
                user.getStatus(), user.getGender(), user.getLogin_token(), user.getBadge());
        startActivity(new Intent(this, Main.class));
        // finish removes Login from the back stack, so Back from Main does not return to this
        // form.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        session = new SessionManager(this);
        session.openMainIfLoggedIn();

        usernameInput = findViewById(R.id.username);
        TextView usernameLabel = findViewById(R.id.usernameLabel);
        usernameInput.addTextChangedListener(new VisibilityWatcher(usernameLabel));

        passwordInput = findViewById(R.id.password);
        TextView passwordLabel = findViewById(R.id.passwordLabel);
        passwordInput.addTextChangedListener(new VisibilityWatcher(passwordLabel));

        errorMessage = findViewById(R.id.errorMessage);
        progressLayout = findViewById(R.id.progressLayout);
    }
}
