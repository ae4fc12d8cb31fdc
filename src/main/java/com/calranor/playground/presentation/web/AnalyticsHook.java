package com.calranor.playground.presentation.web;

import com.calranor.playground.AnalyticsHookBase;

/**
 * The SDK's analytics hook that a web page binds: each event goes on to the page's event callback.
 */
class AnalyticsHook extends AnalyticsHookBase {

	private final MainWebViewInterface m_owner;

	AnalyticsHook(MainWebViewInterface owner) {
		m_owner = owner;
	}

	@Override
	public void OnEvent(String eventName, String jsonData) {
		m_owner.sendEventToWeb(eventName, jsonData);
	}
}
