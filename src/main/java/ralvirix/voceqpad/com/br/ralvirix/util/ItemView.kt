/*
 * Contract for list entries that expose an integer view type.
 */
package ralvirix.voceqpad.com.br.ralvirix.util

interface ItemView {
    val type: Int
}
