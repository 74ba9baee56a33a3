// Views of res/layout/activity_bind_login_phone.xml that BindLoginPhoneActivity reads through
// the kotlinx.android.synthetic import (written out by hand: the compiler plugin is not used).
package kotlinx.android.synthetic.main.activity_bind_login_phone

import android.app.Activity
import android.support.v7.widget.Toolbar
import com.talrevo.mm.R

val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)
