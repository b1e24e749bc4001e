/*
 * Shows a score screen for the signed-in user or for another member, filling string templates with
 * the name passed in the intent, and wires buttons that open the billing, invite and credit
 * balance screens.
 */
package com.ixsarex.getmerated.activities

import android.content.Intent
import android.os.Bundle
import android.view.View

import com.ixsarex.getmerated.GetMeRatedFragmentActivity
import com.ixsarex.getmerated.R
import com.ixsarex.getmerated.utils.Util

import kotlinx.android.synthetic.main.score.*

class ScoreActivity : GetMeRatedFragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.score)

        setSupportActionBar(toolbar)
        supportActionBar?.setHomeButtonEnabled(true)
        toolbar.setNavigationOnClickListener({ onBackPressed() })

        val memberName: String? = intent.getStringExtra("member_name")
        val isOther: Boolean = intent.getBooleanExtra("other_profile", false)

        // The score arrives as an int extra; when the extra is missing, 0 is shown.
        score.setText(intent.getIntExtra("score", 0).toString())

        // For another member, the member_name extra with 's appended fills the first two
        // templates, and the bare name fills the second description, which is made visible.
        if (isOther) {
            whos_score.setText(String.format(resources.getString(R.string.score_my), "$memberName's"))

            description_1.setText(String.format(resources.getString(R.string.score_description_1),
                    "$memberName's"))

            description_2.setVisibility(View.VISIBLE)
            description_2.setText(String.format(resources.getString(R.string.score_description_2),
                    memberName))
        } else {
            // On one's own score screen the second description is hidden, and the fixed words
            // Yours and My fill the templates.
            description_2.setVisibility(View.GONE)

            description_1.setText(String.format(resources.getString(R.string.score_description_1),
                    "Yours"))

            whos_score.setText(String.format(resources.getString(R.string.score_my), "My"))
        }

        // Each of these buttons opens its screen with a plain startActivity and waits for no
        // result.
        buy_credits_button.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val intent = Intent(this@ScoreActivity, BillingActivity::class.java)
                startActivity(intent)
            }
        })

        invite_button.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val intent = Intent(this@ScoreActivity, FeedsAddressActivity::class.java)
                startActivity(intent)
            }
        })

        view_balance.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val intent = Intent(this@ScoreActivity, CreditsActivity::class.java)
                startActivity(intent)
            }
        })

        // Boost only shows a toast and opens no screen.
        boost_score.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                Util.showToast(this@ScoreActivity, "Coming soon, stay tuned ...")
            }
        })
    }
}
