/*
 * Posted when login returns a message without a user id, it starts the login screen and finishes
 * this activity and same-affinity ones below it.
 */
package cn.edu.brarador.cqutprint.module.home.view

import android.content.Intent
import cn.edu.brarador.cqutprint.module.login.view.LoginActivity2

class LoginMessageRedirect(private val observer: LoginObserver<*>) : Runnable {
    override fun run() {
        val intent = Intent(observer.activity, LoginActivity2::class.java)
        observer.activity.startActivity(intent)
        observer.activity.finishAffinity()
    }
}
