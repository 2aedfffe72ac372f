/*
 * Re-enables the keyguard and clears the stored lock, but only when the user has not touched the
 * screen and a lock is still held.
 */
package com.norvezo.etfetion;

final class ResumeRunnable implements Runnable {
    final NewMessageActivity activity;

    ResumeRunnable(NewMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (!activity.userTouched && activity.keyguardLock != null) {
            activity.keyguardLock.reenableKeyguard();
            NewMessageActivity.clearKeyguardLock(activity);
        }
    }
}
