/*
 * Edits the signed-in user's lifestyle with three searchable spinners for food, smoking and
 * drinking plus two free-text boxes. onCreate sets up the views, and loadLifeStyle requests the
 * current values with LifeStyleCallback as handler; showLifeStyle copies a LifeStyle into the
 * inputs. Save runs validateLifeStyleForm, which requires the three spinners, copies all five
 * values into fields and calls saveLifeStyle. saveLifeStyle sends them behind a non-cancelable
 * progress dialog to LifeStyleUpdateCallback.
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
import com.matrimony.profile.model.LifeStyle;
import com.s50.lib.spinner.SearchableSpinner;
import com.cydatec.utils.AppUtils;
import com.cydatec.utils.SessionManager;
import com.cydatec.utils.VisibilityWatcher;

public class EditLifeStyle extends AppCompatActivity {

    ProgressBar progressBar;
    LinearLayout inputFields;
    AlertDialog progressDialog;
    String foodHabits, smoking, drinking, interests, favourites;
    SessionManager session;
    SearchableSpinner foodHabitsSpinner, smokingSpinner, drinkingSpinner;
    EditText interestsInput, favouritesInput;
    TextView interestsLabel, favouritesLabel;

    void showLifeStyle(LifeStyle lifeStyle) {
        foodHabitsSpinner.setSelection(lifeStyle.getFoodHabits());
        smokingSpinner.setSelection(lifeStyle.getSmoking());
        drinkingSpinner.setSelection(lifeStyle.getDrinking());
        // Unlike the family screen, text values are copied as received, with no check for a "-"
        // placeholder.
        interestsInput.setText(lifeStyle.getInterests());
        favouritesInput.setText(lifeStyle.getFavourites());
    }

    private void loadLifeStyle() {
        new ApiClient().getService().getLifeStyle(session.getUserId(), session.getLoginToken()).enqueue(new LifeStyleCallback(this));
    }

    private void saveLifeStyle() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.dialog_progress, null);
        TextView messageText = view.findViewById(R.id.progressText);
        messageText.setText(getString(R.string.update_life_style));
        builder.setView(view);
        progressDialog = builder.create();
        progressDialog.setCancelable(false);
        progressDialog.show();
        // Arguments follow the server call's order: user id, token, then the five lifestyle values
        // written by validateLifeStyleForm.
        new ApiClient().getService().updateLifeStyle(
                session.getUserId(),
                session.getLoginToken(),
                foodHabits,
                smoking,
                drinking,
                interests,
                favourites
        ).enqueue(new LifeStyleUpdateCallback(this));
    }

    private void validateLifeStyleForm() {
        String message;
        AppUtils.hideKeyboard(this);
        // The first spinner whose isSelected() returns true produces the toast, and the checks
        // after it are skipped.
        if (foodHabitsSpinner.isSelected()) {
            message = "Select your food habits";
        } else if (smokingSpinner.isSelected()) {
            message = "Select your smoking habit";
        } else if (drinkingSpinner.isSelected()) {
            message = "Select your drinking habit";
        } else {
            foodHabits = foodHabitsSpinner.getSelectedItem();
            smoking = smokingSpinner.getSelectedItem();
            drinking = drinkingSpinner.getSelectedItem();
            // Interests and favourites are not checked, so they may be sent as empty strings after
            // trimming.
            interests = interestsInput.getText().toString().trim();
            favourites = favouritesInput.getText().toString().trim();
            saveLifeStyle();
            return;
        }
        AppUtils.showToast(this, message, Toast.LENGTH_SHORT);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                return;
            case R.id.save:
                validateLifeStyleForm();
                return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_life_style);
        session = new SessionManager(this);
        progressBar = findViewById(R.id.progressBar);
        inputFields = findViewById(R.id.inputFields);
        foodHabitsSpinner = findViewById(R.id.foodHabits);
        smokingSpinner = findViewById(R.id.smoking);
        drinkingSpinner = findViewById(R.id.drinking);
        interestsInput = findViewById(R.id.interests);
        favouritesInput = findViewById(R.id.favourites);
        interestsLabel = findViewById(R.id.interestsLabel);
        favouritesLabel = findViewById(R.id.favouritesLabel);
        // Each text box gets its own VisibilityWatcher, bound to its own label.
        interestsInput.addTextChangedListener(new VisibilityWatcher(interestsLabel));
        favouritesInput.addTextChangedListener(new VisibilityWatcher(favouritesLabel));
        // Called last so the response finds every spinner and text box already looked up.
        loadLifeStyle();
    }
}
