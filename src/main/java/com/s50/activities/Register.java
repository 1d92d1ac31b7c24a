package com.s50.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.firestore.FirebaseFirestore;
import com.s50.R;
import com.cydatec.utils.AppUtils;
import com.cydatec.utils.SessionManager;
import com.cydatec.utils.VisibilityWatcher;

/**
 * Provides ways for user to create new account.
 *
 */
public class Register extends AppCompatActivity {

    /**
     * Provides utilities to manage user's session
     */
    SessionManager session;

    /**
     * Reference to the cloud
     */
    FirebaseFirestore database;

    /**
     * Reference to the input field to enter name
     */
    EditText nameInput;

    /**
     * Reference to the text label to inform the user entering name
     */
    private TextView nameError;

    /**
     * Reference to the input field to enter username
     */
    EditText usernameInput;

    /**
     * Reference to the text label to inform the user entering username
     */
    private TextView usernameError;

    /**
     * Access to input field to enter password
     */
    EditText passwordInput;

    private TextView passwordError;

    /**
     * Reference to an output field that informs the user how to complete the account creation
     */
    TextView errorMessage;

    /**
     * Reference to show, when the sign up starts
     */
    LinearLayout progressBar;

    /**
     * Reference to the radio group that contains the options of male and female
     */
    RadioGroup genderGroup;

    /**
     * Keeps the name of the user
     */
    String name;

    /**
     * Keeps the username of the user
     */
    String username;

    /**
     * Holds the password of the user
     */
    String password;

    /**
     * Keeps the user's gender
     */
    String gender;

    /**
     * Handles button clicks
     */
    public void onClick(View v) {
        switch (v.getId()) {
            // Back and login both just close this screen.
            case R.id.back:
            case R.id.login:
                finish();
                break;
            case R.id.register:
                submitRegistration();
                break;
            default:
                break;
        }
    }

    /*Hides all error labels*/
    private void hideErrors() {
        errorMessage.setVisibility(View.GONE);
        nameError.setVisibility(View.GONE);
        passwordError.setVisibility(View.GONE);
        usernameError.setVisibility(View.GONE);
    }

    /**
     * Checks whether the username typed into the text field is available or not.
     */
    private void checkUsernameAvailable() {
        // On success the progress bar stays visible until the next screen replaces this task. Only
        // an existing username or a failed query hides it again.
        progressBar.setVisibility(View.VISIBLE);
        database.collection("users")
                .whereEqualTo("username", username)
                .get()
                .addOnSuccessListener(querySnapshot -> {
                    // Zero matches means no user has this username. The details are saved to the
                    // session before CompleteRegistration starts.
                    if (querySnapshot.size() == 0) {
                        session.savePendingRegistration(name, username, gender, password);
                        // These flags clear the task, so going back from the next screen does not
                        // return here.
                        startActivity(new Intent(this, CompleteRegistration.class)
                                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    }else {
                        // The username already exists. The general error label is the only message
                        // shown for this case.
                        errorMessage.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                    }
                })
                .addOnFailureListener(e -> {
                    progressBar.setVisibility(View.GONE);
                    AppUtils.showToast(this, "Check your internet connection or try again", Toast.LENGTH_SHORT);
                });
    }

    /*Validates all fields and submits that*/
    private void submitRegistration() {
        errorMessage.setVisibility(View.GONE);
        hideErrors();
        AppUtils.hideKeyboard(this);

        name = nameInput.getText().toString().trim();
        username = usernameInput.getText().toString().trim();
        password = passwordInput.getText().toString();
        // Any checked id other than male, including none (-1), gives "Female". The -1 check
        // further down is what stops an unselected group.
        gender = genderGroup.getCheckedRadioButtonId() == R.id.male? "Male":"Female";

        TextView error = null;

        // Checks run in order and stop at the first failure, so only one message shows. Name and
        // username are trimmed, so whitespace-only input counts as empty. The password is not
        // trimmed, so spaces count toward its minimum of 5 characters.
        if (name.length() < 1) {
            error = nameError;
        }else if(username.isEmpty()) {
            error = usernameError;
        }else if(password.length() < 5) {
            error = passwordError;
        }else if(genderGroup.getCheckedRadioButtonId() == -1) {
            // Gender has no error label, so a toast is shown and error stays null.
            AppUtils.showToast(this, "Select your gender", Toast.LENGTH_SHORT);
        }else {
            // The database is queried only when every field has passed.
            checkUsernameAvailable();
        }

        if (error != null) error.setVisibility(View.VISIBLE);
    }

    /**
     * Initializes necessary components and requirements.
     * @param savedInstanceState State preservation block.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        session = new SessionManager(this);
        session.openMainIfLoggedIn();

        //set the cloud firestore reference
        database = FirebaseFirestore.getInstance();
        //initialize views
        genderGroup = findViewById(R.id.gender);

        nameInput = findViewById(R.id.name);
        TextView nameLabel = findViewById(R.id.nameLabel);
        nameError = findViewById(R.id.nameError);

        nameInput.addTextChangedListener(new VisibilityWatcher(nameLabel));

        usernameInput = findViewById(R.id.username);
        TextView usernameLabel = findViewById(R.id.usernameLabel);
        usernameError = findViewById(R.id.usernameError);

        usernameInput.addTextChangedListener(new VisibilityWatcher(usernameLabel));

        passwordInput = findViewById(R.id.password);
        TextView passwordLabel = findViewById(R.id.passwordLabel);
        passwordError = findViewById(R.id.passwordError);

        passwordInput.addTextChangedListener(new VisibilityWatcher(passwordLabel));

        errorMessage = findViewById(R.id.errorMessage);
        progressBar = findViewById(R.id.progressBar);
    }
}
