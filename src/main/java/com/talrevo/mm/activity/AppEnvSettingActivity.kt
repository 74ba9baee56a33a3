/*
 * Lets the user switch the app between test and production environments. Two radio buttons are
 * pre-checked from Env.getEnvSetting, and on save the choice is stored with Env.saveEnvSetting;
 * the toast tells the user the app must restart before it takes effect.
 */
package com.talrevo.mm.activity

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.RadioButton
import com.talrevo.mm.R
import com.talrevo.mm.app.Env
import com.talrevo.mm.fragment.room.ActionBar
import com.talrevo.mm.util.CommonToast

class AppEnvSettingActivity : UmengBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_app_env_setting)

        val actionBar = findViewById<ActionBar>(R.id.action_bar)
        actionBar.hideRightNav()
        actionBar.setPressBackListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        actionBar.updateTitle("环境设置")

        // true: test environment, false: production
        val currentEnv = Env.getEnvSetting(this)
        findViewById<RadioButton>(R.id.env_test)?.isChecked = currentEnv
        findViewById<RadioButton>(R.id.env_product).isChecked = !currentEnv

        findViewById<Button>(R.id.save_env_setting)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Only the test button's checked state is stored; false means production.
                Env.saveEnvSetting(findViewById<RadioButton>(R.id.env_test).isChecked, this@AppEnvSettingActivity)
                CommonToast.show("保存成功，重启app生效")
            }
        })
    }
}
