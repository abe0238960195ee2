/*
 * Resolves the one bound layout, activity_payment_pix, to its binding class. It also maps the
 * layout's tag and the variable ids back to ids and names. Every other layout, tag or id gives
 * null or 0.
 */
package ralvirix.voceqpad.com.br.ralvirix;

import android.view.View;
import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import ralvirix.voceqpad.com.br.ralvirix.databinding.ActivityPaymentPixBindingImpl;

/** What the data binding compiler generates for the app: layout id -> binding class. */
public class DataBinderMapperImpl extends DataBinderMapper {
    @Override public ViewDataBinding getDataBinder(DataBindingComponent c, View view, int layoutId) {
        // Any layout id other than activity_payment_pix gives null, meaning no binding exists for
        // it.
        return layoutId == R.layout.activity_payment_pix ? new ActivityPaymentPixBindingImpl(c, view) : null;
    }
    /**
     * There is no binding for layouts made of several root views, so this overload always returns
     * null.
     */
    @Override public ViewDataBinding getDataBinder(DataBindingComponent c, View[] views, int layoutId) { return null; }
    @Override public int getLayoutId(String tag) {
        return "layout/activity_payment_pix_0".equals(tag) ? R.layout.activity_payment_pix : 0;
    }
    /**
     * Only id 2 has a name; 0 (_all) and every other id map to null.
     */
    @Override public String convertBrIdToString(int localId) { return localId == BR.viewModel ? "viewModel" : null; }
}
