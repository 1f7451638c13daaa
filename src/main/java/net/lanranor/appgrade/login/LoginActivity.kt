package net.lanranor.appgrade.login

import android.os.Bundle

import net.lanranor.R
import net.lanranor.framework.app.BaseActivity

/** Log-in and sign-up: the log-in form first; the sign-up form and its interest step replace it in the frame. */
class LoginActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Only on first creation: after recreation the fragment manager restores the shown form,
        // and replacing it would drop the sign-up steps.
        if (savedInstanceState == null)
            supportFragmentManager.beginTransaction().replace(R.id.content_frame, LoginFragment()).commit()
    }
}
