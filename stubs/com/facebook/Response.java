// Stand-in for the Facebook Android SDK 3.x (request response), which is not served.
package com.facebook;

public class Response {

    Response() {
    }
}
