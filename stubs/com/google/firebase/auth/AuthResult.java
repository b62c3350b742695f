// Stand-in for Firebase Authentication's sign-in result (nothing in it is read).
package com.google.firebase.auth;

public interface AuthResult {
}
