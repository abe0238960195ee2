/*
 * Replaces the location client's last-location lookup in tests with an answer of no last fix.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.cardapio

import android.location.Location
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * The device's location service for tests: a phone with Play services and no last fix. Without
 * Play services a client bound to an activity never completes its task. Use with
 * @Config(shadows = [SemLocalizacao::class], instrumentedPackages = ["com.google.android.gms.location"]).
 */
@Implements(FusedLocationProviderClient::class)
class SemLocalizacao {
    /**
     * Tasks.forResult returns a task that has already completed successfully, so listeners run at
     * once with a null location.
     */
    @Implementation
    fun getLastLocation(): Task<Location?> = Tasks.forResult(null)
}
