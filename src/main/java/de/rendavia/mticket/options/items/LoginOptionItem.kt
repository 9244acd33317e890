package de.rendavia.mticket.options.items

/**
 * The ticket shop's login entry among the options; it leaves logging in and out to its listener.
 */
class LoginOptionItem(val listener: LoginOptionItemListener) {

    interface LoginOptionItemListener {
        fun loginUser()

        fun logoutUser()
    }
}
