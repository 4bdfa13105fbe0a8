/*
 * Stand-in for Firebase Authentication's FirebaseAuthInvalidCredentialsException (not served here):
 * a sign-in refused for a wrong code.
 */
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

public class FirebaseAuthInvalidCredentialsException extends FirebaseException {

    public FirebaseAuthInvalidCredentialsException(String message) {
        super(message);
    }
}
