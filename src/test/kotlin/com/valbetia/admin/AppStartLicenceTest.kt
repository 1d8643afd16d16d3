/*
 * These Robolectric tests cover app start and the licence screens. A fixed ANDROID_ID is written
 * before each test so the screens show a known device id. Copy actions are checked through the
 * clipboard and the latest toast. The tests follow four paths: MainActivity sending an unactivated
 * device on to LicenseActivationActivity, that screen's device id, key formatting and contact
 * fallback, LicenseGeneratorActivity's dialog chain ending in a copied key, and the messages for
 * refused keys.
 */
package com.valbetia.admin

import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.test.core.app.ApplicationProvider
import com.valbetia.admin.license.LicenseManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AppStartLicenceTest {

    private val ctx: Context = ApplicationProvider.getApplicationContext()
    /**
     * This value is compared with the id shown on screen, so it must match what setUp stores.
     */
    private val deviceId = "9f3c2a71b5e40d86"

    @Before
    fun setUp() {
        // This runs before each test builds its activity, so every activity built in the test
        // reads this value.
        Settings.Secure.putString(ctx.contentResolver, Settings.Secure.ANDROID_ID, deviceId)
    }

    /**
     * Reads the first item of the primary clip as text. The !! fails the test if nothing has been
     * copied.
     */
    private fun clipText() =
        (ctx.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text.toString()

    // The security check passes and the unactivated device lands on the licence screen.
    @Test
    fun appStart_unactivatedDeviceLandsOnLicenceScreen() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        // The redirect is only recorded as a started intent, so the test reads the class name from
        // it.
        val next = shadowOf(main).nextStartedActivity
        assertEquals(LicenseActivationActivity::class.java.name, next.component!!.className)
        // MainActivity must also be finishing, so it does not stay open under the licence screen.
        assertTrue(main.isFinishing)
    }

    // The device id is shown and copied, the key is formatted as typed, and Contact opens Viber or else the dialer.
    @Test
    fun licenceScreen_showsAndCopiesDeviceId_formatsKey_andContacts() {
        val a = Robolectric.buildActivity(LicenseActivationActivity::class.java).setup().get()
        assertEquals(deviceId, a.findViewById<TextView>(R.id.tvDeviceId).text.toString())
        a.findViewById<Button>(R.id.btnCopyDeviceId).performClick()
        // Lets work posted by the click run before the clipboard and the toast are checked.
        ShadowLooper.idleMainLooper()
        assertEquals(deviceId, clipText())
        assertEquals("Device ID copied လုပ်ပြီးပါပြီ", ShadowToast.getTextOfLatestToast())

        val et = a.findViewById<EditText>(R.id.etLicenseKey)
        // The field reformats each time text is set. Letters are upper-cased, spaces dropped and
        // dashes put between groups of 3, 4, 6 and 4 characters. Input past the last group is cut,
        // so xy9z77 keeps only XY9Z.
        et.setText("2dpab12")
        assertEquals("2DP-AB12", et.text.toString())
        et.setText("2dp ab12 250101 xy9z77")
        assertEquals("2DP-AB12-250101-XY9Z", et.text.toString())

        a.findViewById<Button>(R.id.btnContact).performClick()
        // The number in the viber URI is percent-encoded, with + written as %2B.
        assertEquals(Uri.parse("viber://contact?number=%2B959000000000"), shadowOf(a).nextStartedActivity.data)
        // Without Viber the ACTION_VIEW start throws and the dialer opens instead.
        shadowOf(a.application).checkActivities(true)
        val dial = Intent(Intent.ACTION_DIAL, Uri.parse("tel:+959000000000"))
        // A resolver is registered for exactly this ACTION_DIAL intent so that it can start.
        shadowOf(a.packageManager).addResolveInfoForIntent(dial, android.content.pm.ResolveInfo().apply {
            activityInfo = android.content.pm.ActivityInfo().apply { packageName = "dialer"; name = "Dialer" }
        })
        a.findViewById<Button>(R.id.btnContact).performClick()
        // nextStartedActivity removes each intent it returns. The viber intent was taken earlier,
        // so this is the one from the second click.
        val started = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, started.action)
        assertEquals(Uri.parse("tel:+959000000000"), started.data)
    }

    // An empty device id gives a toast and the dialog again; a device id gives the key, copied on request.
    @Test
    fun generator_asksAgainForEmptyDeviceId_thenShowsAndCopiesTheKey() {
        val a = Robolectric.buildActivity(LicenseGeneratorActivity::class.java).setup().get()
        // setup already shows the device-id dialog, so the test reads it straight away.
        var dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Confirms with the device id field still empty.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals("Device ID ထည့်ပါ", ShadowToast.getTextOfLatestToast())
        val again = ShadowDialog.getLatestDialog() as AlertDialog
        // A new dialog must be showing; the first one is not simply kept open.
        assertTrue(again !== dialog && again.isShowing)

        dialog = again
        dialog.findViewById<EditText>(R.id.etDeviceId)!!.setText("another-device-0042")
        dialog.findViewById<EditText>(R.id.etValidity)!!.setText("30")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        val result = ShadowDialog.getLatestDialog() as AlertDialog
        val message = result.findViewById<TextView>(android.R.id.message)!!.text.toString()
        assertTrue(message.contains("30 ရက်"))
        // Only the key's form is checked, not its value: 2DP, then four hex digits, six digits and
        // four hex digits.
        val key = Regex("2DP-[0-9A-F]{4}-[0-9]{6}-[0-9A-F]{4}").find(message)!!.value

        // The result dialog's positive button copies the key and finishes the generator.
        result.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(key, clipText())
        assertEquals("License Key copied လုပ်ပြီးပါပြီ", ShadowToast.getTextOfLatestToast())
        assertTrue(a.isFinishing)
    }

    @Test
    fun licenceScreen_refusesEmptyMalformedAndWrongChecksumKeys() {
        val a = Robolectric.buildActivity(LicenseActivationActivity::class.java).setup().get()
        val et = a.findViewById<EditText>(R.id.etLicenseKey)
        val btn = a.findViewById<Button>(R.id.btnActivate)
        val tvError = a.findViewById<TextView>(R.id.tvError)
        // Types the key, taps Activate and returns the error text that this left.
        fun activate(key: String): String {
            et.setText(key)
            btn.performClick()
            return tvError.text.toString()
        }
        assertEquals("License Key ထည့်ပါ", activate(""))
        // A key with too few groups gets the format message.
        assertEquals("ပုံစံမှားနေပါတယ်။ Format: 2DP-XXXX-XXXX-XXXX", activate("2DP-1A2B-99"))
        // A key with the right shape but a wrong checksum gets the invalid checksum message.
        assertEquals("License Key မမှန်ကန်ပါ (Invalid checksum)", activate("2DP-1A2B-FFFFFF-0000"))
        // After each refusal the button is enabled again with its idle label. Nothing is stored
        // and no screen is started.
        assertTrue(btn.isEnabled)
        assertEquals("Activate လုပ်ရန်", btn.text.toString())
        assertFalse(LicenseManager.isActivated(a))
        assertNull(shadowOf(a).nextStartedActivity)
    }
}
