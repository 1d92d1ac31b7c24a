/*
 * Shows the signed-in user's name and profile picture from the session and handles two taps: the
 * profile row opens the Profile screen and the logout row calls session.logout. Both views are
 * bound in onCreateView. onActivityCreated creates the session and then fills the views, because
 * showProfile reads both.
 */
package com.s50.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.facebook.drawee.view.SimpleDraweeView;
import com.s50.R;
import com.s50.activities.Profile;
import com.cydatec.utils.SessionManager;

public class OptionsFragment extends Fragment implements View.OnClickListener {

	private SimpleDraweeView profilePicture;
	private TextView nameView;
	private SessionManager session;
	private Context context;

	private void showProfile() {
		// The image address comes from the stored session, not from a server query, and is parsed
		// into a Uri for the drawee view.
		profilePicture.setImageURI(Uri.parse(session.getProfileImage()));
		nameView.setText(session.getName());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_options, container, false);
		nameView = view.findViewById(R.id.name);
		profilePicture = view.findViewById(R.id.profilePicture);

		view.findViewById(R.id.profile).setOnClickListener(this);
		view.findViewById(R.id.logout).setOnClickListener(this);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		context = getContext();
		session = new SessionManager(context);
		showProfile();
	}

	@Override
	public void onClick(View v) {
		// Any other view id falls through with no action.
		switch (v.getId()) {
			case R.id.logout:
				session.logout(context);
				break;
			case R.id.profile:
				startActivity(new Intent(context, Profile.class));
				break;
		}
	}

	public interface OptionsListener {
	}
}
