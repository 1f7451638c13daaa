/*
 * Second step of sign-up. It shows one check box for each category of the current event. When the
 * user sends, it builds a User from the eight text arguments plus the ids of the checked
 * categories and sends it behind a progress dialog. The base class routes the answer to onSuccess
 * or to errorMessage. The class is open, so a subclass can replace openNextScreen.
 */
package net.lanranor.appgrade.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout

import net.lanranor.AppgradeApplication
import net.lanranor.R
import net.lanranor.contentmanager.RequestsManager
import net.lanranor.model.Category
import net.lanranor.model.User
import net.lanranor.util.ResourceManager

/**
 * The interest step of sign-up: the form's fields come as arguments, the user picks categories and
 * the sign-up is sent. Its answer arrives on "form_login_broadcast" ("error" 0 = signed up).
 */
open class FormInterestFragment : LoginAnswerFragment(R.string.form_interest_error_title) {

    /**
     * Keyed by category id. When the view is rebuilt, the new boxes replace the old ones under the
     * same ids.
     */
    private val checks = HashMap<Long, CheckBox>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_form_interest, container, false)
        val list = view.findViewById<LinearLayout>(R.id.form_interest_categories)
        for (category in Category.retrieveAll(AppgradeApplication.getCurrentEventSlug())) {
            val check = CheckBox(context)
            check.text = category.name
            checks[category.id] = check
            list.addView(check)
        }
        view.findViewById<View>(R.id.form_interest_send).setOnClickListener { send() }
        return view
    }

    private fun send() {
        // Throws if the fragment was made without arguments; a missing key only leaves that user
        // field null.
        val args = arguments!!
        val user = User()
        user.name = args.getString("name")
        user.email = args.getString("email")
        user.password = args.getString("password")
        user.phone = args.getString("phone")
        user.info = args.getString("info")
        user.jobTitle = args.getString("jobTitle")
        user.company = args.getString("company")
        user.linkedin_url = args.getString("linkedin_url")
        // The ids of the checked boxes joined by commas. For example, boxes 3 and 7 checked give
        // "3,7" or "7,3", since the order follows the HashMap. With nothing checked the result is
        // an empty string.
        user.categories = checks.filter { it.value.isChecked }.keys.joinToString(",")
        baseActivity.showProgressDialog(ResourceManager.getString(R.string.form_interest_loading))
        RequestsManager.signUp(user)
    }

    /** After a successful sign-up: back to the previous screen. */
    open fun openNextScreen() {
        baseActivity.dismissProgressDialog()
        baseActivity.supportFragmentManager.popBackStack()
    }

    override fun onSuccess() = openNextScreen()

    /**
     * Codes 2 and 4 have their own messages; every other non-zero code gets the generic sign-up
     * error.
     */
    override fun errorMessage(error: Int) = when (error) {
        2 -> R.string.form_interest_error_connection
        4 -> R.string.form_interest_error_conflict
        else -> R.string.form_interest_error
    }

    override fun getPageName(): String = "SignUpInterests"
}
