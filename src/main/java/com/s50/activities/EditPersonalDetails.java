/*
 * Lets the signed-in member edit their personal details. onCreate binds the form, sets up
 * comma-separated language suggestions, and requests the stored details through ApiClient with a
 * PersonalFetchCallback holding this activity; populateFields then parses location and income back
 * into their inputs. On save, validateAndSubmit checks the fields in a fixed order. Only when all
 * checks pass does it copy them into the String fields and call submitDetails, which shows a
 * non-cancelable dialog and enqueues the update with a PersonalSaveCallback. saveToFirestore
 * writes part of the same fields to the member's document in the Firestore users collection.
 */
package com.s50.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.MultiAutoCompleteTextView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.firestore.FirebaseFirestore;
import com.s50.R;
import com.s50.api.ApiClient;
import com.matrimony.profile.model.PersonalDetails;
import com.s50.lib.spinner.SearchableSpinner;
import com.cydatec.utils.AppUtils;
import com.cydatec.utils.SessionManager;
import com.cydatec.utils.VisibilityWatcher;

import java.util.HashMap;

public class EditPersonalDetails extends AppCompatActivity {
    /**
     * Set only in the passing branch of validateAndSubmit and read by submitDetails and
     * saveToFirestore. Both therefore rely on a successful validation having run first.
     */
    String createdByValue, maritalStatusValue, motherTongueValue, heightValue, countryValue, currencyValue,
            nationalityValue, educationValue, physicalStatusValue, annualIncomeValue;
    String cityValue, religionValue, languagesValue;

    ProgressBar progressBar;
    LinearLayout inputFields;
    TextView incomeLabel, cityLabel, languagesLabel;
    EditText annualIncomeInput, cityInput;
    MultiAutoCompleteTextView languagesInput;
    SearchableSpinner createdBySpinner, maritalStatusSpinner, motherTongueSpinner, heightSpinner, countrySpinner, nationalitySpinner,
            currencySpinner, highestEducationSpinner, physicalStatusSpinner, culturalBackgroundSpinner;
    AlertDialog progressDialog;

    SessionManager session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_personal_details);

        session = new SessionManager(this);

        progressBar = findViewById(R.id.progressBar);
        inputFields = findViewById(R.id.inputFields);
        incomeLabel = findViewById(R.id.incomeLabel);
        cityLabel = findViewById(R.id.cityLabel);
        languagesLabel = findViewById(R.id.languagesLabel);

        languagesInput = findViewById(R.id.languagesKnown);
        cityInput = findViewById(R.id.city);
        annualIncomeInput = findViewById(R.id.annualIncome);

        // Language suggestions reuse the motherTongue string array, shown with the platform's
        // dropdown item layout.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, getResources().getStringArray(R.array.motherTongue));
        languagesInput.setAdapter(adapter);
        // CommaTokenizer lets each comma-separated entry complete on its own and appends ", "
        // after a picked suggestion, so several languages build up one string.
        languagesInput.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());

        languagesInput.addTextChangedListener(new VisibilityWatcher(languagesLabel));
        cityInput.addTextChangedListener(new VisibilityWatcher(cityLabel));
        annualIncomeInput.addTextChangedListener(new VisibilityWatcher(incomeLabel));

        createdBySpinner = findViewById(R.id.createdBy);
        maritalStatusSpinner = findViewById(R.id.maritalStatus);
        motherTongueSpinner = findViewById(R.id.motherTongue);
        heightSpinner = findViewById(R.id.height);
        countrySpinner = findViewById(R.id.country);
        nationalitySpinner = findViewById(R.id.nationality);
        currencySpinner = findViewById(R.id.currency);
        highestEducationSpinner = findViewById(R.id.highestEducation);
        physicalStatusSpinner = findViewById(R.id.physicalStatus);
        culturalBackgroundSpinner = findViewById(R.id.culturalBackground);

        // Called after every view is bound, since the fetched data is written into them.
        loadDetails();
    }


    /**
     * Dispatches by view id; other ids do nothing.
     */
    public void onClick(View view) {
        if(view.getId() == R.id.back)
            onBackPressed();
        else if(view.getId() == R.id.save )
            validateAndSubmit();
    }

    private void submitDetails() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogLayout = getLayoutInflater().inflate(R.layout.dialog_progress, null);
        TextView progressText = dialogLayout.findViewById(R.id.progressText);

        progressText.setText(getString(R.string.updating_personal_details));
        builder.setView(dialogLayout);
        progressDialog = builder.create();
        progressDialog.setCancelable(false);
        progressDialog.show();

        // Height is sent both as its text and as its spinner position. Income goes as "amount
        // (currency)", so "50000" with "USD" gives "50000 (USD)", the form populateFields splits
        // on " (". The last argument is the literal "no".
        new ApiClient().getService().updatePersonalDetails(
                session.getUserId(), session.getLoginToken(),
                createdByValue, maritalStatusValue, motherTongueValue,
                heightValue, heightSpinner.getSelectedItemPosition(), cityValue, countryValue, nationalityValue,
                educationValue, physicalStatusValue, annualIncomeValue + " (" + currencyValue + ")", languagesValue, religionValue, "no"
        ).enqueue(new PersonalSaveCallback(this));
    }



    /**
     * Expects progressDialog to have been created by submitDetails, because the completion handlers
     * dismiss it. The map holds only five of the submitted fields. userId is the session id
     * turned into a string.
     */
    final void saveToFirestore() {
        String userId = String.valueOf(session.getUserId());
        HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put( "height", heightValue);
            hashMap.put( "country", countryValue);
            hashMap.put( "city", cityValue);
            hashMap.put( "education", educationValue);
            hashMap.put( "religion", religionValue);

        // Firestore's update() writes only the listed keys and fails when the document does not
        // exist, which leads to the failure branch. Both listeners dismiss the dialog.
        FirebaseFirestore.getInstance()
                .collection("users").document(userId).update(hashMap)
                .addOnSuccessListener(result -> {
                    progressDialog.dismiss();
                    AppUtils.showToast(EditPersonalDetails.this, "Personal details have been updated.", Toast.LENGTH_SHORT);
                    // On success the screen is left through onBackPressed.
                    onBackPressed();
                })
                .addOnFailureListener(e -> {
                    progressDialog.dismiss();
                    // On failure the screen stays with the entered values, so saving can be tried
                    // again.
                    AppUtils.showToast(EditPersonalDetails.this, "Check your internet connection.", Toast.LENGTH_SHORT);
                });
    }



    private void validateAndSubmit() {
        AppUtils.hideKeyboard(this);

        String errorMsg;

        // Checks run top to bottom and only the first failure is reported; a spinner returning
        // true from isSelected() counts as missing. Text checks use the untrimmed text, so an
        // input holding only spaces passes.
        if( createdBySpinner.isSelected() )
            errorMsg = "Please select profile created by.";
        else if( maritalStatusSpinner.isSelected() )
            errorMsg = "Please select your marital status.";
        else if( motherTongueSpinner.isSelected() )
            errorMsg = "Please select your mother tongue.";
        else if( languagesInput.getText().toString().isEmpty() )
            errorMsg = "Write at least one language that you can speak.";
        else if( heightSpinner.isSelected() )
            errorMsg = "Please select your height.";
        else if( physicalStatusSpinner.isSelected() )
            errorMsg = "Please select your physical status.";
        else if( culturalBackgroundSpinner.isSelected() )
            errorMsg = "Please select your religion.";
        else if( highestEducationSpinner.isSelected() )
            errorMsg = "Please select your highest language.";
        else if( countrySpinner.isSelected() )
            errorMsg = "Please select your country of residence.";
        else if( cityInput.getText().toString().isEmpty() )
            errorMsg = "Please enter your city name.";
        else if( nationalitySpinner.isSelected() )
            errorMsg = "Please select your citizenship.";
        else if( currencySpinner.isSelected() )
            errorMsg = "Please select your currency.";
        else if( annualIncomeInput.getText().toString().isEmpty() )
            errorMsg = "Please enter your annual income.";
        else {
            // Values are copied only after every check passes, so a failed save leaves the fields
            // holding whatever an earlier save put there.
            createdByValue      = createdBySpinner.getSelectedItem();
            maritalStatusValue  = maritalStatusSpinner.getSelectedItem();
            motherTongueValue   = motherTongueSpinner.getSelectedItem();
            heightValue         = heightSpinner.getSelectedItem();
            countryValue        = countrySpinner.getSelectedItem();
            nationalityValue    = nationalitySpinner.getSelectedItem();
            currencyValue       = currencySpinner.getSelectedItem();
            educationValue      = highestEducationSpinner.getSelectedItem();
            physicalStatusValue = physicalStatusSpinner.getSelectedItem();
            // Income, city and languages are stored as typed, without trimming; the languages text
            // can end with the ", " the tokenizer appends.
            annualIncomeValue   = annualIncomeInput.getText().toString();

            cityValue = cityInput.getText().toString();
            religionValue = culturalBackgroundSpinner.getSelectedItem();
            languagesValue = languagesInput.getText().toString();

            submitDetails();
            // The return skips the toast below, which runs only when a check failed and set
            // errorMsg.
            return;
        }

        AppUtils.showToast(this, errorMsg, Toast.LENGTH_LONG);
    }


    private void loadDetails() {
        // Asynchronous; the response goes to PersonalFetchCallback.
        new ApiClient().getService().getPersonalDetails(
                        session.getUserId(),
                        session.getLoginToken())
                        .enqueue(new PersonalFetchCallback(this));
    }


    /**
     * Expects location in the form "city, country" (split on its last ", ", as a city may hold
     * one) and income in the form "amount (currency)". If either separator is missing, the [1]
     * index fails. For example, "50000 (USD)" splits on " (" into "50000" and "USD)", and then
     * the ")" is removed.
     */
    void populateFields(PersonalDetails personalDetails) {
        // The lookahead matches a ", " only when no other ", " follows it, so "a, b, c" gives "a,
        // b" and "c".
        String[] location = personalDetails.getLocation().split(", (?!.*, )");
        // The parenthesis is escaped because split takes a regular expression, in which a bare "("
        // does not compile.
        String[] annualIncome = personalDetails.getAnnualIncome().split(" \\(");

        createdBySpinner.setSelection(personalDetails.getCreatedBy());
        maritalStatusSpinner.setSelection(personalDetails.getMaritalStatus());
        motherTongueSpinner.setSelection(personalDetails.getMotherTongue());
        languagesInput.setText(personalDetails.getLanguagesKnown());
        heightSpinner.setSelection(personalDetails.getHeight());
        cityInput.setText(location[0]);
        countrySpinner.setSelection(location[1]);
        nationalitySpinner.setSelection(personalDetails.getNationality());
        annualIncomeInput.setText(annualIncome[0]);
        currencySpinner.setSelection(annualIncome[1].replace(")",""));
        highestEducationSpinner.setSelection(personalDetails.getHighestEducation());
        physicalStatusSpinner.setSelection(personalDetails.getPhysicalStatus());
        culturalBackgroundSpinner.setSelection(personalDetails.getCulturalBackground());
    }
}
