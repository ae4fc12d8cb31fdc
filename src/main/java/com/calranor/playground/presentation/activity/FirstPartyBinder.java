/*
 * Keeps a static list of first-party login clients and forwards activity events to the
 * per-platform managers. Each step runs only when PlaygroundManager has a facade. registerClients
 * builds the list once and registers a Facebook client and a UbiMobile client with the facade's
 * first-parties client. unregisterClients undoes this: it unregisters each client by id, deletes
 * each one and clears the list. The other methods pass the launch activity, root view, activity
 * results and login cancellation on to FacebookManager, and the launch activity also to
 * UbiMobileManager.
 */
package com.calranor.playground.presentation.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.calranor.playground.Facade;
import com.calranor.playground.FirstPartiesClient;
import com.calranor.playground.FirstPartyClientInterface;
import com.calranor.playground.facebook.FacebookClient;
import com.calranor.playground.facebook.FacebookManager;
import com.calranor.playground.presentation.PlaygroundManager;
import com.calranor.playground.presentation.firstparty.ubimobile.UbiMobileClient;
import com.calranor.playground.presentation.firstparty.ubimobile.UbiMobileManager;

import java.util.ArrayList;

public class FirstPartyBinder
{
	private static ArrayList<FirstPartyClientInterface> m_list = null;

	public static void registerClients()
	{
		// The null check makes repeat calls do nothing; clients are created and registered again
		// only after unregisterClients resets the list to null.
		if (m_list == null)
		{
			m_list = new ArrayList<>();
			registerClient(new FacebookClient());
			registerClient(new UbiMobileClient());
		}
	}

	private static void registerClient(FirstPartyClientInterface client)
	{
		Facade facade = PlaygroundManager.getFacade();
		// Without a facade the client is neither registered nor kept, so unregisterClients never
		// sees it.
		if (facade != null)
		{
			facade.GetFirstPartiesClient().Register(client);
			m_list.add(client);
		}
	}

	public static void unregisterClients()
	{
		if (m_list != null)
		{
			Facade facade = PlaygroundManager.getFacade();
			if (facade != null)
			{
				FirstPartiesClient firstPartiesClient = facade.GetFirstPartiesClient();
				for (FirstPartyClientInterface current : m_list)
				{
					firstPartiesClient.Unregister(current.GetId());
				}
			}
			// Deletion runs even when the facade is gone, so every kept client is released whether
			// or not it could be unregistered.
			for (FirstPartyClientInterface current : m_list)
			{
				current.delete();
			}
			m_list = null;
		}
	}

	public static void setLaunchActivity(Activity activity)
	{
		if (PlaygroundManager.getFacade() != null)
		{
			FacebookManager.setLaunchActivity(activity);
			UbiMobileManager.setLaunchActivity(activity);
		}
	}

	public static void setRootView(ViewGroup rootView)
	{
		if (PlaygroundManager.getFacade() != null)
		{
			FacebookManager.setRootView(rootView);
		}
	}


	public static void onActivityStart()
	{
	}

	public static void onActivityStop()
	{
	}

	public static void onActivityChanging()
	{
		if (PlaygroundManager.getFacade() != null)
		{

		}
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (PlaygroundManager.getFacade() != null)
		{
			FacebookManager.onActivityResult(requestCode, resultCode, data);
		}
	}

	public static void onCancelLogin()
	{
		if (PlaygroundManager.getFacade() != null)
		{
			FacebookManager.onCancelLogin();
		}
	}
	public static void onCloseLogin()
	{
		if (PlaygroundManager.getFacade() != null)
		{

		}
	}
}
