/*
 * Dagger component built from AppModule under singleton scope; it hands out the shared preferences
 * object and fills injected fields in GetMeRatedFragment, GetMeRatedFragmentActivity and
 * BillingActivity.
 */
package com.ixsarex.getmerated.config

import com.ixsarex.getmerated.GetMeRatedFragment
import com.ixsarex.getmerated.GetMeRatedFragmentActivity
import com.ixsarex.getmerated.activities.BillingActivity
import com.ixsarex.getmerated.bo.GMRAppPreferences
import dagger.Component
import javax.inject.Singleton

@Singleton
@Component(modules = [AppModule::class])
interface AppComponent {
    fun getPrefs(): GMRAppPreferences

    fun inject(getMeRatedFragment: GetMeRatedFragment)
    fun inject(getMeRatedFragmentActivity: GetMeRatedFragmentActivity)
    fun inject(billingActivity: BillingActivity)
}
