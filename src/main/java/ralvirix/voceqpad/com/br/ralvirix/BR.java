/*
 * Holds the fixed integer ids that the binding code uses to name bindable variables.
 */
package ralvirix.voceqpad.com.br.ralvirix;

/** What the data binding compiler generates: ids of the bindable variables (viewModel is 2 in ActivityPaymentPixBindingImpl). */
public class BR {
    public static final int _all = 0;
    public static final int viewModel = 2;
}
