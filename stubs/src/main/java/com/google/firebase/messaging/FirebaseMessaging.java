/*
 * Stand-in for the Firebase Cloud Messaging SDK's FirebaseMessaging (the real SDK can't be had
 * here): subscribeToTopic prints the topic and keeps it, once, in the public list topics.
 */
package com.google.firebase.messaging;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FirebaseMessaging {

    public static final List<String> topics = Collections.synchronizedList(new ArrayList<String>());

    private static FirebaseMessaging instance;

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public void subscribeToTopic(String topic) {
        System.out.println("FirebaseMessaging subscribeToTopic " + topic);
        if (!topics.contains(topic)) {
            topics.add(topic);
        }
    }
}
