package com.fentatec.animal

import org.junit.Test
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command (README): runs the app from its launcher icon, then the steps given in -Dsteps
 * ("type et_account demo; click tv_login; wait 2000; back"), printing each screen and writing its PNG under target/screens.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart : AppTest() {

    @Test
    fun start() {
        println("== server stand-in on ${server.url}, account demo / 123456")
        val host = AppHost().launch().run(1500)
        var n = 0
        fun show() {
            val file = host.png(File("target/screens/${++n}-${host.activity.javaClass.simpleName}.png"))
            println("== ${host.screen()}\n   (${file.path})")
        }
        show()
        for (step in System.getProperty("steps", "").split(";").map { it.trim().split(" ", limit = 3) }) {
            when (step[0]) {
                "type" -> host.type(step[1], step.getOrElse(2) { "" })
                "click" -> host.click(step[1]).run(1000)
                "wait" -> host.run(step[1].toLong())
                "back" -> host.back().run(500)
                else -> continue
            }
            if (step[0] != "type") show()
        }
    }
}
