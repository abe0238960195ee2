/*
 * Shared setup for the app's Robolectric tests. start() brings up the StubServer and creates the
 * manifest's content providers; reseed() swaps in a server built from an edited seed; await()
 * polls the main looper for asynchronous results. Tests call start() in @Before and stop the
 * returned server in @After. reseed() stops the server it is given, and the one it returns is the
 * one to stop next.
 */
package ralvirix.voceqpad.com.br.ralvirix

import android.content.ContentProvider
import android.content.pm.PackageManager
import android.os.Looper
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.StubServer
import java.io.File

/** What the device does for the app in tests: the manifest's providers, the stand-in server, the main looper. */
object AppHost {

    /** Starts the stand-in server on a free port, points the app's host settings at it and creates the manifest's providers. */
    fun start(): StubServer {
        val server = StubServer.start(0)
        server.pointSettings()
        val context = RuntimeEnvironment.getApplication()
        // WorkManager keeps its instance in a static field, which outlives the previous test's Application.
        androidx.work.impl.WorkManagerImpl.setDelegate(null)
        val info = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_PROVIDERS)
        // Each manifest provider is instantiated and attached under its authority. A provider
        // class that cannot be found fails here, through Class.forName.
        info.providers?.forEach {
            @Suppress("UNCHECKED_CAST")
            Robolectric.setupContentProvider(Class.forName(it.name) as Class<ContentProvider>, it.authority)
        }
        return server
    }

    /** Stops server and starts another on a copy of the seed that edit changes, the settings pointed at it. */
    fun reseed(server: StubServer, edit: JsonObject.() -> Unit): StubServer {
        server.stop()
        val seed = JsonParser.parseString(File("stubs/server/seed.json").readText()).asJsonObject.apply(edit)
        val file = File.createTempFile("seed", ".json").apply { writeText(seed.toString()); deleteOnExit() }
        // The property is set only around the start below and is cleared even if that start
        // throws, so later starts do not see it.
        System.setProperty("voceqpad.stub.seed", file.path)
        try {
            return StubServer.start(0).apply { pointSettings() }
        } finally {
            System.clearProperty("voceqpad.stub.seed")
        }
    }

    /** Runs the main looper, where Volley and Fuel deliver, until done() holds (at most ~10 s). */
    fun await(done: () -> Boolean): Boolean {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            // Idling before the check delivers replies that are already queued. 200 rounds of 50
            // ms give the bound, and a timeout returns false rather than throwing, leaving the
            // assertion to the caller.
            if (done()) return true
            Thread.sleep(50)
        }
        return false
    }
}
