// Stand-in for the Facebook Android SDK 3.x (Graph requests), which is not served: answers the "me" request of an open session locally from the user a test may set, on the main thread.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import java.util.HashMap;
import java.util.Map;

public class Request {

    private static String meEmail;
    private static String meName;

    private Request() {
    }

    /** Sets who the "me" request answers with; a null value leaves that field out. */
    public static synchronized void setMeUser(String email, String name) {
        meEmail = email;
        meName = name;
    }

    public static void executeMeRequestAsync(final Session session, final GraphUserCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (session == null || !session.isOpened()) {
                    callback.onCompleted(null, new Response());
                    return;
                }
                final Map<String, Object> fields = new HashMap<String, Object>();
                synchronized (Request.class) {
                    if (meEmail != null) {
                        fields.put("email", meEmail);
                    }
                    if (meName != null) {
                        fields.put("name", meName);
                    }
                }
                callback.onCompleted(new GraphUser() {
                    @Override
                    public Map<String, Object> asMap() {
                        return fields;
                    }
                }, new Response());
            }
        });
    }

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }
}
