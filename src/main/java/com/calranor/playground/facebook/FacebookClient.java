package com.calranor.playground.facebook;

import com.calranor.playground.FirstPartyClientInterface;
import com.calranor.playground.FirstPartyId;

/**
 * The Facebook first-party client that FirstPartyBinder registers with the facade's first-parties client.
 */
public class FacebookClient extends FirstPartyClientInterface {
	@Override
	public int GetId()
	{
		return FirstPartyId.kFacebook;
	}
}
