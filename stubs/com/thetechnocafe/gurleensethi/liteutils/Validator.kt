// Stand-in for LiteUtils' EditText validator (com.thetechnocafe.gurleensethi.liteutils, not served here): rules
// added in order, checked against the field's text by validate(), which reports the first broken rule to the
// error callbacks.
package com.thetechnocafe.gurleensethi.liteutils

import android.util.Patterns
import android.widget.EditText

/** The rule a text broke; a plain class rather than an enum, since callers' `when` names only the rules they set. */
class ValidationError private constructor(private val name: String) {
    override fun toString() = name

    companion object {
        val EMAIL = ValidationError("EMAIL")
        val NON_EMPTY = ValidationError("NON_EMPTY")
        val MINIMUM_LENGTH = ValidationError("MINIMUM_LENGTH")
    }
}

class Validator(private val editText: EditText) {
    private val rules = mutableListOf<Pair<ValidationError, (String) -> Boolean>>()
    private val errorCallbacks = mutableListOf<(ValidationError) -> Unit>()

    fun email() = apply { rules += ValidationError.EMAIL to { Patterns.EMAIL_ADDRESS.matcher(it).matches() } }

    fun nonEmpty() = apply { rules += ValidationError.NON_EMPTY to { it.isNotEmpty() } }

    fun minimumLength(length: Int) = apply { rules += ValidationError.MINIMUM_LENGTH to { it.length >= length } }

    fun addErrorCallback(callback: (ValidationError) -> Unit) = apply { errorCallbacks += callback }

    /** True when the text keeps every rule; otherwise the callbacks hear the first rule it breaks. */
    fun validate(): Boolean {
        val text = editText.text.toString()
        val broken = rules.firstOrNull { !it.second(text) }?.first ?: return true
        errorCallbacks.forEach { it(broken) }
        return false
    }
}

fun EditText.validator() = Validator(this)

@JvmName("validatorOf")
fun validator(editText: EditText) = Validator(editText)
