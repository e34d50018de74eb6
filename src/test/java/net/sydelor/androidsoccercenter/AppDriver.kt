package net.sydelor.androidsoccercenter

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import java.io.File
import net.sydelor.androidsoccercenter.common.AppPreference
import net.sydelor.androidsoccercenter.database.AppDatabase
import net.sydelor.androidsoccercenter.database.DataManager
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * Drives the app as a user does, under Robolectric: from the launcher, through taps, typing and
 * the screens that they open. The app's singletons outlive one test's Application, so start()
 * empties them first.
 */
object AppDriver {

    val app get() = RuntimeEnvironment.getApplication()

    /** Opens the launcher activity that the manifest names, and taps Allow on the storage permission. */
    fun launch(): Activity {
        val launcher = app.packageManager.queryIntentActivities(
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName), 0
        ).first().activityInfo
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName(app, launcher.name)
        val splash = Robolectric.buildActivity(Class.forName(launcher.name) as Class<out Activity>, intent).setup().get()
        val asked = shadowOf(splash).lastRequestedPermission
        if (asked != null) {
            shadowOf(app).grantPermissions(*asked.requestedPermissions)
            splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        }
        val main = next(splash) ?: splash
        // The permission request was a started intent too; it is answered above.
        while (shadowOf(app).nextStartedActivity != null) continue
        return main
    }

    /** Empties the database and preferences that an earlier test left, then launches the app. */
    fun start(): Activity {
        reset()
        return launch()
    }

    fun reset() {
        AppDatabase.instance.clearAllTables()
        AppPreference.teamId = -1L
        AppPreference.backupInfo = "[]"
        DataManager.instance.disposable.dispose()
        DataManager.instance = DataManager()
    }

    /** The activity that [from] started last, created and resumed; null when it started none. */
    fun next(from: Activity): Activity? {
        idle()
        val intent = shadowOf(from).nextStartedActivity ?: return null
        val cls = Class.forName(intent.component?.className ?: return null) as Class<out Activity>
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /** Taps a view and returns the activity that the tap opened, if any. */
    fun tap(activity: Activity, id: Int): Activity? {
        activity.findViewById<View>(id).performClick()
        return next(activity)
    }

    fun type(activity: Activity, id: Int, text: String) {
        activity.findViewById<TextView>(id).text = text
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    /** Answers the open dialog with its positive button. */
    fun confirmDialog() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
    }

    /** Long-presses a list row and picks an entry of the popup menu that it opens. */
    fun longPressAndPick(row: View, title: String) {
        row.performLongClick()
        pickFromPopup(title)
    }

    fun pickFromPopup(title: String) {
        idle()
        val list = findAll(shadowOf(app).latestPopupWindow.contentView, ListView::class.java).first()
        val position = (0 until list.adapter.count).first { list.adapter.getItem(it).toString() == title }
        list.performItemClick(list.adapter.getView(position, null, list), position, position.toLong())
        idle()
    }

    fun <T : View> findAll(root: View, type: Class<T>): List<T> {
        val found = mutableListOf<T>()
        if (type.isInstance(root)) found.add(type.cast(root))
        if (root is ViewGroup) (0 until root.childCount).forEach { found.addAll(findAll(root.getChildAt(it), type)) }
        return found
    }

    /** The texts that a user sees on the activity's screen, top to bottom. */
    fun visibleTexts(activity: Activity): List<String> =
        findAll(activity.window.decorView, TextView::class.java).filter { it.isShown && it.text.isNotEmpty() && it.getGlobalVisibleRect(Rect()) }.map { it.text.toString() }

    /** Lays the screen out as a 480x800 phone shows it. */
    fun layOut(activity: Activity) {
        idle()
        val decor = activity.window.decorView
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        decor.layout(0, 0, 480, 800)
        idle()
    }

    /** The rows that a list shows. */
    fun rows(activity: Activity, recyclerId: Int): List<View> {
        layOut(activity)
        val recycler = activity.findViewById<RecyclerView>(recyclerId)
        return (0 until recycler.childCount).map { recycler.getChildAt(it) }
    }

    fun texts(view: View): List<String> = findAll(view, TextView::class.java).filter { it.isShown }.map { it.text.toString() }

    /** Hands what a finished activity set as its result back to the activity that started it. */
    fun returnResult(caller: Activity, callee: Activity) {
        shadowOf(caller).receiveResult(callee.intent, shadowOf(callee).resultCode, shadowOf(callee).resultIntent)
        idle()
    }

    /** Lets the main thread run until work that the app does on other threads has come back. */
    fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
            idle()
        }
    }

    /** Writes the screen as a PNG (needs @GraphicsMode(NATIVE)). */
    fun screenshot(activity: Activity, file: File) {
        layOut(activity)
        val bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)
        activity.window.decorView.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
