/*
 * Plugs the Ubimobile first party into the generic first-party client interface and forwards its
 * calls to the static UbiMobileManager. Init picks the UAT or PROD environment from the boolean
 * property, and GetId reports kUbiMobile.
 */
package com.calranor.playground.presentation.firstparty.ubimobile;

import com.calranor.playground.AsyncMethodInterface;
import com.calranor.playground.FirstPartyCheckLogin;
import com.calranor.playground.FirstPartyClientInterface;
import com.calranor.playground.FirstPartyId;
import com.calranor.playground.FirstPartyLogin;
import com.calranor.playground.Properties;
import com.calranor.playground.UbiMobileRemoveToken;

public class UbiMobileClient extends FirstPartyClientInterface {
	@Override
	public void Init(Properties params)
	{
		UbiMobileManager.init(params.GetBool("ubiMobileUseUat"));
	}

	@Override
	public int GetId()
	{
		return FirstPartyId.kUbiMobile;
	}

	@Override
	public boolean ImplementCall(AsyncMethodInterface functionCall)
	{
		// True when the call is one of the three handled types and has been dispatched. Any other
		// call type is left untouched and false is returned.
		boolean bImplemented = true;
		if (FirstPartyCheckLogin.IsSameType(functionCall))
		{
			UbiMobileManager.checkLogin(FirstPartyCheckLogin.DynamicCast(functionCall));
		}
		else if (FirstPartyLogin.IsSameType(functionCall))
		{
			UbiMobileManager.login(FirstPartyLogin.DynamicCast(functionCall));
		}
		else if (UbiMobileRemoveToken.IsSameType(functionCall))
		{
			UbiMobileManager.removeToken(UbiMobileRemoveToken.DynamicCast(functionCall));
		}
		else
		{
			bImplemented = false;
		}

		return bImplemented;
	}
}
