/*
 * Edits the signed-in user's family details using five searchable spinners and an about box.
 * onCreate sets up the views, and loadFamilyInfo requests the current values with
 * FamilyInfoCallback as handler; showFamilyInfo fills the inputs from a FamilyInfo. Save runs
 * validateFamilyForm, which copies the inputs into fields only when every check passes.
 * saveFamilyInfo then sends those fields behind a non-cancelable progress dialog, with
 * FamilyInfoUpdateCallback receiving the response.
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

import com.s50.R;
import com.s50.api.ApiClient;
import com.matrimony.profile.model.FamilyInfo;
import com.s50.lib.spinner.SearchableSpinner;
import com.cydatec.utils.AppUtils;
import com.cydatec.utils.SessionManager;
import com.cydatec.utils.VisibilityWatcher;

public class EditFamilyInfo extends AppCompatActivity {

    ProgressBar progressBar;
    private SessionManager session;
    LinearLayout inputFields;
    AlertDialog progressDialog;
    private SearchableSpinner familyValueSpinner, familyTypeSpinner, familyStatusSpinner, religiousValuesSpinner, ethnicitySpinner;
    private EditText aboutInput;
    private String familyValue, familyType, familyStatus, religiousValues, ethnicity, aboutText;

    void showFamilyInfo(FamilyInfo info) {
        familyValueSpinner.setSelection(info.getFamilyValue());
        familyTypeSpinner.setSelection(info.getFamilyType());
        familyStatusSpinner.setSelection(info.getFamilyStatus());
        religiousValuesSpinner.setSelection(info.getReligiousValues());
        ethnicitySpinner.setSelection(info.getEthnicity());
        // A "-" value is not copied, so the box stays empty and validation will ask the user to
        // write about their family.
        if(!info.getAboutFamily().equals("-"))
            aboutInput.setText(info.getAboutFamily());
    }

    private void loadFamilyInfo() {
        new ApiClient().getService().getFamilyInfo(session.getUserId(), session.getLoginToken()).enqueue(new FamilyInfoCallback(this));
    }

    /**
     * Sends the fields written by validateFamilyForm, so it must run only after that method has
     * filled them.
     */
    private void saveFamilyInfo() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.dialog_progress, null);
        TextView messageText = view.findViewById(R.id.progressText);
        messageText.setText(getString(R.string.updating_family_info));
        builder.setView(view);
        progressDialog = builder.create();
        progressDialog.setCancelable(false);
        progressDialog.show();
        new ApiClient().getService().updateFamilyInfo(session.getUserId(), session.getLoginToken(), familyValue, familyType, familyStatus, religiousValues, ethnicity, aboutText).enqueue(new FamilyInfoUpdateCallback(this));
    }

    private void validateFamilyForm() {
        String message;
        AppUtils.hideKeyboard(this);
        // Checks run in this order: the first spinner whose isSelected() returns true supplies the
        // toast, and the spinners after it are not checked.
        if (familyValueSpinner.isSelected()) {
            message = "Please select your family value";
        } else if (familyTypeSpinner.isSelected()) {
            message = "Please select your family type";
        } else if (familyStatusSpinner.isSelected()) {
            message = "Please select your family status";
        } else if (religiousValuesSpinner.isSelected()) {
            message = "Please select your religious values";
        } else if (ethnicitySpinner.isSelected()) {
            message = "Please select your ethnicity";
        } else {
            // The about text is required. A blank one shows its own toast and focuses the box,
            // returning before any field is written.
            if (aboutInput.getText().toString().trim().isEmpty()) {
                AppUtils.showToast(EditFamilyInfo.this, "Please write few words about your family", Toast.LENGTH_SHORT);
                aboutInput.requestFocus();
                return;
            }
            // Fields are written only here, just before saving, so a failed check leaves their
            // earlier values unchanged.
            familyValue = familyValueSpinner.getSelectedItem();
            familyType = familyTypeSpinner.getSelectedItem();
            familyStatus = familyStatusSpinner.getSelectedItem();
            religiousValues = religiousValuesSpinner.getSelectedItem();
            ethnicity = ethnicitySpinner.getSelectedItem();
            aboutText = aboutInput.getText().toString().trim();
            saveFamilyInfo();
            return;
        }
        AppUtils.showToast(EditFamilyInfo.this, message, Toast.LENGTH_SHORT);
    }


    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                return;
            case R.id.save:
                validateFamilyForm();
                return;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_family_info);
        session = new SessionManager(this);
        progressBar = findViewById(R.id.progressBar);
        inputFields = findViewById(R.id.inputFields);
        familyValueSpinner = findViewById(R.id.familyValue);
        familyTypeSpinner = findViewById(R.id.familyType);
        familyStatusSpinner = findViewById(R.id.familyStatus);
        religiousValuesSpinner = findViewById(R.id.religiousValues);
        ethnicitySpinner = findViewById(R.id.ethnicity);
        aboutInput = findViewById(R.id.about);
        TextView aboutLabel = findViewById(R.id.aboutLabel);
        aboutInput.addTextChangedListener(new VisibilityWatcher(aboutLabel));
        // Loaded after every view is found, since the response fills these spinners and the about
        // box.
        loadFamilyInfo();
    }
}
