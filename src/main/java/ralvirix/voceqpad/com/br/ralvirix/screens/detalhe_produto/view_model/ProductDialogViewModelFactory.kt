/*
 * Builds ProductDialogViewModel from the menu flag and the arguments when ViewModelProvider asks
 * for it. Any other requested class throws IllegalArgumentException. The unchecked cast holds only
 * because the isAssignableFrom check comes before it.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.detalhe_produto.view_model

import android.os.Bundle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * Hands the menu kind and the dialog's arguments to the product dialog's view model.
 */
@Suppress("UNCHECKED_CAST")
class ProductDialogViewModelFactory(
    private val isInsalataMenu: Boolean,
    private val arguments: Bundle?
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(ProductDialogViewModel::class.java)) {
            return ProductDialogViewModel(isInsalataMenu, arguments) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
