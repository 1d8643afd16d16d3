/*
 * Runs one activity of the app under Robolectric with native graphics on a 400x800 dp screen and
 * reports what it shows. start builds an intent from the activity and extras system properties. It
 * follows any chain of activities that start another and finish themselves, and stops on the last
 * one. That activity's visible texts, Compose semantics included, are printed, and its decor view
 * is drawn into a PNG under target.
 */
package com.valbetia.admin

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File

/**
 * Starts the app in its host, Robolectric (not a test: surefire runs it only when named, see README).
 * -Dactivity=Name (default MainActivity) -Dextras=key=value,key:int=1 ; prints the screen's texts, writes target/screen-Name.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp-mdpi")
class AppLauncher {
    @Test
    fun start() {
        val name = System.getProperty("activity")?.takeIf { it.isNotBlank() } ?: "MainActivity"
        var intent = Intent().setClassName("com.valbetia.admin", "com.valbetia.admin.$name")
        // Extras are comma-separated key=value pairs, and a piece without '=' is skipped. A key
        // ending in :int puts an Int, so mode=a,count:int=3 gives the String extra mode=a and the
        // Int extra count=3.
        System.getProperty("extras").orEmpty().split(',').filter { '=' in it }.forEach {
            // limit = 2 keeps any later '=' in the value, so a=b=c gives key a and value b=c.
            val (key, value) = it.split('=', limit = 2)
            // toInt throws NumberFormatException for a non-numeric :int value, which ends the run.
            if (key.endsWith(":int")) intent.putExtra(key.removeSuffix(":int"), value.toInt()) else intent.putExtra(key, value)
        }
        // The host device's id, as a real device has one.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.Secure.ANDROID_ID, "5f3a9c2e7b1d4e60")
        var activity: Activity
        // Each pass builds and fully sets up the activity named by intent. If that activity
        // started another and is finishing, the next intent is launched in turn.
        while (true) {
            // The class is loaded by the name in the intent's component, and the cast is not
            // checked here.
            @Suppress("UNCHECKED_CAST")
            val cls = Class.forName(intent.component!!.className) as Class<Activity>
            activity = Robolectric.buildActivity(cls, intent).setup().get()
            // Runs posted main-looper work so that a start queued during setup is recorded before
            // nextStartedActivity is read.
            ShadowLooper.idleMainLooper()
            val next = shadowOf(activity).nextStartedActivity
            // An activity that started nothing, or started one but stays open, is the one
            // reported.
            if (next == null || !activity.isFinishing) break
            intent = next
        }
        // Drains the looper again so that the final screen's posted work has run before it is read
        // and drawn.
        ShadowLooper.idleMainLooper()
        val root = activity.window.decorView
        println("== ${activity.javaClass.simpleName}")
        texts(root).forEach { println(it) }
        // coerceAtLeast(1) keeps createBitmap from getting a zero size, which it rejects, when the
        // decor view has no layout size.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target", "screen-${activity.javaClass.simpleName}.png")
        file.parentFile.mkdirs()
        // use closes the stream even if compress throws.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== screenshot: ${file.absolutePath}")
    }

    /**
     * Collects non-blank texts depth-first in child order. A view that is not VISIBLE is skipped
     * together with everything under it.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        // A Compose host is read through its semantics tree rather than its child views. Merging
        // is off, so each node's own Text values and any EditableText come out separately.
        view is ViewRootForTest -> view.semanticsOwner.getAllSemanticsNodes(mergingEnabled = false).flatMap { node ->
            node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
                listOfNotNull(node.config.getOrNull(SemanticsProperties.EditableText)?.text)
        }
        view is TextView -> listOf(view.text.toString())
        // Any other view group recurses into each child in index order.
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }.filter { it.isNotBlank() }
}
