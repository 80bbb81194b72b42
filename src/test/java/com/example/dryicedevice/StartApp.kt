/*
 * Grants every permission the manifest requests, then starts from the launch intent. It keeps
 * building whichever activity the current screen starts next, printing each screen's class,
 * fragments and visible texts. The chain ends when a screen starts nothing within the wait below,
 * and the last screen built is drawn into the PNG.
 */
package com.example.dryicedevice

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/**
 * The README's start command, not one of the tests: runs the launcher activity in Robolectric against the backend
 * stand-in, follows every activity it opens, prints each screen with the texts it shows and writes the last one to
 * target/last-screen.png.
 */
class StartApp : AppTest() {

    /**
     * Walks the views depth-first; an invisible view hides its whole subtree. A TextView with
     * empty text contributes its hint instead, and blank entries are dropped.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.ifEmpty { view.hint ?: "" }.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // requestedPermissions is null when the manifest asks for none, hence the safe call here
        // and orEmpty below.
        val permissions = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions
        println("permissions asked and granted: ${permissions?.joinToString()}")
        shadowOf(app).grantPermissions(*permissions.orEmpty())
        var next: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
        var screen: Activity? = null
        while (next != null) {
            @Suppress("UNCHECKED_CAST")
            screen = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
            val shown = screen!!
            next = null
            // Up to 5 s of the app's clock for the screen to open the next one (the splash waits 2 s).
            repeat(50) {
                // repeat cannot break, so once an intent is found the later rounds do nothing.
                // nextStartedActivity also consumes the intent it returns.
                if (next == null) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                    next = shadowOf(shown).nextStartedActivity
                }
            }
            val fragments = (shown as? android.support.v4.app.FragmentActivity)?.supportFragmentManager?.fragments
                ?.flatMap { it.childFragmentManager.fragments + it }?.map { it.javaClass.simpleName }.orEmpty()
            println("screen: ${shown.javaClass.simpleName} ${fragments.joinToString(" ")}")
            texts(shown.window.decorView).forEach { println("  $it") }
        }
        val root = screen!!.window.decorView
        // createBitmap rejects a zero width or height, so this needs the decor view to have been
        // laid out.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val png = File("target/last-screen.png")
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("last screen written to ${png.absolutePath}")
    }
}
