package ralvirix.voceqpad.com.br.ralvirix.util

import com.facebook.appevents.AppEventsLogger
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * Both start null and stay null until assigned, so users must handle the null case.
 */
internal var firebaseAnalytics: FirebaseAnalytics? = null
internal var logger: AppEventsLogger? = null
