/*
 * Declares the callbacks that a listener implements to receive push-notification events. There are
 * callbacks for registration finishing, for setting, getting and resetting user data, for fetching
 * segments, and for incoming notifications. The user-data and segment callbacks each carry a
 * token, a response code and a result string.
 */
package com.calranor.orion.pushnotifications;

public interface PushNotificationsEvents
{
    public void OnHoustonRegistrationFinished(final String token, final String login, final String error);

    public void OnHoustonUserDataSet(final String token, final int responseCode, final String message);

    public void OnHoustonUserDataGet(final String token, final int responseCode, final String segmentsResult);

    public void OnHoustonUserDataReset(final String token, final int responseCode, final String segmentsResult);

    public void OnHoustonUserSegmentsGet(final String token, final int responseCode, final String segmentsResult);

    public void OnNotificationReceived(final String id, final Boolean isAction, Boolean isForeground, final String title, final String message, final String additionalJSONObject);
}
