/*
 * Declares the typed handle for the Pix payment screen's layout: one final field per view that
 * code or bindings touch, plus the bound PaymentPixViewModel. Callers get an instance in one of
 * two ways: an inflate overload inflates R.layout.activity_payment_pix, or bind wraps a view that
 * is already inflated. Each path ends in a ViewDataBinding helper that returns the concrete
 * subclass, which fills these fields and implements setViewModel.
 */
package ralvirix.voceqpad.com.br.ralvirix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;

import ralvirix.voceqpad.com.br.ralvirix.R;
import ralvirix.voceqpad.com.br.ralvirix.screens.payment_pix.view_model.PaymentPixViewModel;

public abstract class ActivityPaymentPixBinding extends ViewDataBinding {
	/**
	 * Stores each view reference once. Subclasses pass them in this exact parameter order, so
	 * adding or reordering a view means changing both this signature and every super call.
	 * _localFieldCount tells the base class how many observable sources the subclass will
	 * register.
	 */
	protected ActivityPaymentPixBinding(Object _bindingComponent, View _root,
			int _localFieldCount, LottieAnimationView animationView, AppCompatButton btnCopyOrBack,
			AppCompatEditText etPixCode, View iCopiedCode, View iExpiredPayment, AppCompatImageView ivBack,
			AppCompatTextView ivHowTo, AppCompatImageView ivPixLogo, RecyclerView rvItems, Toolbar toolbar,
			AppCompatTextView tvCopyAndPasteCodeDescription, AppCompatTextView tvCopyAndPasteTitle,
			AppCompatTextView tvDeliveryRateLabel, AppCompatTextView tvDeliveryRateValue,
			AppCompatTextView tvDiscountLabel, AppCompatTextView tvDiscountValue, AppCompatTextView tvHowTo,
			AppCompatTextView tvOrderReview, AppCompatTextView tvRealizePayment,
			AppCompatTextView tvSubtotalOrderLabel, AppCompatTextView tvSubtotalOrderValue,
			AppCompatTextView tvTitleToolbar, AppCompatTextView tvTotalLabel, AppCompatTextView tvTotalValue) {
		super(_bindingComponent, _root, _localFieldCount);
		this.animationView = animationView;
		this.btnCopyOrBack = btnCopyOrBack;
		this.etPixCode = etPixCode;
		this.iCopiedCode = iCopiedCode;
		this.iExpiredPayment = iExpiredPayment;
		this.ivBack = ivBack;
		this.ivHowTo = ivHowTo;
		this.ivPixLogo = ivPixLogo;
		this.rvItems = rvItems;
		this.toolbar = toolbar;
		this.tvCopyAndPasteCodeDescription = tvCopyAndPasteCodeDescription;
		this.tvCopyAndPasteTitle = tvCopyAndPasteTitle;
		this.tvDeliveryRateLabel = tvDeliveryRateLabel;
		this.tvDeliveryRateValue = tvDeliveryRateValue;
		this.tvDiscountLabel = tvDiscountLabel;
		this.tvDiscountValue = tvDiscountValue;
		this.tvHowTo = tvHowTo;
		this.tvOrderReview = tvOrderReview;
		this.tvRealizePayment = tvRealizePayment;
		this.tvSubtotalOrderLabel = tvSubtotalOrderLabel;
		this.tvSubtotalOrderValue = tvSubtotalOrderValue;
		this.tvTitleToolbar = tvTitleToolbar;
		this.tvTotalLabel = tvTotalLabel;
		this.tvTotalValue = tvTotalValue;
	}

	public final LottieAnimationView animationView;

	public final AppCompatButton btnCopyOrBack;

	public final AppCompatEditText etPixCode;

	/**
	 * Typed as a plain View, so without a cast only View-level calls, such as visibility changes,
	 * are available on it.
	 */
	public final View iCopiedCode;

	public final View iExpiredPayment;

	public final AppCompatImageView ivBack;

	public final AppCompatTextView ivHowTo;

	public final AppCompatImageView ivPixLogo;

	public final RecyclerView rvItems;

	public final Toolbar toolbar;

	public final AppCompatTextView tvCopyAndPasteCodeDescription;

	public final AppCompatTextView tvCopyAndPasteTitle;

	public final AppCompatTextView tvDeliveryRateLabel;

	public final AppCompatTextView tvDeliveryRateValue;

	public final AppCompatTextView tvDiscountLabel;

	public final AppCompatTextView tvDiscountValue;

	public final AppCompatTextView tvHowTo;

	public final AppCompatTextView tvOrderReview;

	public final AppCompatTextView tvRealizePayment;

	public final AppCompatTextView tvSubtotalOrderLabel;

	public final AppCompatTextView tvSubtotalOrderValue;

	public final AppCompatTextView tvTitleToolbar;

	public final AppCompatTextView tvTotalLabel;

	public final AppCompatTextView tvTotalValue;

	@Bindable
	protected PaymentPixViewModel mViewModel;

	public PaymentPixViewModel getViewModel() {
		return mViewModel;
	}

	/**
	 * Implementations must write mViewModel and schedule a rebind so the views pick up the new
	 * model's data.
	 */
	public abstract void setViewModel(PaymentPixViewModel viewModel);

	/**
	 * Inflates a detached layout with the default binding component; the caller attaches the
	 * returned root view itself.
	 */
	@NonNull
	public static ActivityPaymentPixBinding inflate(@NonNull LayoutInflater inflater) {
		return inflate(inflater, DataBindingUtil.getDefaultComponent());
	}

	/**
	 * Passing a root with attachToRoot false lets the layout use the parent's layout params
	 * without being added to it.
	 */
	@NonNull
	public static ActivityPaymentPixBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
		return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
	}

	@NonNull
	@Deprecated
	public static ActivityPaymentPixBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
		// inflateInternal inflates R.layout.activity_payment_pix and returns the binding built for
		// it; the cast holds only when that layout maps to this class.
		return (ActivityPaymentPixBinding)ViewDataBinding.<ActivityPaymentPixBinding>inflateInternal(inflater, R.layout.activity_payment_pix, root, attachToRoot, component);
	}

	@NonNull
	@Deprecated
	public static ActivityPaymentPixBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
		return (ActivityPaymentPixBinding)ViewDataBinding.<ActivityPaymentPixBinding>inflateInternal(inflater, R.layout.activity_payment_pix, null, false, component);
	}

	/**
	 * Wraps a view hierarchy already inflated from R.layout.activity_payment_pix instead of
	 * inflating a new one, using the default component.
	 */
	public static ActivityPaymentPixBinding bind(@NonNull View view) {
		return bind(view, DataBindingUtil.getDefaultComponent());
	}

	/**
	* This method receives the DataBindingComponent instance as type Object.
	*/
	@Deprecated
	public static ActivityPaymentPixBinding bind(@NonNull View view, @Nullable Object component) {
		return (ActivityPaymentPixBinding)bind(component, view, R.layout.activity_payment_pix);
	}
}
