package com.seldezo.client.core;

/**
 * Outcome of ClientSession.runInitialSetup (config download, then sign-in). Screens override the
 * calls they need; each default passes on to the more general one and ends in onComplete.
 */
public abstract class SetupCallback {

    /** Why the setup failed: a FetchError-style code and the server's or client's text. */
    public static class SigninError {
        private final int code;
        private final String message;

        public SigninError(int code, String message) {
            this.code = code;
            this.message = message;
        }

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }

    /** A failure to download the network's config. */
    public static class Failure extends SigninError {
        public Failure(int code, String message) {
            super(code, message);
        }
    }

    /** The network URL the setup runs for. */
    public String getNetworkUrl() {
        return null;
    }

    public void onSuccess() {
        onComplete();
    }

    public void onError(SigninError error) {
        onFailure(error);
    }

    public void onFailure(SigninError error) {
        if (error instanceof Failure) {
            onFailure((Failure) error);
        } else {
            onComplete();
        }
    }

    public void onFailure(Failure error) {
        onComplete();
    }

    /** Runs once the setup ended, whatever the outcome. */
    public void onComplete() {
    }
}
