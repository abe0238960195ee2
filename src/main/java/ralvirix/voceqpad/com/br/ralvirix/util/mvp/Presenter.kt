/*
 * MVP presenter contract whose nullable view is set to null by onDestroy.
 */
package ralvirix.voceqpad.com.br.ralvirix.util.mvp

interface Presenter<T : View> {

    var view: T?

    fun onDestroy() {
        view = null
    }

}
