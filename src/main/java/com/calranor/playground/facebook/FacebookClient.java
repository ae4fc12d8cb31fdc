/*
 * Routes the SDK's first-party calls by their native type: ImplementCall narrows a check-login or
 * login call and hands it to the manager, GetId names the Facebook first party, and the display
 * callback is stored by the manager for later events.
 */
package com.calranor.playground.facebook;

import com.calranor.playground.AsyncMethodInterface;
import com.calranor.playground.DisplayCallbackInterface;
import com.calranor.playground.FirstPartyCheckLogin;
import com.calranor.playground.FirstPartyClientInterface;
import com.calranor.playground.FirstPartyId;
import com.calranor.playground.FirstPartyLogin;

/**
 * The Facebook first-party client that FirstPartyBinder registers with the facade's first-parties client. The SDK's
 * calls go to FacebookManager.
 */
public class FacebookClient extends FirstPartyClientInterface {
	@Override
	public int GetId()
	{
		return FirstPartyId.kFacebook;
	}

	@Override
	public void BindDisplayCallback(DisplayCallbackInterface callback)
	{
		FacebookManager.bindDisplayCallback(callback);
	}

	@Override
	public boolean ImplementCall(AsyncMethodInterface functionCall)
	{
		if (FirstPartyCheckLogin.IsSameType(functionCall))
		{
			FacebookManager.checkLogin(FirstPartyCheckLogin.DynamicCast(functionCall));
		}
		else if (FirstPartyLogin.IsSameType(functionCall))
		{
			FacebookManager.login(FirstPartyLogin.DynamicCast(functionCall));
		}
		else
		{
			// Any other call type is not handled here, and false tells the caller so.
			return false;
		}
		return true;
	}
}
