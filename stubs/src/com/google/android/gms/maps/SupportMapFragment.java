// Stand-in for Google Play services Maps (not served here): the fragment that shows the map. Its
// view is a plain View; once attached it hands its GoogleMap to the getMapAsync callbacks, on the
// main thread after the current message, as the real fragment does once the map is ready.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<OnMapReadyCallback> callbacks = new ArrayList<>();
	private GoogleMap map;

	public void getMapAsync(OnMapReadyCallback callback) {
		callbacks.add(callback);
		handOverMap();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (map == null) {
			map = new GoogleMap(context);
		}
		handOverMap();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new View(inflater.getContext());
	}

	private void handOverMap() {
		if (map == null) {
			return;
		}
		for (OnMapReadyCallback callback : callbacks) {
			handler.post(() -> callback.onMapReady(map));
		}
		callbacks.clear();
	}
}
