/*
 * Once the interest form is done, this fragment leaves the login flow and opens the main screen.
 * newInstance stores the eight form strings in the fragment's arguments under fixed keys, where
 * code using the same key strings can read them. openNextScreen is the only override: it dismisses
 * the progress dialog, finishes the host activity and starts MainActivity.
 */
package net.lanranor.appgrade.login.restricted

import android.content.Intent
import android.os.Bundle

import net.lanranor.appgrade.login.FormInterestFragment
import net.lanranor.appgrade.main.MainActivity

class RestrictedFormInterestFragment : FormInterestFragment() {
    override fun openNextScreen() {
        baseActivity.dismissProgressDialog()
        // finish() only marks the activity to close, so activity is still attached when the next
        // line uses it as the Intent's context. The host leaves the back stack, so Back from
        // MainActivity does not return to it.
        activity!!.finish()
        startActivity(Intent().setClass(activity!!, MainActivity::class.java))
    }

    companion object {
        private val NAME = "name"
        private val EMAIL = "email"
        private val PASSWORD = "password"
        private val PHONE = "phone"
        private val INFO = "info"
        private val JOB_TITLE = "jobTitle"
        private val COMPANY = "company"
        private val LINKEDIN_URL = "linkedin_url"

        fun newInstance(
            name: String, email: String, password: String, phone: String,
            info: String, jobTitle: String,
            company: String, linkedinUrl: String): RestrictedFormInterestFragment {
            val fragment = RestrictedFormInterestFragment()
            fragment.arguments = Bundle()
            fragment.arguments!!.putString(NAME, name)
            fragment.arguments!!.putString(EMAIL, email)
            fragment.arguments!!.putString(PASSWORD, password)
            fragment.arguments!!.putString(PHONE, phone)
            fragment.arguments!!.putString(INFO, info)
            fragment.arguments!!.putString(JOB_TITLE, jobTitle)
            fragment.arguments!!.putString(COMPANY, company)
            fragment.arguments!!.putString(LINKEDIN_URL, linkedinUrl)
            return fragment
        }
    }

}
