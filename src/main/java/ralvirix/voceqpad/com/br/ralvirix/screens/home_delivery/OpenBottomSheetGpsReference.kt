/*
 * Two-boolean function object that passes the permission and GPS flags, in that order, to
 * showGpsConfig on the activity.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.home_delivery

class OpenBottomSheetGpsReference(private val act: HomeDeliveryActivity) : (Boolean, Boolean) -> Unit {
    override fun invoke(hasLocationPermission: Boolean, hasGps: Boolean) {
        act.showGpsConfig(hasLocationPermission, hasGps)
    }
}
