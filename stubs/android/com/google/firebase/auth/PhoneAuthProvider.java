/*
 * Stand-in for Firebase Authentication's PhoneAuthProvider (not served here). No SMS is sent: each
 * request issues a fresh random code and verification id for the number and, on the main thread,
 * reports the code as sent and then as read automatically from the device, or fails for a number
 * that is not "+" and digits.
 */
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class PhoneAuthProvider {

    private static final PhoneAuthProvider instance = new PhoneAuthProvider();
    private static final Map<String, String> issuedCodes = new ConcurrentHashMap<>();
    private static final SecureRandom random = new SecureRandom();

    public static PhoneAuthProvider getInstance() {
        return instance;
    }

    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    static boolean isIssued(String verificationId, String smsCode) {
        return verificationId != null && smsCode != null && smsCode.equals(issuedCodes.get(verificationId));
    }

    /**
     * Timeout and activity are ignored; codes never expire, and each request completes
     * automatically, which Firebase does only on instant verification or auto-retrieval.
     */
    public void verifyPhoneNumber(final String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  final OnVerificationStateChangedCallbacks callbacks) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (phoneNumber == null || !phoneNumber.matches("\\+\\d+")) {
                    callbacks.onVerificationFailed(new FirebaseException("Invalid phone number: " + phoneNumber));
                    return;
                }
                String verificationId = UUID.randomUUID().toString();
                String code = String.format("%06d", random.nextInt(1000000));
                issuedCodes.put(verificationId, code);
                callbacks.onCodeSent(verificationId, new ForceResendingToken());
                callbacks.onVerificationCompleted(new PhoneAuthCredential(verificationId, code));
            }
        });
    }

    public static class ForceResendingToken {
    }

    public abstract static class OnVerificationStateChangedCallbacks {

        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }
    }
}
