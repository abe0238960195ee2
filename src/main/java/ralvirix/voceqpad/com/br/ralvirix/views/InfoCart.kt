/*
 * Holds the cart item count and total, both nullable; the count defaults to zero.
 */
package ralvirix.voceqpad.com.br.ralvirix.views

data class InfoCart(
    val quantity: Int? = 0,
    val total: Double?
)
