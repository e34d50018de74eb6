package net.sydelor.androidsoccercenter

import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The README's start command (not one of the tests): starts the app in its host, Robolectric,
 * from the launcher, taps Allow on the storage permission, and prints the screen that it reaches
 * with its visible texts, writing a picture of it to target/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")
class StartApp {
    @Test
    fun start() {
        val screen = AppDriver.launch()
        AppDriver.idle()
        val png = File("target/screen.png")
        AppDriver.screenshot(screen, png)
        println("Screen: ${screen.javaClass.name}")
        AppDriver.visibleTexts(screen).forEach { println("  $it") }
        println("Picture: ${png.absolutePath}")
    }
}
