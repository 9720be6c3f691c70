package klib.objects

import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader
import java.util.Timer
import java.util.TimerTask

import klib.extensions.reset

/**
 * A class that handles 'IPC' (or simple file edits) in a much simpler way
 * by polling a file for changes. (not really a socket yet)
 */
object kSock {

    private var id: Long = 0

    /**
     * Open a socket with the given parameters
     * @param name the name of the socket
     * @param timed how often should the file be checked upon
     * @param block a function that is called when the file has been modified
     */
    fun open(name: String = "/tmp/ksock-$id.sock", timed: Long = 100, block: (InputStreamReader) -> Unit) {
        // The default name is built before this increment, so the first default path uses zero.
        id++
        val file = File(name)
        file.reset()
        var lastTime = file.lastModified()
        val timer = Timer(true)
        timer.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                val lastMod = file.lastModified()
                // Any change to the modification time counts; the one made by the reset below is
                // taken as the new last time, so it does not run the block again.
                if (lastMod != lastTime) {
                    val stream = FileInputStream(file)
                    stream.use { block(it.reader()) }
                    file.reset()
                    lastTime = file.lastModified()
                }
            }
        }, timed, timed)
    }
}
