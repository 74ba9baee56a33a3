// Views of res/layout/activity_with_draw.xml that WithDrawActivity reads through the
// kotlinx.android.synthetic import (written out by hand: the compiler plugin is not used).
package kotlinx.android.synthetic.main.activity_with_draw

import android.app.Activity
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.talrevo.mm.R

/**
 * Each property is an extension getter with no backing field, so every read calls findViewById on
 * the activity again; it finds the view only after setContentView has installed this layout, and
 * the declared type sets findViewById's type parameter.
 */
val Activity.iv_button_back: ImageView get() = findViewById(R.id.iv_button_back)
/**
 * Other layouts' files also declare iv_button_back and swipe_layout, but each lives in its own
 * package, so an activity gets whichever its import names.
 */
val Activity.tv_button_withdraw_history: TextView get() = findViewById(R.id.tv_button_withdraw_history)
val Activity.tv_bank_name: TextView get() = findViewById(R.id.tv_bank_name)
val Activity.tv_bank_account_num: TextView get() = findViewById(R.id.tv_bank_account_num)
val Activity.tv_bank_account_owner_real_name: TextView get() = findViewById(R.id.tv_bank_account_owner_real_name)
val Activity.tv_edit_bank_info_button: TextView get() = findViewById(R.id.tv_edit_bank_info_button)
val Activity.tv_remain_money_value: TextView get() = findViewById(R.id.tv_remain_money_value)
/**
 * The non-null declared type makes Kotlin check findViewById's platform-typed result, so an id
 * missing from the current layout throws at the read rather than giving null.
 */
val Activity.et_withdraw_value: EditText get() = findViewById(R.id.et_withdraw_value)
val Activity.tv_button_withdraw_all: TextView get() = findViewById(R.id.tv_button_withdraw_all)
val Activity.tv_security_phone_num: TextView get() = findViewById(R.id.tv_security_phone_num)
val Activity.et_phone_verify_code: EditText get() = findViewById(R.id.et_phone_verify_code)
val Activity.tv_phone_verify_code_button: TextView get() = findViewById(R.id.tv_phone_verify_code_button)
val Activity.tv_button_commit_withdraw_request: TextView get() = findViewById(R.id.tv_button_commit_withdraw_request)
