/*
 * Finishes sign-up by verifying a phone number with Firebase phone auth and then sending the
 * account data to the backend. Three layouts act as steps: step1 offers skip or verify, step2
 * takes the number, and step3 takes the six-digit code. onClick and onBackPressed move between the
 * steps by toggling visibility. requestOtp checks and formats the number, stores it in phoneNumber
 * and starts verification with PhoneVerificationCallback. verifyOtpCode and signIn then sign in
 * and call registerUser, which depends on phoneNumber from that earlier step. A single progress
 * dialog field is reused across these steps.
 */
package com.s50.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.firestore.FirebaseFirestore;
import com.hbb20.CountryCodePicker;
import com.s50.R;
import com.s50.api.ApiClient;
import com.cydatec.utils.AppUtils;
import com.cydatec.utils.SessionManager;

import java.util.concurrent.TimeUnit;

public class CompleteRegistration extends AppCompatActivity  {

    EditText mobileNumberInput, otpInput;
    TextView referralCodeView, codeSentToView;
    SessionManager session;
    CountryCodePicker countryPicker;
    FirebaseAuth auth;
    FirebaseFirestore database;
    LinearLayout step1Layout, step2Layout, step3Layout, inviteLayout;
    /**
     * phoneNumber is built in requestOtp; it is shown on step3 and sent by registerUser. signIn
     * reads verificationId to build the credential.
     */
    String phoneNumber, verificationId;
    AlertDialog progressDialog;
    PhoneAuthProvider.ForceResendingToken resendToken;
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks verificationCallbacks;

    /**
     * auto true registers straight away without using the typed code. false builds a credential
     * from verificationId and the entered code. On failure the dialog is dismissed and a message
     * tells an invalid code from other failures.
     */
    void signIn(boolean auto) {
        showProgressDialog(getString(R.string.processing_your_registration));
        if (auto) {
            registerUser();
        } else {
            PhoneAuthCredential credential =
                    PhoneAuthProvider.getCredential(verificationId, otpInput.getText().toString().trim());
            auth.signInWithCredential(credential)
                    .addOnCompleteListener(task -> {
                        if (task.isSuccessful()) {
                            registerUser();
                        } else {
                            progressDialog.dismiss();
                            if (task.getException() instanceof FirebaseAuthInvalidCredentialsException)
                                AppUtils.showToast(CompleteRegistration.this, "Incorrect Code....", Toast.LENGTH_SHORT);
                            else
                                AppUtils.showToast(CompleteRegistration.this, "Check your internet connection or try again", Toast.LENGTH_SHORT);
                        }
                    });
        }
    }

    @Override
    public void onBackPressed() {
        // Step back through the verification screens before leaving
        if (step1Layout.getVisibility() != View.VISIBLE) {
            if (step2Layout.getVisibility() == View.VISIBLE) {
                step1Layout.setVisibility(View.VISIBLE);
                step2Layout.setVisibility(View.GONE);
                return;
            }
            if (step3Layout.getVisibility() == View.VISIBLE) {
                step2Layout.setVisibility(View.VISIBLE);
                step3Layout.setVisibility(View.GONE);
                return;
            }
        }
        AppUtils.showExitDialog(this);
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.skip:
                // Skipping opens Main and finishes this screen, so back from Main does not return
                // here.
                startActivity(new Intent(this, Main.class));
                finish();
                break;
            case R.id.verifyIdentity:
                step2Layout.setVisibility(View.VISIBLE);
                step1Layout.setVisibility(View.GONE);
                break;
            case R.id.verifyOTP:
                verifyOtpCode();
                break;
            case R.id.nextToOTP:
                requestOtp();
                break;
            case R.id.wrongNumber:
                // Returns from the code screen to the number screen without clearing phoneNumber;
                // the next requestOtp overwrites it.
                step2Layout.setVisibility(View.VISIBLE);
                step3Layout.setVisibility(View.GONE);
                break;
            case R.id.share:
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                // The referral code in the shared text is the session username, the same value
                // shown in referralCodeView.
                intent.putExtra(Intent.EXTRA_TEXT, "Use \"" + getString(R.string.app_name) + "\", an amazing mobile app to find your best match or life partner in couple of minutes.\nUse my referral code '" + session.getUsername() + "' while signing up and get exciting benefits.\nClick here to install: https://play.google.com/store/apps/details?id=" + getPackageName());
                intent.setType("text/plain");
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complete_registration);
        session = new SessionManager(this);
        database = FirebaseFirestore.getInstance();
        inviteLayout = findViewById(R.id.layout_invite);
        step1Layout = findViewById(R.id.step1);
        step2Layout = findViewById(R.id.step2);
        step3Layout = findViewById(R.id.step3);
        countryPicker = findViewById(R.id.ccp);
        mobileNumberInput = findViewById(R.id.mobileNumber);
        // Binding the input to the picker lets isValidFullNumber and getFullNumberWithPlus read
        // the typed number together with the chosen country code.
        countryPicker.registerCarrierNumberEditText(mobileNumberInput);
        codeSentToView = findViewById(R.id.codeSentTo);
        otpInput = findViewById(R.id.otp);
        referralCodeView = findViewById(R.id.referralCode);
        referralCodeView.setText(session.getUsername());
        auth = FirebaseAuth.getInstance();
    }

    private void showProgressDialog(String message) {
        // Any earlier dialog is dismissed first, so progressDialog refers to the one on screen.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.dialog_progress, null);
        TextView messageText = view.findViewById(R.id.progressText);
        messageText.setText(message);
        builder.setView(view);
        progressDialog = builder.create();
        // Not cancelable, so back cannot close it while a request runs; code must dismiss it, as
        // signIn's failure branch does.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private void registerUser() {
        // phoneNumber is set only in requestOtp, so this call relies on that step having run. The
        // country is sent by its English name, not its code.
        new ApiClient().getService().completeRegistration(session.getName(), session.getUsername(), phoneNumber, session.getPassword(), session.getGender(), countryPicker.getSelectedCountryEnglishName()).enqueue(new RegistrationCallback(this));
    }

    private void sendVerificationCode() {
        verificationCallbacks = new PhoneVerificationCallback(this);
        // The timeout is 2 * 60 = 120 seconds. Passing the activity ties the verification
        // callbacks to its lifecycle.
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
                countryPicker.getFullNumberWithPlus(), 2 * 60,
                TimeUnit.SECONDS,
                this,
                verificationCallbacks);
    }

    private void requestOtp() {
        mobileNumberInput.clearFocus();
        AppUtils.hideKeyboard(CompleteRegistration.this);
        // Strips spaces, dashes and brackets, then puts the country code and a space in front. For
        // example, code +1 and input "(555) 123-4567" give "+1 5551234567".
        phoneNumber = countryPicker.getSelectedCountryCodeWithPlus() + " " + mobileNumberInput.getText().toString().trim().replace(" ", "").replace("-", "").replace(")", "").replace("(", "");
        String message;
        // The leading-zero test looks at the raw trimmed input, before cleanup, and is checked
        // before number validity.
        if (mobileNumberInput.getText().toString().trim().startsWith("0")) {
            message = "Number should not start with zero.";
        } else {
            if (countryPicker.isValidFullNumber()) {
                // Verification is started first, then the dialog appears and the screen switches
                // to step3, which shows the formatted number.
                sendVerificationCode();
                showProgressDialog("Sending one time password...");
                codeSentToView.setText(phoneNumber);
                step3Layout.setVisibility(View.VISIBLE);
                step2Layout.setVisibility(View.GONE);
                return;
            }
            message = "Enter a valid mobile number.";
        }
        AppUtils.showToast(CompleteRegistration.this, message, Toast.LENGTH_SHORT);
    }

    private void verifyOtpCode() {
        int numLength;
        AppUtils.hideKeyboard(CompleteRegistration.this);
        numLength = otpInput.getText().toString().length();
        // Only the exact length of 6 is checked, not whether the characters are digits; a wrong
        // code is caught by the sign-in attempt in signIn.
        if (numLength != 6) {
            AppUtils.showToast(CompleteRegistration.this, "Enter 6 digit verification code", Toast.LENGTH_SHORT);
        } else {
            signIn(false);
        }
    }
}
