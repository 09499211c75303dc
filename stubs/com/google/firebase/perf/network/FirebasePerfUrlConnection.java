// Stand-in for Firebase Performance's URL instrumentation: hands the connection back untouched.
package com.google.firebase.perf.network;

public class FirebasePerfUrlConnection {
    public static Object instrument(Object connection) {
        return connection;
    }
}
