package com.ixsarex.getmerated.activities;

/**
 * The "need help" and terms pages of the login and sign-up screens. It is WebViewActivity under
 * the name those screens start: the page comes in the "url" extra.
 */
public class HelpActivity extends WebViewActivity {
}
