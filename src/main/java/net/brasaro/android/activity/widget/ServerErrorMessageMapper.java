/*
 * Turns a ServerRequestException reason into a string resource id for a user-facing message. It
 * uses a fixed table filled once in the static block, and a default for any reason not in it.
 */
package net.brasaro.android.activity.widget;

import java.util.HashMap;
import java.util.Map;

import net.brasaro.android.R;
import net.brasaro.android.api.exception.ServerRequestException;

/**
* A simple map which defines mappings from ServerRequestException Reasons to error messages
*/
public final class ServerErrorMessageMapper {
    private static final Map<ServerRequestException.Reason, Integer> errorMessages = new HashMap<ServerRequestException.Reason, Integer>();
    // initialiser
    static {
        errorMessages.put(ServerRequestException.Reason.NotAuthorized, R.string.application_noauth_title);
        errorMessages.put(ServerRequestException.Reason.UrlNotFound, R.string.widget_no_server);
        errorMessages.put(ServerRequestException.Reason.InternalServerError, R.string.application_servererror_message_widget);
        errorMessages.put(ServerRequestException.Reason.InvalidServerResponse, R.string.widget_no_server);
    }

    public static int getErrorMessage(ServerRequestException.Reason reason) {
        int message;

        // A null or unmapped reason fails containsKey, so it gets widget_connect_failed instead of
        // unboxing a missing Integer.
        if (errorMessages.containsKey(reason)) {
            message = errorMessages.get(reason);
        } else {
            message = R.string.widget_connect_failed;
        }

        return message;
    }
}
