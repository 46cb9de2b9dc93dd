package com.fentatec.animal

import java.security.Permission

/** Catches System.exit (the app's "exit" button calls it) while a test runs. */
@Suppress("DEPRECATION", "removal")
class ExitTrap : SecurityManager(), AutoCloseable {
    class Exit : SecurityException()

    var status: Int? = null
    /**
     * This is read before init installs this trap, so close restores the manager that was there
     * before.
     */
    private val before = System.getSecurityManager()

    init {
        System.setSecurityManager(this)
    }

    override fun checkExit(status: Int) {
        this.status = status
        // Throwing stops the exit from going through. The caller gets Exit, and status keeps the
        // code.
        throw Exit()
    }

    /**
     * Every other check passes, so only exit is trapped.
     */
    override fun checkPermission(perm: Permission) {}

    override fun close() = System.setSecurityManager(before)
}
