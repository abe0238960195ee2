/*
 * Holds a fixed request code, 1000, named REQUEST_LOCATION.
 */
package ralvirix.voceqpad.com.br.ralvirix.util

class RequestCodeHelper {
    companion object {
        const val REQUEST_LOCATION = 1000
    }
}
