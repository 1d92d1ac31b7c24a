/*
 * Activity that only sets the single-post layout in onCreate. It loads and binds no data.
 */
package com.s50.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.s50.R;

public class SingleUserPost extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_user_post);
    }
}
