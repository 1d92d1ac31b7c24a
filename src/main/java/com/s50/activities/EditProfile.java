/*
 * Lets the member edit their name, mobile number, age and about text. onCreate binds the inputs,
 * links the mobile input to a CountryCodePicker, and fetches the profile through ApiClient with an
 * EditProfileLoadCallback holding this activity; populateFields splits the stored mobile into code
 * and number. Saving runs validateAndSubmit, which either stops at the first failing check with a
 * toast or fills the String fields and calls submitProfile. submitProfile shows a non-cancelable
 * dialog and enqueues the update with a ProfileUpdateCallback. saveToFirestore copies four of
 * those fields to the member's Firestore document.
 */
package com.s50.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.firestore.FirebaseFirestore;
import com.hbb20.CountryCodePicker;
import com.s50.R;
import com.s50.api.ApiClient;
import com.s50.models.profile.ProfileDetails;
import com.s50.lib.spinner.SearchableSpinner;
import com.cydatec.utils.AppUtils;
import com.cydatec.utils.SessionManager;
import com.cydatec.utils.VisibilityWatcher;

import java.util.HashMap;

public class EditProfile extends AppCompatActivity {
    TextView nameLabel, mobileLabel, aboutLabel;
    EditText fullNameInput, mobileInput, aboutInput;
    ProgressBar progressBar;
    LinearLayout inputFields;
    CountryCodePicker countryCodePicker;
    SearchableSpinner ageSpinner;
    AlertDialog progressDialog;
    String nameValue, mobileValue, ageValue, aboutValue;
    SessionManager session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);

        session = new SessionManager(this);

        progressBar = findViewById(R.id.progressBar);
        inputFields = findViewById(R.id.inputFields);

        fullNameInput = findViewById(R.id.fullName);
        mobileInput = findViewById(R.id.mobileNo);
        aboutInput = findViewById(R.id.about);
        countryCodePicker = findViewById(R.id.countryCode);

        // Registering the input lets the picker read the typed digits together with its selected
        // country code, which isValidFullNumber relies on during validation.
        countryCodePicker.registerCarrierNumberEditText(mobileInput);

        nameLabel = findViewById(R.id.nameLabel);
        mobileLabel = findViewById(R.id.mobileLabel);
        aboutLabel = findViewById(R.id.aboutLabel);

        fullNameInput.addTextChangedListener(new VisibilityWatcher(nameLabel));
        mobileInput.addTextChangedListener(new VisibilityWatcher(mobileLabel));
        aboutInput.addTextChangedListener(new VisibilityWatcher(aboutLabel));

        ageSpinner = findViewById(R.id.age);

        loadProfile();
    }


    private void submitProfile() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogLayout = getLayoutInflater().inflate(R.layout.dialog_progress, null);
        TextView progressText = dialogLayout.findViewById(R.id.progressText);
        progressText.setText(getString(R.string.updating_profile));
        builder.setView(dialogLayout);
        progressDialog = builder.create();
        progressDialog.setCancelable(false);
        progressDialog.show();

        // The country is sent as "<English name> - <name code>", for example "India - IN".
        new ApiClient().getService().updateProfile(
                session.getUserId(), session.getLoginToken(),
                nameValue, mobileValue, ageValue, aboutValue,
                countryCodePicker.getSelectedCountryEnglishName() + " - " +
                        countryCodePicker.getSelectedCountryNameCode()
        ).enqueue(new ProfileUpdateCallback(this));
    }


    /**
     * Dispatches by view id; other ids do nothing.
     */
    public void onClick(View view) {
        if( view.getId() == R.id.back )
            onBackPressed();
        else if( view.getId() == R.id.save )
            validateAndSubmit();
    }


    private void validateAndSubmit() {
        AppUtils.hideKeyboard(this);

        String errorMsg = null;

        // Length checks count raw, untrimmed characters: a name needs at least 5 and the about
        // text at least 6, so a four-letter name is rejected.
        if( fullNameInput.getText().toString().length() <= 4 )
            errorMsg = "Enter your name.";
        else if( mobileInput.getText().toString().isEmpty() )
            errorMsg = "Enter your mobile no.";
        else if( !countryCodePicker.isValidFullNumber() )
            errorMsg = "Enter a valid mobile no.";
        else if( ageSpinner.getSelectedItemPosition() == 0 )
            errorMsg = "Select your age.";
        else if( aboutInput.getText().toString().length() <= 5 )
            errorMsg = "Write more than 5 chr about you.";
        else {
            nameValue = fullNameInput.getText().toString();
            // Stored as "<code> <digits>" with every space removed from the number, so code "+44"
            // and "7700 900123" give "+44 7700900123". populateFields splits on that single space.
            mobileValue = countryCodePicker.getSelectedCountryCodeWithPlus() + " " + mobileInput.getText().toString().trim().replace(" ", "");
            ageValue = ageSpinner.getSelectedItem();
            aboutValue = aboutInput.getText().toString();

            submitProfile();
            return;
        }

        // Reached only when a check failed, so errorMsg is never null here.
        AppUtils.showToast(this, errorMsg, Toast.LENGTH_SHORT);
    }


    /**
     * Expects progressDialog to have been created by submitProfile. On success it closes the
     * screen with finish(); on failure the dialog closes and the screen stays.
     */
    final void saveToFirestore() {
        String userId = String.valueOf(session.getUserId());
        HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("name", nameValue);
            hashMap.put("age", ageValue);
            hashMap.put("about", aboutValue);
            hashMap.put("mobile", mobileValue);

        // update() writes just these four keys of the existing document named by the user id; both
        // listeners dismiss the dialog.
        FirebaseFirestore.getInstance()
                .collection("users").document(userId).update(hashMap)
                .addOnSuccessListener(result -> {
                    progressDialog.dismiss();
                    AppUtils.showToast(EditProfile.this, "Profile updated successfully", Toast.LENGTH_SHORT);
                    finish();
                })
                .addOnFailureListener(e -> {
                    progressDialog.dismiss();
                    AppUtils.showToast(EditProfile.this, "Check your internet or try again.", Toast.LENGTH_SHORT);
                });
    }


    void populateFields(ProfileDetails userProfile) {
        // A stored "+44 7700900123" splits into "+44" and "7700900123".
        String[] mobileParts = userProfile.getMobile().split(" ");
        fullNameInput.setText(userProfile.getName());

        // A value with no space has no second part; the index error is swallowed and the mobile
        // input keeps its text.
        try { mobileInput.setText(mobileParts[1]); } catch (Exception ignored) { }

        aboutInput.setText(userProfile.getSummary());
        ageSpinner.setSelection(userProfile.getAge());
        // The plus is removed so the code parses as a number, so "+44" gives 44 for
        // setCountryForPhoneCode.
        countryCodePicker.setCountryForPhoneCode(Integer.parseInt(mobileParts[0].replace("+", "")));
    }

    private void loadProfile() {
        // Asynchronous; the response goes to EditProfileLoadCallback.
        new ApiClient().getService().getProfile(
        		session.getUserId(),
                session.getLoginToken()).enqueue(new EditProfileLoadCallback(this));
    }
}
