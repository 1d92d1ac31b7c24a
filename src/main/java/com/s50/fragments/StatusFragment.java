/*
 * Inflates the fragment_status layout and nothing more; the onActivityCreated override and the
 * StatusListener interface add no behavior.
 */
package com.s50.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.s50.R;

public class StatusFragment extends Fragment {

	public StatusFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_status, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	public interface StatusListener {
	}
}
