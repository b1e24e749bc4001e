package com.ixsarex.getmerated.utils;

/**
 * The two ways a login or sign-up screen sends its account to the server: with the typed
 * credentials, or with the Facebook account.
 */
public interface AccountLoginSignUp {

    void doLoginSignUp();

    void doFacebookLoginSignUp();
}
