/*
 * Stand-in for Firebase Authentication's FirebaseAuth (not served here): signs in with a phone
 * credential when its code is the one PhoneAuthProvider issued for that verification id.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class FirebaseAuth {

    private static final FirebaseAuth instance = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        if (PhoneAuthProvider.isIssued(credential.getVerificationId(), credential.getSmsCode())) {
            source.setResult(new AuthResult() {
            });
        } else {
            source.setException(new FirebaseAuthInvalidCredentialsException("The verification code is invalid."));
        }
        return source.getTask();
    }

    /**
     * Empty here; Firebase clears its current user.
     */
    public void signOut() {
    }
}
