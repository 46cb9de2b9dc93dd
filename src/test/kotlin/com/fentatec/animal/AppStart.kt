package com.fentatec.animal

import org.junit.Test
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command (README): runs the app from its launcher icon, then the steps given in -Dsteps
 * ("type et_account demo; click tv_login; wait 2000; back; tap <text>; allow; qr <code>"), printing each screen and
 * writing its PNG under target/screens.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart : AppTest() {

    @Test
    fun start() {
        server.addReport(5, "Rex", "John Smith"); server.addReport(2, "Tom", "Ann Lee"); server.addReport(1, "Bo", "Kim Park")
        println("== server stand-in on ${server.url}, account demo / 123456, a resting, a short-time and a dynamic report")
        val patch = simulator.EcgPatch.install().apply { pet.name = "Ann Lee"; extend.firstName = "Rex"; contact.phone = "5550123" }
        simulator.EcgPatch.install("B40000000002", "AA:BB:CC:DD:EE:02") // in range too, but not a patch by its name
        println("== patches in range: ${patch.name} (heart rate ${patch.heartRate}) and B40000000002")
        // Give the launcher 1500 ms so the first screen is up before it is printed.
        val host = AppHost().launch().run(1500)
        var n = 0
        fun show() {
            // n grows before use, so the PNGs are numbered from 1 in the order the screens were
            // shown.
            val file = host.png(File("target/screens/${++n}-${host.activity.javaClass.simpleName}.png"))
            println("== ${host.screen()}\n   (${file.path})")
        }
        show()
        // Each step splits on ";" and then on its first two spaces only, so "tap Select date"
        // keeps "Select date" whole. An empty -Dsteps gives one blank step, which matches no word
        // and is skipped.
        for (step in System.getProperty("steps", "").split(";").map { it.trim().split(" ", limit = 3) }) {
            when (step[0]) {
                "type" -> host.type(step[1], step.getOrElse(2) { "" })
                "click" -> host.click(step[1]).run(1000)
                "wait" -> host.run(step[1].toLong())
                "back" -> host.back().run(500)
                "tap" -> host.tap(step.drop(1).joinToString(" ")).run(1000)
                "allow" -> host.grant().run(1000)
                "qr" -> cn.bingoogolapple.qrcode.core.QRCodeView.deliverScan(step[1]).also { host.run(1500) }
                else -> continue
            }
            // "type" only fills a field, so no screen is printed or saved after it.
            if (step[0] != "type") show()
        }
    }
}
