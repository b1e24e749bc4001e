/*
 * Sets up process-wide services when the app starts and hands them out through static getters: the
 * Dagger component, a Volley request queue running on OkHttp, an image loader sharing that queue,
 * crash reporting and the Facebook SDK. onCreate fills the static fields, so every getter here
 * depends on it having run. Before then the queue and loader getters throw IllegalStateException,
 * while getInstance and getComponent return null. The current member and other preferences live in
 * a GMRAppPreferences object kept in the CoreApplication state store and created on first access.
 * cleanPreferences empties that store and puts fresh state and preference objects back into it.
 */
package com.ixsarex.getmerated;

import android.content.SharedPreferences;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.dratanex.core.CoreApplication;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.ixsarex.getmerated.api.OkHttpStack;
import com.ixsarex.getmerated.bo.GMRAppPreferences;
import com.ixsarex.getmerated.bo.GMRAppState;
import com.ixsarex.getmerated.bo.MemberLoginBean;
import com.ixsarex.getmerated.config.AppComponent;
import com.ixsarex.getmerated.config.AppModule;
import com.ixsarex.getmerated.config.DaggerAppComponent;
import com.ixsarex.getmerated.utils.GMRApiConfigUtil;
import com.facebook.FacebookSdk;
import com.facebook.stetho.Stetho;
import com.facebook.stetho.okhttp.StethoInterceptor;
import com.squareup.okhttp.OkHttpClient;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

public class GMRApplication extends CoreApplication {
    
	/**
	 * Set first thing in onCreate; static callers such as getGMRInAppBillingPreference use it to
	 * reach a Context.
	 */
	private static GMRApplication instance;
    private static AppComponent component;
    
	private static final String TAG = GMRApplication.class.getSimpleName();
	/**
	 * Name of the private SharedPreferences file returned by getGMRInAppBillingPreference.
	 */
	private static final String PREFERENCE_INAPP_BILLING = "PREFERENCE_INAPP_BILLING";
	
    /**
     * Both stay null until onCreate, and the getters below throw rather than return null.
     */
    private static RequestQueue mRequestQueue;
    private static ImageLoader mImageLoader;
    
    public static RequestQueue getRequestQueue() {
        if(mRequestQueue!=null){
            return mRequestQueue;
        }else{
            throw new IllegalStateException("RequestQueue not initialized");
        }
    }

	
	public static ImageLoader getImageLoader(){
		if(mImageLoader!=null){
			return mImageLoader;
		}else{
			throw new IllegalStateException("ImageLoader not initialized");
		}
	}
	
	public static MemberLoginBean getCurrentUser(){
		return getPreferences().getMember();
	}

	/**
	 * Set the current member in the app preferences
	 * */
	public static void setCurrentUser(MemberLoginBean member){
		getPreferences().setMember(member);
	}
	
    public static GMRAppPreferences getPreferences() {
    	// Created on first access and stored under its own class, so later calls return the same
    	// instance until cleanPreferences replaces it.
    	GMRAppPreferences state = getState().get(GMRAppPreferences.class);
        if (state == null) {
            state = new GMRAppPreferences();
            getState().set(GMRAppPreferences.class, state);
        }
        return state;
    }
    
    public static SharedPreferences getGMRInAppBillingPreference(){
    	return getInstance().getSharedPreferences(PREFERENCE_INAPP_BILLING, MODE_PRIVATE);
    }

    /** Get the singleton intance of this class */
	public static GMRApplication getInstance() {
		return instance;
	}

    public static AppComponent getComponent() {
        return component;
    }

    @Override
	public void onCreate() {
        super.onCreate();

		// Assigned before anything else so that code run during the rest of startup can already
		// call getInstance.
		instance = this;

        // Inject module
        component = DaggerAppComponent.builder().appModule(new AppModule(this)).build();

        // The inspector opens the app's databases, preferences and traffic: debug builds only.
        if (BuildConfig.DEBUG) {
            Stetho.initialize(Stetho.newInitializerBuilder(this)
                .enableDumpapp(Stetho.defaultDumperPluginsProvider(this))
                    .enableWebKitInspector(Stetho.defaultInspectorModulesProvider(this)).build());
        }

        // Given the app resources, and run after the component is built but before any request
        // queue exists.
        GMRApiConfigUtil.init(getResources());

		// Add networkIntercepter.
        OkHttpClient client = new OkHttpClient();
        // Every Volley request goes through this client, so in a debug build the Stetho
        // interceptor sees all of them.
        if (BuildConfig.DEBUG) {
            client.networkInterceptors().add(new StethoInterceptor());
        }

        // Volley sends every request through the OkHttp client built above, wrapped in
        // OkHttpStack.
        mRequestQueue = Volley.newRequestQueue(this, new OkHttpStack(client));
		// The loader issues its requests on the same queue and caches bitmaps in the shared
		// BitmapLruCache, so it has to be created after the queue.
		mImageLoader = new ImageLoader(mRequestQueue, BitmapLruCache.getInstance());

		initFabric();

        FacebookSdk.sdkInitialize(getApplicationContext());

	}


	private void initFabric() {

		Fabric.with(new Fabric.Builder(this)
				.kits(getFabricKits())
				.debuggable(BuildConfig.DEBUG)
				.build());

	}

	private Kit[] getFabricKits() {
		// Crash reporting is switched off in debug builds and on in release builds, where DEBUG is
		// false; Fabric's debuggable flag follows the same constant.
		CrashlyticsCore core = new CrashlyticsCore.Builder()
				.disabled(BuildConfig.DEBUG)
				.build();

		Crashlytics crashlytics = new Crashlytics.Builder().core(core).build();

		return new Kit[]{crashlytics};
	}


	public void cleanPreferences(){
		// First the store is cleared and clean() is called on the object getPreferences() returns.
		// Then a new GMRAppState, marked dirty, and a new GMRAppPreferences are stored, so later
		// getPreferences calls return that new object.
		getState().clear();
		getPreferences().clean();
        
		GMRAppState state = new GMRAppState();
        getState().set(GMRAppState.class, state);
        state.dirty();
        
        GMRAppPreferences prefs = new GMRAppPreferences();
        getState().set(GMRAppPreferences.class, prefs);
	}
}
