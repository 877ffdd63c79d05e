/*
 * Posted when login returns nothing, it starts the login screen, then finishes this activity and
 * those below it with the same affinity.
 */
package cn.edu.brarador.cqutprint.module.home.view

import android.content.Intent
import cn.edu.brarador.cqutprint.module.login.view.LoginActivity2

class LoginFailureRedirect(private val observer: LoginObserver<*>) : Runnable {
    override fun run() {
        val intent = Intent(observer.activity, LoginActivity2::class.java)
        observer.activity.startActivity(intent)
        observer.activity.finishAffinity()
    }
}
