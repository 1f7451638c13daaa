package net.lanranor.appgrade.login

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText

import net.lanranor.R
import net.lanranor.appgrade.main.MainActivity
import net.lanranor.contentmanager.RequestsManager
import net.lanranor.model.User
import net.lanranor.util.ResourceManager

/**
 * The log-in form of the current event: user name and password, sent behind a progress dialog. Its answer
 * arrives on "form_login_broadcast" ("error" 0 = logged in); the Sign up button opens the sign-up form.
 */
class LoginFragment : LoginAnswerFragment(R.string.login_error_title) {

    /**
     * Set in onCreateView; login() runs only from this view's button, so both are set by then.
     */
    private lateinit var name: EditText
    private lateinit var password: EditText

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_login, container, false)
        name = view.findViewById<EditText>(R.id.login_name)
        password = view.findViewById<EditText>(R.id.login_password)
        view.findViewById<View>(R.id.login_button).setOnClickListener { login() }
        view.findViewById<View>(R.id.login_sign_up).setOnClickListener { baseActivity.switchContent(SignUpFragment()) }
        return view
    }

    private fun login() {
        val user = User()
        // Sent as typed; empty fields are not checked here and go to the server.
        user.name = name.text.toString()
        user.password = password.text.toString()
        baseActivity.showProgressDialog(ResourceManager.getString(R.string.login_loading))
        RequestsManager.login(user)
    }

    override fun onSuccess() {
        baseActivity.dismissProgressDialog()
        // to the list (the callback syncs the user's content); MainActivity is singleTask, so the one beneath
        activity!!.finish()
        startActivity(Intent(activity!!, MainActivity::class.java))
    }

    /**
     * Codes 6 and 7 tell an unknown user from a wrong password, 4 is a pending account and 2 a
     * connection failure. Any other code gets the general message.
     */
    override fun errorMessage(error: Int) = when (error) {
        6 -> R.string.login_error_unknown_user
        7 -> R.string.login_error_wrong_password
        4 -> R.string.login_error_pending
        2 -> R.string.login_error_connection
        else -> R.string.login_error
    }

    override fun getPageName(): String = "Login"
}
