package klib.objects

import java.io.File

import klib.exceptions.KonfigParseException

/**
 * Konfig is a simple configuration system which stores key-value pairs
 * separated by '=', one per line.
 *
 * Example of a Konfig file:
 *
 * # This is a comment
 * port=3
 * foo=bar
 */
object Konfig {

    /**
     * This method parses the configuration file into a key-value pair (map) using '=' to separate them
     * @param name the configuration file name as a String
     * @return the parsed configuration file in a key-value pair (map)
     */
    fun parseFile(name: String) = parseFile(File(name))

    /**
     * This method parses the configuration file into a key-value pair (map) using '=' to separate them
     * @param file the configuration File
     * @return the parsed configuration file in a key-value pair (map)
     */
    fun parseFile(file: File): Map<String, Any> {
        if (!file.canRead()) {
            throw KonfigParseException("The file ${file.name} cannot be read!")
        }
        val data = file.readLines()
        return parse(data)
    }

    /**
     * This method parses the given amount of configuration entries into a key-value pair (map)
     * @param data the configuration data to be parsed
     * @return the parsed configuration data in a key-value pair (map)
     */
    fun parse(data: List<String>): Map<String, Any> = hashMapOf<String, Any>().apply {
        data.forEachIndexed { line, it ->
            if (it.startsWith("#")) return@forEachIndexed
            // Only a truly empty line is skipped, so a line of spaces reaches the '=' check and
            // fails.
            if (it.isEmpty()) return@forEachIndexed
            // Any non-comment, non-empty line without '=' aborts the whole parse, and the message
            // counts lines from one.
            if (!it.contains("=")) throw KonfigParseException("Cannot parse line ${line + 1} of ${data.size}")
            val d = it.split("=")
            val k = d[0]
            // A repeated key is an error instead of an override, so the first occurrence never
            // silently changes.
            if (this.containsKey(k)) throw KonfigParseException("Cannot use duplicate key on line ${line + 1} of ${data.size}")
            // Splitting on every '=' and rejoining keeps any '=' inside the value, so "url=a=b"
            // stores "a=b" under "url".
            val v = d.joinToString("=").replaceFirst("$k=", "")
            this[k] = v
        }
    }

    /**
     * This method writes the given key-value pair (map) to the given file
     * @param data the key-value pair (map) to be written to the file
     * @param fileName the file name as a String
     */
    fun writeFile(data: Map<String, Any>, fileName: String) {
        File(fileName).apply {
            // The file is created first because the write below refuses a file it cannot write to,
            // and a missing file fails that check.
            if (!this.exists()) this.createNewFile()
        }.apply {
            writeFile(data, this)
        }
    }

    /**
     * This method writes the given key-value pair (map) to the given file
     * @param data the key-value pair (map) to be written to the file
     * @param file the configuration File
     */
    fun writeFile(data: Map<String, Any>, file: File) {
        if (!file.canWrite()) throw Exception("Cannot write to file ${file.name}")
        file.writeText(createKonfig(data).joinToString("\n"))
    }

    /**
     * This method transforms the given key-value pair (map) into
     * a list of 'key=value' lines and returns the same.
     *
     * @param data the key-value pair (map) which will be used to transform the data into lines which can be used for configs
     * @return a list containing one 'key=value' line per entry
     */
    fun createKonfig(data: Map<String, Any>): List<String> = arrayListOf<String>().apply {
        data.forEach { (key, value) ->
            this.add("$key=$value")
        }
    }

}
