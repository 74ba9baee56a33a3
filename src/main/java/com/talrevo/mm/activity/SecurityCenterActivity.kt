/*
 * "安全中心": one row each for the security phone, the login phone, the real-name
 * certification and the bank card, leading to the screen that binds or edits it. The two phone
 * rows show the number UserInfoManager holds (masked) or "未绑定", refreshed whenever the screen
 * comes back, since the bind screens update UserInfoManager.
 */
package com.talrevo.mm.activity

import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.talrevo.mm.R
import com.talrevo.mm.app.UserInfoManager
import com.talrevo.mm.component.MineMenuFactory
import com.talrevo.mm.util.ActivityUtil

class SecurityCenterActivity : UmengBaseActivity() {

    private lateinit var secPhoneDesc: TextView
    private lateinit var loginPhoneDesc: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_security_center)

        val toolbar = findViewById<Toolbar>(R.id.tb_security_center)
        setSupportActionBar(toolbar)
        supportActionBar!!.title = getString(R.string.screens_title_security_center)
        toolbar.setNavigationIcon(R.drawable.icon_voice_room_back)
        toolbar.setNavigationOnClickListener { finish() }

        val inflater = layoutInflater
        val menu = findViewById<ViewGroup>(R.id.ll_security_center_menu)

        val secPhoneRow = MineMenuFactory.newInstance(this, inflater, 0,
            getString(R.string.screens_sec_phone), null, View.OnClickListener {
                val userInfo = UserInfoManager.getInstance()
                ActivityUtil.gotoEditSecNumberActivity(this, userInfo.isHasBindSecPhone, userInfo.secPhone)
            })
        secPhoneDesc = secPhoneRow.findViewById(R.id.mine_item_desc)
        menu.addView(secPhoneRow)

        val loginPhoneRow = MineMenuFactory.newInstance(this, inflater, 0,
            getString(R.string.screens_login_phone), null, View.OnClickListener {
                // A bound login phone cannot be changed here, as on the settings screen.
                if (!UserInfoManager.getInstance().isHasBindLoginPhone) {
                    ActivityUtil.gotoBindLoginPhonePage(this)
                }
            })
        loginPhoneDesc = loginPhoneRow.findViewById(R.id.mine_item_desc)
        menu.addView(loginPhoneRow)

        menu.addView(MineMenuFactory.newInstance(this, inflater, 0,
            getString(R.string.screens_id_certification), null, View.OnClickListener {
                ActivityUtil.gotoIDCertificationActivity(this)
            }))

        menu.addView(MineMenuFactory.newInstance(this, inflater, 0,
            getString(R.string.screens_bank_card), null, View.OnClickListener {
                ActivityUtil.gotoBindBankInfoActivity(this)
            }))
    }

    override fun onResume() {
        super.onResume()
        val userInfo = UserInfoManager.getInstance()
        secPhoneDesc.text = phoneText(userInfo.isHasBindSecPhone, userInfo.secPhone)
        loginPhoneDesc.text = phoneText(userInfo.isHasBindLoginPhone, userInfo.loginPhone)
    }

    // Masked like the settings screen: the first three digits, four stars, then from index 7 on.
    private fun phoneText(bound: Boolean, phone: String): String {
        return if (bound) phone.substring(0, 3) + "****" + phone.substring(7)
        else getString(R.string.screens_not_bound)
    }
}
