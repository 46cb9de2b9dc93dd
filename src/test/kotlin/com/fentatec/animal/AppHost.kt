package com.fentatec.animal

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.content.pm.PermissionGroupInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/**
 * The phone's part, for the tests and the start command: starts the app from its launcher intent as the home
 * screen does, runs the main looper while the app's timers and network run on their own threads, brings up each
 * activity the app starts and drops the ones it finishes (handing results back).
 */
class AppHost {
    val app: Application get() = RuntimeEnvironment.getApplication()
    /**
     * Top of the stack is last. Each controller is kept with the intent that started it, which is
     * used when its result is handed back.
     */
    private val stack = ArrayList<Pair<ActivityController<out Activity>, Intent>>()
    val activity: Activity get() = stack.last().first.get()
    val activities: List<Activity> get() = stack.map { it.first.get() }
    /** Intents for other apps (install, view, share), which the phone would hand on. */
    val outside = ArrayList<Intent>()

    init { // Bluetooth on, and the phone's permission groups, which permission dialogs name
        // Registered so that closeAll can destroy this host's activities.
        hosts += this
        BluetoothAdapter.getDefaultAdapter().enable()
        for (g in listOf("LOCATION", "NEARBY_DEVICES", "CAMERA")) shadowOf(app.packageManager).addPermissionGroupInfo(
            PermissionGroupInfo().apply { name = "android.permission-group.$g"; labelRes = android.R.string.unknownName })
    }

    fun launch(): AppHost {
        val main = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        // single() fails unless exactly one launcher activity is declared.
        val info = app.packageManager.queryIntentActivities(main, 0).single().activityInfo
        start(main.setClassName(app, info.name))
        return run(0)
    }

    private fun start(intent: Intent) {
        val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        // The order follows Android: the old top pauses, the new one is created and resumed, and
        // only then is the old one stopped.
        stack.lastOrNull()?.first?.pause()
        val controller = Robolectric.buildActivity(cls, intent).setup()
        stack.lastOrNull()?.first?.stop()
        stack.add(controller to intent)
    }

    /** Runs the app for [ms] of real time. */
    fun run(ms: Long = 300): AppHost {
        val end = System.currentTimeMillis() + ms
        // The do-while runs at least one step, so run(0) still drains pending work.
        do step() while (System.currentTimeMillis() < end)
        return this
    }

    /** Runs the app until [done] holds, or fails after [ms]. */
    fun until(ms: Long = 10_000, what: String = "the app", done: AppHost.() -> Boolean): AppHost {
        val end = System.currentTimeMillis() + ms
        while (!done()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what; on screen: ${screen()}")
            step()
        }
        return this
    }

    fun <T : Activity> until(cls: Class<T>, ms: Long = 10_000): T {
        until(ms, cls.simpleName) { stack.isNotEmpty() && cls.isInstance(activity) }
        return cls.cast(activity)
    }

    private fun step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        // Every start request is drained. Implicit intents (no component) go to outside instead of
        // being started.
        while (true) shadowOf(app).nextStartedActivity?.let { if (it.component == null) outside += it else start(it) } ?: break
        // Iterates over a copy because entries are removed inside the loop.
        for ((controller, intent) in stack.toList()) {
            val a = controller.get()
            if (!a.isFinishing && !a.isDestroyed) continue
            // Only a finishing top activity hands its result down and resumes the one below; a
            // finishing lower entry is just removed.
            val top = a === activity
            stack.removeIf { it.first === controller }
            val result = shadowOf(a)
            // An activity that is already destroyed is not driven through its lifecycle again.
            if (!a.isDestroyed) controller.pause().stop().destroy()
            val below = stack.lastOrNull()?.first ?: continue
            if (top) {
                shadowOf(below.get()).receiveResult(intent, result.resultCode, result.resultIntent)
                below.restart().resume()
            }
        }
        // Real sleep gives the app's timer and network threads time to progress.
        Thread.sleep(10)
    }

    fun back(): AppHost {
        activity.onBackPressed()
        return run(100)
    }

    /** The phone turned: the activity on top is recreated from its saved state. */
    fun recreate(): AppHost {
        stack.last().first.recreate()
        return run(100)
    }

    private fun dialogs(): List<Dialog> = ShadowDialog.getShownDialogs().filter { it.isShowing }

    private fun roots(): List<View> = listOf(activity.window.decorView) + dialogs().map { it.window!!.decorView }

    /** A view of the screen (dialogs first) by its id name. */
    fun <T : View> view(idName: String): T {
        val id = app.resources.getIdentifier(idName, "id", app.packageName)
        // Views that match but are not shown are skipped.
        return roots().reversed().firstNotNullOfOrNull { it.findViewById<T>(id)?.takeIf { v -> v.isShown } }
            ?: throw AssertionError("no $idName on screen: ${screen()}")
    }

    fun click(idName: String): AppHost {
        view<View>(idName).performClick()
        return run(100)
    }

    /** Clicks the view showing [text], or its nearest clickable parent (a list row). */
    fun tap(text: String): AppHost {
        // last() prefers dialog texts over activity texts, and throws if no shown text matches.
        var v: View? = roots().flatMap { all(it) }.last { it is TextView && it.isShown && it.text.toString() == text }
        while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
        v!!.performClick()
        return run(100)
    }

    /** The user allows what the screen last asked for: its permissions are granted and the answer goes back. */
    fun grant(): AppHost {
        val request = shadowOf(activity).lastRequestedPermission ?: throw AssertionError("no permission asked: ${screen()}")
        shadowOf(app).grantPermissions(*request.requestedPermissions)
        // IntArray is filled with zeros, which is PERMISSION_GRANTED, for every permission.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size))
        return run(100)
    }

    fun type(idName: String, text: String): AppHost {
        view<EditText>(idName).setText(text)
        // Typing does not run the looper; the following click does.
        return this
    }

    /** The visible texts of the screen, dialogs included. */
    fun texts(): List<String> = roots().flatMap { all(it) }
        .filter { it is TextView && it.isShown && it.text.isNotBlank() }.map { (it as TextView).text.toString() }

    private fun all(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { all(v.getChildAt(it)) } else emptyList()

    /** The text of the latest toast (blankj's toasts carry it in a view of their own). */
    fun toast(): String? = ShadowToast.getLatestToast()?.let { t ->
        ShadowToast.getTextOfLatestToast() ?: t.view?.let { v -> all(v).filterIsInstance<TextView>().joinToString(" ") { it.text } }
    }

    fun screen() = "${activity.javaClass.simpleName} ${texts()}"

    /** Draws the screen to a PNG (real drawing needs @GraphicsMode(NATIVE)). */
    fun png(file: File): File {
        val root = activity.window.decorView
        // createBitmap rejects a size of 0, which happens before layout, so each side is at least
        // 1.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        root.draw(canvas)
        dialogs().forEach { it.window!!.decorView.draw(canvas) }
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }

    companion object {
        private val hosts = ArrayList<AppHost>()

        /** The end of a test: the activities still up are destroyed, so that their timers don't reach the next test. */
        fun closeAll() {
            // Destroys top first; runCatching keeps one failing destroy from skipping the rest.
            for (host in hosts) host.stack.reversed().forEach { runCatching { it.first.destroy() } }
            hosts.clear()
        }
    }
}
