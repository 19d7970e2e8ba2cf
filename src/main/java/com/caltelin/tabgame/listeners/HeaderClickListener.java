/*
 * Handles clicks in the shared header. Every click vibrates, and only the header_home view starts
 * the home activity with FLAG_ACTIVITY_CLEAR_TOP. That flag returns to an existing instance in the
 * task and finishes the activities above it.
 */
package com.caltelin.tabgame.listeners;

import android.content.Intent;
import android.view.View;

import com.caltelin.tabgame.Player;
import com.caltelin.tabgame.R;
import com.caltelin.tabgame.system.Util;

public class HeaderClickListener implements View.OnClickListener
{
	
	/**
	 * Links to the home activity.
	 */
	private static Class homeClass = Player.class;
	
	public static Class getHomeClass()
	{
		return homeClass;
	}
	
	@SuppressWarnings("unused")
	private static final String LOG_TAG = "HeaderClickListener";
	
	@Override
	public void onClick(View v)
	{
		Util.singleButtonVibration(v.getContext());
		
		if (v.getId() == R.id.header_home)
		{
			Intent i = new Intent(v.getContext(), homeClass);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			v.getContext().startActivity(i);
		}
		
	}
	
}
