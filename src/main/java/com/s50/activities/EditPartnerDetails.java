/*
 * Lets a member edit their partner preferences. onCreate binds the spinners and text inputs, then
 * requests the stored preferences through ApiClient with a PartnerDetailsCallback that holds this
 * activity, and populateFields maps a PartnerDetails onto the form. Pressing save runs
 * collectAndSave, which reads every spinner and input into the String fields, puts "Any" in place
 * of a value wherever the spinner's isSelected() returns true, and then calls submitPreferences.
 * That method shows a non-cancelable progress dialog, keeps it in progressDialog, and enqueues the
 * update with a PartnerUpdateCallback. Only collectAndSave fills the String fields, so
 * submitPreferences must run after it.
 */
package com.s50.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.s50.R;
import com.s50.api.ApiClient;
import com.matrimony.profile.model.PartnerDetails;
import com.s50.lib.spinner.SearchableSpinner;
import com.cydatec.utils.AppUtils;
import com.cydatec.utils.SessionManager;
import com.cydatec.utils.VisibilityWatcher;

public class EditPartnerDetails extends AppCompatActivity {
    /**
     * Request values built by collectAndSave and read by submitPreferences; each holds either a
     * spinner's selected item or "Any".
     */
    String motherTongueValue, nationalityValue, educationValue, physicalStatusValue, culturalBackgroundValue, occupationValue;
    /**
     * Composite values: heightRange and ageRange join a min and a max with " to " and " - ", and
     * location joins city and country with ", ". populateFields splits on these same separators
     * when loading.
     */
    String heightRange, ageRange, aboutText, location;
    ProgressBar progressBar;
    LinearLayout inputFields;
    SearchableSpinner motherTongueSpinner, minAgeSpinner, maxAgeSpinner, minHeightSpinner, maxHeightSpinner, countrySpinner, nationalitySpinner, educationSpinner, physicalStatusSpinner, culturalBackgroundSpinner, occupationSpinner;
    TextView cityLabel, aboutLabel;
    EditText cityInput, aboutInput;
    SessionManager session;
    /**
     * Created in submitPreferences and null until the first save. It is package-private, so any
     * class in this package that holds the activity can reach it.
     */
    AlertDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_partner_details);

        session = new SessionManager(this);

        progressBar = findViewById(R.id.progressBar);
        inputFields = findViewById(R.id.inputFields);
        aboutLabel = findViewById(R.id.aboutLabel);
        cityLabel = findViewById(R.id.cityLabel);

        aboutInput = findViewById(R.id.about);
        cityInput = findViewById(R.id.city);

        // Each VisibilityWatcher is given the label for its input and receives every text change
        // of that input.
        aboutInput.addTextChangedListener(new VisibilityWatcher(aboutLabel));
        cityInput.addTextChangedListener(new VisibilityWatcher(cityLabel));

        motherTongueSpinner = findViewById(R.id.motherTongue);
        minAgeSpinner = findViewById(R.id.minAge);
        maxAgeSpinner = findViewById(R.id.maxAge);
        minHeightSpinner = findViewById(R.id.minHeight);
        maxHeightSpinner = findViewById(R.id.maxHeight);
        countrySpinner = findViewById(R.id.country);
        nationalitySpinner = findViewById(R.id.nationality);
        educationSpinner = findViewById(R.id.highestEducation);
        physicalStatusSpinner = findViewById(R.id.physicalStatus);
        occupationSpinner = findViewById(R.id.occupation);
        culturalBackgroundSpinner = findViewById(R.id.culturalBackground);

        // Runs last, so every view is bound before the fetched data can be written into it.
        loadPreferences();
    }


    /**
     * Dispatches by view id; ids other than back and save are ignored.
     */
    public void onClick(View view) {
        if(view.getId() == R.id.back ) {
            onBackPressed();
        } else if(view.getId() == R.id.save ) {
            collectAndSave();
        }
    }

    private void collectAndSave() {
        AppUtils.hideKeyboard(this);

        motherTongueValue   = motherTongueSpinner.getSelectedItem();

        // Height and age are first built from both spinners as they stand, so "21" and "30" give
        // "21 - 30". The checks below overwrite these when either spinner reports isSelected().
        heightRange         = minHeightSpinner.getSelectedItem() + " to " + maxHeightSpinner.getSelectedItem();
        location            = cityInput.getText().toString().trim() + ", " + countrySpinner.getSelectedItem();
        nationalityValue    = nationalitySpinner.getSelectedItem();
        educationValue      = educationSpinner.getSelectedItem();
        physicalStatusValue = physicalStatusSpinner.getSelectedItem();
        culturalBackgroundValue  = culturalBackgroundSpinner.getSelectedItem();
        occupationValue     = occupationSpinner.getSelectedItem();

        ageRange    = minAgeSpinner.getSelectedItem() + " - " + maxAgeSpinner.getSelectedItem();
        aboutText   = aboutInput.getText().toString().trim();

        // If only the min spinner reports isSelected(), the result is "Any - <max>". If only the
        // max spinner does, it is "<min> - Any", and if both do, plain "Any". When neither does,
        // the joined value stays.
        if( minAgeSpinner.isSelected() && !maxAgeSpinner.isSelected() )
            ageRange = "Any - " + maxAgeSpinner.getSelectedItem();
        else if( !minAgeSpinner.isSelected() && maxAgeSpinner.isSelected() )
            ageRange = minAgeSpinner.getSelectedItem() + " - Any";
        else if( minAgeSpinner.isSelected() && maxAgeSpinner.isSelected() )
            ageRange = "Any";

        // Height follows the same three cases with " to " as separator. For example, a min spinner
        // reporting isSelected() gives "Any to <max>".
        if( minHeightSpinner.isSelected() && !maxHeightSpinner.isSelected() )
            heightRange = "Any to " + maxHeightSpinner.getSelectedItem();
        else if( !minHeightSpinner.isSelected() && maxHeightSpinner.isSelected() )
            heightRange = minHeightSpinner.getSelectedItem() + " to Any";
        else if( minHeightSpinner.isSelected() && maxHeightSpinner.isSelected() )
            heightRange = "Any";

        // Each single-value spinner from here on follows one rule: when isSelected() returns true,
        // its value becomes "Any".
        if( motherTongueSpinner.isSelected() )
            motherTongueValue = "Any";

        if( physicalStatusSpinner.isSelected() )
            physicalStatusValue = "Any";

        if( culturalBackgroundSpinner.isSelected() )
            culturalBackgroundValue = "Any";

        if( educationSpinner.isSelected() )
            educationValue = "Any";

        // A country spinner reporting isSelected() keeps the typed city but puts "Any" in the
        // country part.
        if( countrySpinner.isSelected() )
            location = cityInput.getText().toString().trim() + ", Any";

        // This runs after the country check, so an empty city replaces that result. A chosen
        // country gives "Any, <country>", and no country gives "Any, Any"; a city with no country
        // gives "<city>, Any". The text is checked untrimmed, so spaces alone count as a city.
        if( cityInput.getText().toString().isEmpty() )
            if( !countrySpinner.isSelected() )
                location = "Any" + ", " + countrySpinner.getSelectedItem();
            else
                location = "Any, Any";

        if( nationalitySpinner.isSelected() )
            nationalityValue = "Any";

        if( occupationSpinner.isSelected() )
            occupationValue = "Any";

        if( aboutText == null )
            aboutText = "-";

        // Called only after every value is final, because submitPreferences sends the fields as
        // they are at call time.
        submitPreferences();
    }

    private void submitPreferences() {
        // The dialog is non-cancelable, so the user cannot dismiss it; it stays until something
        // calls dismiss on progressDialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogLayout = getLayoutInflater().inflate(R.layout.dialog_progress, null);
        TextView progressText = dialogLayout.findViewById(R.id.progressText);

        progressText.setText(getString(R.string.updating_partner_pref));
        builder.setView(dialogLayout);
        progressDialog = builder.create();
        progressDialog.setCancelable(false);
        progressDialog.show();

        // The values go in the service's parameter order, after the session user id and login
        // token. The call is asynchronous and its outcome goes to PartnerUpdateCallback.
        new ApiClient().getService().updatePartnerDetails(
                session.getUserId(), session.getLoginToken(),
                aboutText, ageRange, motherTongueValue, heightRange, location,
                nationalityValue, educationValue, physicalStatusValue, culturalBackgroundValue,
                occupationValue).enqueue(new PartnerUpdateCallback(this));
    }


    private void loadPreferences() {
        // Asynchronous; the form keeps its layout defaults until the callback acts on the
        // response.
        new ApiClient().getService().getPartnerDetails(
                session.getUserId(), session.getLoginToken())
                .enqueue(new PartnerDetailsCallback(this));
    }

    /**
     * In age, height and location, a value without its separator ("-" when nothing is stored, or
     * "Any") leaves those spinners as they are.
     */
    void populateFields(PartnerDetails partnerDetails) {
        // Single-value fields are handed to setSelection by their stored text, including a stored
        // "Any".
        motherTongueSpinner.setSelection(partnerDetails.getMotherTongue());

        if(partnerDetails.getAge().contains(" - ")) {
            // Splitting on the separator that collectAndSave joined with recovers min and max, so
            // "21 - 30" gives "21" and "30".
            String[] age = partnerDetails.getAge().split(" - ");
            minAgeSpinner.setSelection(age[0]);
            maxAgeSpinner.setSelection(age[1]);
        }

        if(partnerDetails.getHeight().contains(" to ")) {
            String[] height = partnerDetails.getHeight().split(" to ");
            minHeightSpinner.setSelection(height[0]);
            maxHeightSpinner.setSelection(height[1]);
        }

        aboutInput.setText(partnerDetails.getAbout());

        if(partnerDetails.getLocation().contains(", ")) {
            // The first part fills the city text and the second selects the country, reversing the
            // "city, country" join.
            String[] location = partnerDetails.getLocation().split(", ");
            cityInput.setText(location[0]);
            countrySpinner.setSelection(location[1]);
        }

        occupationSpinner.setSelection(partnerDetails.getOccupation());
        nationalitySpinner.setSelection(partnerDetails.getNationality());
        educationSpinner.setSelection(partnerDetails.getHighestEducation());
        physicalStatusSpinner.setSelection(partnerDetails.getPhysicalStatus());
        culturalBackgroundSpinner.setSelection(partnerDetails.getCulturalBackground());
    }
}
