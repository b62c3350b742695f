// Stand-in for Firebase Authentication (not served here): email and password sign-in succeeds when both are given.
package com.google.firebase.auth;

import android.text.TextUtils;

import com.google.android.gms.tasks.Task;

public class FirebaseAuth {
    private static FirebaseAuth instance;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        return new Task<>(!TextUtils.isEmpty(email) && !TextUtils.isEmpty(password));
    }
}
