/*
 * Compound input widget: a RelativeLayout that inflates a TextInputLayout, an EditText, an
 * underline view and an error TextView, then exposes the text and the error through methods and
 * matching properties. Each constructor stores the context, creates the inflater and a UIUtil, and
 * calls init, which inflates the layout and finds the child views. Only the two-argument XML
 * constructor then reads styled attributes to choose the input type and mask, the colours and the
 * hint. A shown error stays visible until the field gains focus, which clears the typed text and
 * hides the message.
 */
package ralvirix.voceqpad.com.br.ralvirix.views

import android.content.Context
import android.text.InputFilter
import android.text.InputType
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView

import com.google.android.material.textfield.TextInputLayout

import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.util.MaskEditUtil
import ralvirix.voceqpad.com.br.ralvirix.util.UIUtil

class CustomEditText : RelativeLayout {


    constructor(context: Context, attrs: AttributeSet, defStile: Int) : super(context, attrs, defStile) {
        mContext = context
        layoutInflater = LayoutInflater.from(context)
        uiUtil = UIUtil(getContext())
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        mContext = context
        layoutInflater = LayoutInflater.from(context)
        uiUtil = UIUtil(getContext())
        // init has to run first, because editText, lineText and input_layout_login are lateinit
        // and assigned there. Touching them earlier would throw.
        init()

        val typedArray = context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.CustomEditText,
            0, 0
        )

        try {
            // The value chooses the input type: 0 (also the default when unset) plain text, 1
            // e-mail, 2 password, 3 digits, 4 person name, 5 digits masked as ##/##/####, and 7
            // text with sentence capitalisation. Any other value, 6 included, takes the else
            // branch with the ###.###.###-## mask.
            mInputType = typedArray.getInt(R.styleable.CustomEditText_inputTypePassword, 0)

            when (mInputType) {
                0 -> editText.inputType = InputType.TYPE_CLASS_TEXT
                1 -> editText.inputType = InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                2 -> editText.inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT
                3 -> editText.inputType = InputType.TYPE_CLASS_NUMBER
                4 -> editText.inputType = InputType.TYPE_TEXT_VARIATION_PERSON_NAME
                5 -> {
                    editText.inputType = InputType.TYPE_CLASS_NUMBER
                    editText.addTextChangedListener(MaskEditUtil.mask(editText, "##/##/####"))
                }
                7 -> editText.inputType = InputType.TYPE_TEXT_FLAG_CAP_SENTENCES or InputType.TYPE_CLASS_TEXT
                else //cpf
                -> {
                    editText.inputType = InputType.TYPE_CLASS_NUMBER
                    editText.addTextChangedListener(MaskEditUtil.mask(editText, "###.###.###-##"))
                }
            }
            editText.nextFocusRightId = typedArray.getInt(R.styleable.CustomEditText_nextSibling, 0)

            // The colorBackground attribute tints the underline view, and white is used when the
            // attribute is unset.
            mColor = typedArray.getColor(
                R.styleable.CustomEditText_android_colorBackground,
                mContext.getResources().getColor(R.color.white)
            )
            lineText.setBackgroundColor(mColor)

            mTextColor = typedArray.getColor(
                R.styleable.CustomEditText_textColor,
                mContext.getResources().getColor(R.color.cinzaEscuro)
            )
            editText.setTextColor(mTextColor)


            // A missing hint attribute becomes an empty string, so mHintText is never null.
            mHintText = typedArray.getString(R.styleable.CustomEditText_hintText) ?: ""
            input_layout_login.setHint(mHintText)

            mHintColor = typedArray.getColor(
                R.styleable.CustomEditText_textColor,
                mContext.getResources().getColor(R.color.cinzaEscuro)
            )
            editText.setHintTextColor(mHintColor)

            // The hint colour also goes onto the floating label through UIUtil's reflective
            // setter, whose failures are only printed.
            uiUtil.setInputTextLayoutColor(mHintColor, input_layout_login)

        } finally {
            // The finally block recycles the TypedArray even if reading an attribute throws.
            typedArray.recycle()
        }
    }

    constructor(context: Context) : super(context) {
        mContext = context
        layoutInflater = LayoutInflater.from(context)
        uiUtil = UIUtil(getContext())
        init()
    }

    /**
     * Public lateinit fields that each constructor or init assigns before any other use.
     */
    lateinit var uiUtil: UIUtil
    private var mHintText: String = ""
    private lateinit var mContext: Context
    private lateinit var layoutInflater: LayoutInflater

    lateinit var editText: EditText
    lateinit var input_layout_login: TextInputLayout

    private var mInputType: Int = 0
    private var mColor: Int = 0
    private var mTextColor: Int = 0
    private var mHintColor: Int = 0
    private lateinit var lineText: View
    private lateinit var errorText: TextView

    /**
     * Replaces the whole filters array, so any filter set on the EditText earlier is dropped.
     * limitLength(11), for example, caps the input at 11 characters.
     */
    fun limitLength(limit: Int) {
        editText.apply {
            filters = arrayOf(InputFilter.LengthFilter(limit))
        }
    }


    private fun init() {
        // attachToRoot is true, so the inflated views become children of this layout and no
        // addView is needed.
        layoutInflater.inflate(R.layout.custom_password_edit_text, this, true)
        lineText = rootView.findViewById(R.id.line_text)
        editText = rootView.findViewById(R.id.edit_text)
        errorText = rootView.findViewById(R.id.text_error)
        input_layout_login = rootView.findViewById(R.id.input_layout_login)

        editText.apply {
            // Fires on focus gain only when the error view holds any text, and then empties the
            // typed text as well as hiding the message.
            onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
                if (hasFocus && errorText.text.isNotEmpty()) {
                    text.clear()
                    errorText.visibility = View.INVISIBLE
                }
            }
        }
    }

    /**
     * A non-null text shows the message. null only hides the view and keeps the old message text
     * in it.
     */
    fun setError(text: CharSequence?) {
        text?.let {
            errorText.apply {
                visibility = View.VISIBLE
                this.text = it
            }
        } ?: run {
            errorText.visibility = View.INVISIBLE
        }
    }

    fun getText() = editText.text.toString()

    fun setText(value: String) {
        editText.apply {
            setText(value)
        }
    }

    // The property forms of getText/setText and setError, as the screens use them.
    var text: String
        /**
         * The JvmName annotations keep these accessors from clashing on the JVM with the
         * getText(), setText(String) and setError(CharSequence?) functions declared above.
         */
        @JvmName("getTextValue") get() = getText()
        @JvmName("setTextValue") set(value) = setText(value)

    /**
     * The getter returns the message only while the error view is visible. After setError(null) it
     * reads null even though the old text remains.
     */
    var error: CharSequence?
        @JvmName("getErrorValue") get() = if (errorText.visibility == View.VISIBLE) errorText.text else null
        @JvmName("setErrorValue") set(value) = setError(value)
}
