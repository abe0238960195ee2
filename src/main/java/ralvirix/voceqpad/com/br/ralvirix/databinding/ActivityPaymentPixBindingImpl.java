/*
 * Keeps the Pix payment screen's views in step with a PaymentPixViewModel. Setting the view model,
 * or a change in one of its four LiveData sources, sets a bit in mDirtyFlags and requests a
 * rebind. executeBindings later takes and clears those bits under the lock and reads only the
 * sources whose bits are set. It re-registers observers on those sources and pushes text,
 * visibility and list data into the views through PaymentPixBindingKt helpers and
 * TextViewBindingAdapter. Four click listeners route taps back into this class, which forwards
 * each one to the view model current at click time.
 */
package ralvirix.voceqpad.com.br.ralvirix.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.List;

import ralvirix.voceqpad.com.br.ralvirix.R;
import ralvirix.voceqpad.com.br.ralvirix.generated.callback.OnClickListener;
import ralvirix.voceqpad.com.br.ralvirix.screens.payment_pix.adapter.PaymentPixBindingKt;
import ralvirix.voceqpad.com.br.ralvirix.screens.payment_pix.ui_model.PaymentOrder;
import ralvirix.voceqpad.com.br.ralvirix.screens.payment_pix.ui_model.PaymentPixItemUiModel;
import ralvirix.voceqpad.com.br.ralvirix.screens.payment_pix.ui_model.PaymentPixUiModel;
import ralvirix.voceqpad.com.br.ralvirix.screens.payment_pix.view_model.PaymentPixViewModel;

public class ActivityPaymentPixBindingImpl extends ActivityPaymentPixBinding implements ralvirix.voceqpad.com.br.ralvirix.generated.callback.OnClickListener.Listener {

    /**
     * No included layouts, so mapBindings has nothing to expand.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Maps view ids to slots in the bindings array; only slots 17 to 24 are found by id, while
        // slots 0 to 16 are the views whose tags the constructor clears after mapping.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.i_expired_payment, 17);
        sViewsWithIds.put(R.id.i_copied_code, 18);
        sViewsWithIds.put(br.com.voceqpad.pokeyou.R.id.toolbar, 19);
        sViewsWithIds.put(R.id.tv_title_toolbar, 20);
        sViewsWithIds.put(R.id.iv_pix_logo, 21);
        sViewsWithIds.put(R.id.tv_order_review, 22);
        sViewsWithIds.put(R.id.tv_total_label, 23);
        sViewsWithIds.put(br.com.voceqpad.pokeyou.R.id.animation_view, 24);
    }
    // dirty flag
    private long mDirtyFlags = -1L;
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;
    // listeners
    private final View.OnClickListener mCallback2;
    /**
     * Each listener carries the source id (1 to 4) that _internalCallbackOnClick switches on; they
     * are created once and reused across rebinds.
     */
    private final View.OnClickListener mCallback1;
    private final View.OnClickListener mCallback4;
    private final View.OnClickListener mCallback3;

    /**
     * Public entry point: mapBindings walks root and fills a 25-slot array, with index 0 being the
     * root ConstraintLayout, and the private constructor then unpacks it.
     */
    public ActivityPaymentPixBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 25, sIncludes, sViewsWithIds));
    }
    private ActivityPaymentPixBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 4 is the number of LiveData sources this binding observes, matching localFieldId 0
        // to 3 in onFieldChange and updateLiveDataRegistration. Each cast must agree with the view
        // found in that slot, or the cast throws ClassCastException here.
        super(bindingComponent, root, 4
            , (com.airbnb.lottie.LottieAnimationView) bindings[24]
            , (androidx.appcompat.widget.AppCompatButton) bindings[16]
            , (androidx.appcompat.widget.AppCompatEditText) bindings[4]
            , (android.view.View) bindings[18]
            , (android.view.View) bindings[17]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[1]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[6]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[21]
            , (androidx.recyclerview.widget.RecyclerView) bindings[8]
            , (androidx.appcompat.widget.Toolbar) bindings[19]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[3]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[2]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[11]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[12]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[13]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[14]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[5]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[22]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[7]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[9]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[10]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[20]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[23]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[15]
            );
        // Clears the tags on slots 0 to 16 once mapping is done; setRootTag then attaches this
        // binding to root.
        this.btnCopyOrBack.setTag(null);
        this.etPixCode.setTag(null);
        this.ivBack.setTag(null);
        this.ivHowTo.setTag(null);
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.rvItems.setTag(null);
        this.tvCopyAndPasteCodeDescription.setTag(null);
        this.tvCopyAndPasteTitle.setTag(null);
        this.tvDeliveryRateLabel.setTag(null);
        this.tvDeliveryRateValue.setTag(null);
        this.tvDiscountLabel.setTag(null);
        this.tvDiscountValue.setTag(null);
        this.tvHowTo.setTag(null);
        this.tvRealizePayment.setTag(null);
        this.tvSubtotalOrderLabel.setTag(null);
        this.tvSubtotalOrderValue.setTag(null);
        this.tvTotalValue.setTag(null);
        setRootTag(root);
        // listeners
        mCallback2 = new OnClickListener(this, 2);
        mCallback1 = new OnClickListener(this, 1);
        mCallback4 = new OnClickListener(this, 4);
        mCallback3 = new OnClickListener(this, 3);
        // First rebind request after construction: with only 0x20 set, the first executeBindings
        // reads every source and attaches the click listeners.
        invalidateAll();
    }

    /**
     * Bit layout of mDirtyFlags: 0x1 isCopiedCode, 0x2 isCopyAndPasteCodeScreen, 0x4
     * paymentPixItems, 0x8 paymentPixUiModel, 0x10 the view model itself, 0x20 a full refresh.
     * Bits 0x40 to 0x800 are set only on the local copy inside executeBindings. Every section mask
     * there (0x31, 0x32, 0x34, 0x38) includes 0x20, so setting just that bit reruns every section
     * and also attaches the click listeners.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, because 0x20 alone already drives every section and
                // makes any other pending bits redundant.
                mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 2 is the id of the viewModel variable
        if (2 == variableId) {
            setViewModel((ralvirix.voceqpad.com.br.ralvirix.screens.payment_pix.view_model.PaymentPixViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable ralvirix.voceqpad.com.br.ralvirix.screens.payment_pix.view_model.PaymentPixViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // 0x10 is part of every section mask, so a new view model makes the next pass re-read
            // and re-register all four LiveData sources.
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelIsCopiedCode((androidx.lifecycle.LiveData<java.lang.Boolean>) object, fieldId);
            case 1 :
                return onChangeViewModelIsCopyAndPasteCodeScreen((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 2 :
                return onChangeViewModelPaymentPixItems((androidx.lifecycle.MutableLiveData<java.util.List<ralvirix.voceqpad.com.br.ralvirix.screens.payment_pix.ui_model.PaymentPixItemUiModel>>) object, fieldId);
            case 3 :
                return onChangeViewModelPaymentPixUiModel((androidx.lifecycle.MutableLiveData<ralvirix.voceqpad.com.br.ralvirix.screens.payment_pix.ui_model.PaymentPixUiModel>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelIsCopiedCode(androidx.lifecycle.LiveData<java.lang.Boolean> ViewModelIsCopiedCode, int fieldId) {
        // fieldId 0 covers the whole LiveData value; any other id is not tracked and leaves the
        // flags untouched.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelIsCopyAndPasteCodeScreen(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewModelIsCopyAndPasteCodeScreen, int fieldId) {
        // Sets 0x2, which reruns the section that reads isCopyAndPasteCodeScreen and the
        // screen-type views.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelPaymentPixItems(androidx.lifecycle.MutableLiveData<java.util.List<ralvirix.voceqpad.com.br.ralvirix.screens.payment_pix.ui_model.PaymentPixItemUiModel>> ViewModelPaymentPixItems, int fieldId) {
        // Sets 0x4, so only the item list section reruns.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelPaymentPixUiModel(androidx.lifecycle.MutableLiveData<ralvirix.voceqpad.com.br.ralvirix.screens.payment_pix.ui_model.PaymentPixUiModel> ViewModelPaymentPixUiModel, int fieldId) {
        // Sets 0x8, which reruns the section for the order values, the Pix code and their isGone
        // flags.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and zeroing under the lock means a change arriving during this pass sets fresh
        // bits and triggers another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Read once so the whole pass uses the same view model even if setViewModel runs
        // meanwhile.
        PaymentPixViewModel viewModel = mViewModel;
        boolean viewModelIsNotCopiedCode = false;
        boolean viewModelIsCopyAndPasteCodeScreenValue = false;
        boolean viewModelIsNotCopyAndPasteCodeScreen = false;
        List<PaymentPixItemUiModel> viewModelPaymentPixItemsValue = null;
        java.lang.String viewModelPaymentPixUiModelQrCodePix = null;
        java.lang.String realizePaymentText = null;
        java.lang.String viewModelPaymentPixUiModelPaymentOrderSubTotal = null;
        java.lang.String viewModelPaymentPixUiModelPaymentOrderDeliveryRate = null;
        java.lang.String viewModelPaymentPixUiModelPaymentOrderDiscount = null;
        java.lang.String viewModelPaymentPixUiModelPaymentOrderTotal = null;
        boolean viewModelPaymentPixUiModelPaymentOrderSubTotalIsEmpty = false;
        boolean viewModelPaymentPixUiModelPaymentOrderDeliveryRateIsEmpty = false;
        boolean viewModelPaymentPixUiModelPaymentOrderDiscountIsEmpty = false;

        // With none of the six change bits set, no later section runs either, since every mask
        // below lies within 0x3f.
        if ((dirtyFlags & 0x3fL) != 0) {
            if ((dirtyFlags & 0x31L) != 0) {
                LiveData<Boolean> viewModelIsCopiedCode = null;
                if (viewModel != null) {
                    // read ViewModel.isCopiedCode()
                    viewModelIsCopiedCode = viewModel.isCopiedCode();
                }
                // Re-pointing slot 0 at the current LiveData drops the observer on any earlier
                // instance; a null source just unregisters.
                updateLiveDataRegistration(0, viewModelIsCopiedCode);
                // read !ViewModel.isCopiedCode().value
                viewModelIsNotCopiedCode = ViewDataBinding.safeUnbox(Boolean.valueOf(!ViewDataBinding.safeUnbox(viewModelIsCopiedCode != null ? viewModelIsCopiedCode.getValue() : null)));
            }
            if ((dirtyFlags & 0x32L) != 0) {
                MutableLiveData<Boolean> viewModelIsCopyAndPasteCodeScreen = null;
                if (viewModel != null) {
                    // read ViewModel.isCopyAndPasteCodeScreen()
                    viewModelIsCopyAndPasteCodeScreen = viewModel.isCopyAndPasteCodeScreen();
                }
                updateLiveDataRegistration(1, viewModelIsCopyAndPasteCodeScreen);
                // read ViewModel.isCopyAndPasteCodeScreen().value
                viewModelIsCopyAndPasteCodeScreenValue = ViewDataBinding.safeUnbox(viewModelIsCopyAndPasteCodeScreen != null ? viewModelIsCopyAndPasteCodeScreen.getValue() : null);
                // read !ViewModel.isCopyAndPasteCodeScreen().value
                viewModelIsNotCopyAndPasteCodeScreen = ViewDataBinding.safeUnbox(Boolean.valueOf(!viewModelIsCopyAndPasteCodeScreenValue));
            }
            if ((dirtyFlags & 0x34L) != 0) {
                MutableLiveData<List<PaymentPixItemUiModel>> viewModelPaymentPixItems = null;
                if (viewModel != null) {
                    // read ViewModel.paymentPixItems
                    viewModelPaymentPixItems = viewModel.getPaymentPixItems();
                }
                updateLiveDataRegistration(2, viewModelPaymentPixItems);
                // A null LiveData or null value leaves the list null for
                // setRecyclerViewProperties.
                if (viewModelPaymentPixItems != null) {
                    // read ViewModel.paymentPixItems.value
                    viewModelPaymentPixItemsValue = viewModelPaymentPixItems.getValue();
                }
            }
            if ((dirtyFlags & 0x38L) != 0) {
                MutableLiveData<PaymentPixUiModel> viewModelPaymentPixUiModel = null;
                if (viewModel != null) {
                    // read ViewModel.paymentPixUiModel
                    viewModelPaymentPixUiModel = viewModel.getPaymentPixUiModel();
                }
                updateLiveDataRegistration(3, viewModelPaymentPixUiModel);
                PaymentPixUiModel viewModelPaymentPixUiModelValue = null;
                if (viewModelPaymentPixUiModel != null) {
                    // read ViewModel.paymentPixUiModel.value
                    viewModelPaymentPixUiModelValue = viewModelPaymentPixUiModel.getValue();
                }
                PaymentOrder viewModelPaymentPixUiModelPaymentOrder = null;
                java.lang.String viewModelPaymentPixUiModelPaymentLimitTime = null;
                // A null ui model leaves the order, limit time and Pix code null; each null string
                // then skips its isEmpty test, so its IsEmpty flag stays false.
                if (viewModelPaymentPixUiModelValue != null) {
                    viewModelPaymentPixUiModelPaymentOrder = viewModelPaymentPixUiModelValue.getPaymentOrder();
                    viewModelPaymentPixUiModelPaymentLimitTime = viewModelPaymentPixUiModelValue.getPaymentLimitTime();
                    viewModelPaymentPixUiModelQrCodePix = viewModelPaymentPixUiModelValue.getQrCodePix();
                }
                if (viewModelPaymentPixUiModelPaymentOrder != null) {
                    viewModelPaymentPixUiModelPaymentOrderDiscount = viewModelPaymentPixUiModelPaymentOrder.getDiscount();
                    viewModelPaymentPixUiModelPaymentOrderDeliveryRate = viewModelPaymentPixUiModelPaymentOrder.getDeliveryRate();
                    viewModelPaymentPixUiModelPaymentOrderTotal = viewModelPaymentPixUiModelPaymentOrder.getTotal();
                    viewModelPaymentPixUiModelPaymentOrderSubTotal = viewModelPaymentPixUiModelPaymentOrder.getSubTotal();
                }
                // Built on every ui model change, even when the limit time is null, in which case
                // the null is passed through as the format argument.
                realizePaymentText = tvRealizePayment.getResources().getString(R.string.realize_payment_pix, viewModelPaymentPixUiModelPaymentLimitTime);
                if (viewModelPaymentPixUiModelPaymentOrderDiscount != null) {
                    viewModelPaymentPixUiModelPaymentOrderDiscountIsEmpty = viewModelPaymentPixUiModelPaymentOrderDiscount.isEmpty();
                }
                // Records which way the discount test went: 0x800 for empty, 0x400 for not empty,
                // null included; only 0x400 later leads to the null check.
                if((dirtyFlags & 0x38L) != 0) {
                    if(viewModelPaymentPixUiModelPaymentOrderDiscountIsEmpty) {
                            dirtyFlags |= 0x800L;
                    }
                    else {
                            dirtyFlags |= 0x400L;
                    }
                }
                if (viewModelPaymentPixUiModelPaymentOrderDeliveryRate != null) {
                    viewModelPaymentPixUiModelPaymentOrderDeliveryRateIsEmpty = viewModelPaymentPixUiModelPaymentOrderDeliveryRate.isEmpty();
                }
                // 0x200 marks an empty delivery rate, 0x100 a non-empty or null one.
                if((dirtyFlags & 0x38L) != 0) {
                    if(viewModelPaymentPixUiModelPaymentOrderDeliveryRateIsEmpty) {
                            dirtyFlags |= 0x200L;
                    }
                    else {
                            dirtyFlags |= 0x100L;
                    }
                }
                if (viewModelPaymentPixUiModelPaymentOrderSubTotal != null) {
                    viewModelPaymentPixUiModelPaymentOrderSubTotalIsEmpty = viewModelPaymentPixUiModelPaymentOrderSubTotal.isEmpty();
                }
                // 0x80 marks an empty subtotal, 0x40 a non-empty or null one.
                if((dirtyFlags & 0x38L) != 0) {
                    if(viewModelPaymentPixUiModelPaymentOrderSubTotalIsEmpty) {
                            dirtyFlags |= 0x80L;
                    }
                    else {
                            dirtyFlags |= 0x40L;
                    }
                }
            }
        }
        // a value that is not empty still hides its row when it is null
        boolean deliveryRateIsNull = (dirtyFlags & 0x100L) != 0 && viewModelPaymentPixUiModelPaymentOrderDeliveryRate == null;
        // 0x400 is set only when the discount is not empty, so this is true only for a null
        // discount in that branch.
        boolean discountIsNull = (dirtyFlags & 0x400L) != 0 && viewModelPaymentPixUiModelPaymentOrderDiscount == null;
        boolean subTotalIsNull = (dirtyFlags & 0x40L) != 0 && viewModelPaymentPixUiModelPaymentOrderSubTotal == null;
        boolean isGoneDeliveryRate = false;
        boolean isGoneDiscount = false;
        boolean isGoneSubTotal = false;
        if ((dirtyFlags & 0x38L) != 0) {
            // Worked cases for the subtotal: an empty string gives IsEmpty true, so isGoneSubTotal
            // is true. Null keeps IsEmpty false, sets 0x40 and makes subTotalIsNull true, so it is
            // also true. A non-empty string fails both tests, so the row's views get false.
            isGoneSubTotal = viewModelPaymentPixUiModelPaymentOrderSubTotalIsEmpty ? true : subTotalIsNull;
            isGoneDeliveryRate = viewModelPaymentPixUiModelPaymentOrderDeliveryRateIsEmpty ? true : deliveryRateIsNull;
            isGoneDiscount = viewModelPaymentPixUiModelPaymentOrderDiscountIsEmpty ? true : discountIsNull;
        }
        // Runs when the screen type, the view model or a full refresh changed. The same boolean
        // picks the button text, title and description, and iExpiredPayment takes it directly. Its
        // inverse drives the isGone flags of the code field, ivHowTo, tvHowTo and
        // tvRealizePayment.
        if ((dirtyFlags & 0x32L) != 0) {
            PaymentPixBindingKt.setTextButtonByScreenType(this.btnCopyOrBack, viewModelIsCopyAndPasteCodeScreenValue);
            PaymentPixBindingKt.bindIsGone(this.etPixCode, viewModelIsNotCopyAndPasteCodeScreen);
            PaymentPixBindingKt.bindIsGone(this.iExpiredPayment, viewModelIsCopyAndPasteCodeScreenValue);
            PaymentPixBindingKt.bindIsGone(this.ivHowTo, viewModelIsNotCopyAndPasteCodeScreen);
            PaymentPixBindingKt.setDescriptionByScreenType(this.tvCopyAndPasteCodeDescription, viewModelIsCopyAndPasteCodeScreenValue);
            PaymentPixBindingKt.setTitleByScreenType(this.tvCopyAndPasteTitle, viewModelIsCopyAndPasteCodeScreenValue);
            PaymentPixBindingKt.bindIsGone(this.tvHowTo, viewModelIsNotCopyAndPasteCodeScreen);
            PaymentPixBindingKt.bindIsGone(this.tvRealizePayment, viewModelIsNotCopyAndPasteCodeScreen);
        }
        // Listeners are attached only on a full refresh; since they look up mViewModel at click
        // time, a later setViewModel does not need to reattach them.
        if ((dirtyFlags & 0x20L) != 0) {
            this.btnCopyOrBack.setOnClickListener(mCallback4);
            this.ivBack.setOnClickListener(mCallback1);
            this.ivHowTo.setOnClickListener(mCallback3);
            this.tvHowTo.setOnClickListener(mCallback2);
        }
        // tvTotalValue gets its text but no isGone flag, unlike the subtotal, delivery rate and
        // discount rows.
        if ((dirtyFlags & 0x38L) != 0) {
            this.etPixCode.setText(viewModelPaymentPixUiModelQrCodePix);
            PaymentPixBindingKt.bindIsGone(this.tvDeliveryRateLabel, isGoneDeliveryRate);
            TextViewBindingAdapter.setText(this.tvDeliveryRateValue, viewModelPaymentPixUiModelPaymentOrderDeliveryRate);
            PaymentPixBindingKt.bindIsGone(this.tvDeliveryRateValue, isGoneDeliveryRate);
            PaymentPixBindingKt.bindIsGone(this.tvDiscountLabel, isGoneDiscount);
            TextViewBindingAdapter.setText(this.tvDiscountValue, viewModelPaymentPixUiModelPaymentOrderDiscount);
            PaymentPixBindingKt.bindIsGone(this.tvDiscountValue, isGoneDiscount);
            TextViewBindingAdapter.setText(this.tvRealizePayment, realizePaymentText);
            PaymentPixBindingKt.bindIsGone(this.tvSubtotalOrderLabel, isGoneSubTotal);
            TextViewBindingAdapter.setText(this.tvSubtotalOrderValue, viewModelPaymentPixUiModelPaymentOrderSubTotal);
            PaymentPixBindingKt.bindIsGone(this.tvSubtotalOrderValue, isGoneSubTotal);
            TextViewBindingAdapter.setText(this.tvTotalValue, viewModelPaymentPixUiModelPaymentOrderTotal);
        }
        // bindIsGone receives true when the copied flag is false or null.
        if ((dirtyFlags & 0x31L) != 0) {
            PaymentPixBindingKt.bindIsGone(this.iCopiedCode, viewModelIsNotCopiedCode);
        }
        // Runs for item list changes, a new view model or a full refresh; a null list is passed on
        // as is.
        if ((dirtyFlags & 0x34L) != 0) {
            PaymentPixBindingKt.setRecyclerViewProperties(this.rvItems, viewModelPaymentPixItemsValue);
        }
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        ralvirix.voceqpad.com.br.ralvirix.screens.payment_pix.view_model.PaymentPixViewModel viewModel = mViewModel;

        switch(sourceId) {
            case 4: {
                viewModel = mViewModel;
                boolean viewModelJavaLangObjectNull = false;
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {
                    viewModel.onClickButton();
                }
                break;
            }
            case 1: {
                viewModel = mViewModel;
                boolean viewModelJavaLangObjectNull = false;
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {
                    viewModel.onClickBackPressed();
                }
                break;
            }
            case 2: {
                viewModel = mViewModel;
                boolean viewModelJavaLangObjectNull = false;
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {
                    viewModel.onClickPaymentPixInformation();
                }
                break;
            }
            case 3: {
                viewModel = mViewModel;
                boolean viewModelJavaLangObjectNull = false;
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {
                    viewModel.onClickPaymentPixInformation();
                }
                break;
            }
        }
    }
}
