/*
 * Shows the live list in a TinyWebView: the tab layout is inflated, and once the activity exists
 * the web view is looked up and pointed at the site's "/live/live-list" page.
 */
package com.evvazo.longzhidui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evvazo.longzhidui.R;
import com.evvazo.longzhidui.tiny.TinyWebView;
import com.evvazo.longzhidui.utils.Utils;

public class MainLiveFragment extends Fragment {

	public TinyWebView webView = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.tab_live_layout, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// The view is looked up through the activity's hierarchy, not this fragment's view, and
		// this can only happen once getActivity is available.
		webView = (TinyWebView) getActivity().findViewById(R.id.live_webview);
		webView.setUrl(Utils.getSiteUrl(getActivity(), "/live/live-list"));
	}

	@Override
	public void onResume() {
		super.onResume();
	}

}
