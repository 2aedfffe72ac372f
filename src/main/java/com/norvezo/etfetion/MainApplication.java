/*
 * Process-wide state shared by the app's screens, reachable from anywhere through getInstance once
 * onCreate has stored the instance. It holds the logged-in user, the buddy list and map, and
 * public flags and counters such as pageState.
 */
package com.norvezo.etfetion;

import android.app.Application;

import com.norvezo.etfetion.model.Buddy;
import com.norvezo.etfetion.model.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class MainApplication extends Application
{
	private User session;
	public boolean buddiesChanged = true;
	public boolean statusChanged = false;
	public boolean busy = false;
	public int titleTransparency = 80;
	public int unreadCount = 0;
	/**
	 * LoginActivity sets this to 3 while it is resumed and back to 0 when it pauses.
	 */
	public int pageState = 0;
	
	public List buddies = new ArrayList();
	public HashMap buddyMap = new HashMap();
	
	private static MainApplication instance;
	
	public static MainApplication getInstance()
	{
		// Null until onCreate has run.
		return instance;
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		instance = this;
	}

	public final void setSession(User session)
	{
		this.session = session;		
	}
	
	public final User getSession()
	{
		return session;		
	}

	public final Buddy findBuddy(String uri)
	{
		// Linear scan that returns the first buddy whose uri equals the argument, or null when
		// none does.
		for (Iterator it = buddies.iterator(); it.hasNext();)
		{
			Buddy buddy = (Buddy)it.next();
			if (buddy.getUri().equals(uri))
			{
				return buddy;
			}				
		}			
		return null;
	}

}
