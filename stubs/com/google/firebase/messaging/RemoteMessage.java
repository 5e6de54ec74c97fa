/*
 * Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging). The push service and its
 * server do not exist here: the service is a plain Service with empty onNewToken / onMessageReceived,
 * and a message holds its data pairs.
 */
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = new HashMap<>(data);
    }

    public Map<String, String> getData() {
        return data;
    }
}
