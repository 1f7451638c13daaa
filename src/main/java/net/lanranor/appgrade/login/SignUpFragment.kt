/*
 * Collects the sign-up text fields when Next is pressed and opens the restricted interest step
 * with them. No field is checked or sent from this screen.
 */
package net.lanranor.appgrade.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText

import net.lanranor.R
import net.lanranor.appgrade.login.restricted.RestrictedFormInterestFragment
import net.lanranor.framework.app.ContentFragment

/** The sign-up form: its eight fields go on to the interest step, which sends the sign-up. */
class SignUpFragment : ContentFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_sign_up, container, false)
        // The order must match the parameters of newInstance: values[0] comes from the name field
        // and values[7] from the LinkedIn URL field.
        val fields = intArrayOf(R.id.sign_up_name, R.id.sign_up_email, R.id.sign_up_password, R.id.sign_up_phone,
                R.id.sign_up_info, R.id.sign_up_job_title, R.id.sign_up_company, R.id.sign_up_linkedin_url)
        view.findViewById<View>(R.id.sign_up_next).setOnClickListener {
            // The fields are read when Next is pressed, so every edit made up to that press is
            // included.
            val values = fields.map { view.findViewById<EditText>(it).text.toString() }
            baseActivity.switchContent(RestrictedFormInterestFragment.newInstance(values[0], values[1], values[2], values[3], values[4], values[5], values[6], values[7]))
        }
        return view
    }

    override fun getPageName(): String = "SignUp"
}
