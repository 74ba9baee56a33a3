/*
 * Lets the user pick a province or, for a given province id, one of its cities, and returns the
 * pick to the calling activity. Launch extras fix the mode before the layout is built. initView
 * then creates only the matching adapter with an empty list and wires its click listener, and
 * initData fetches the list and fills that same adapter. A tap puts the chosen item into the
 * result intent as a Serializable extra, sets a result code for that mode and finishes.
 */
package com.talrevo.mm.activity

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.alibaba.fastjson.JSONObject
import com.talrevo.mm.R
import com.talrevo.mm.adapter.CityListAdapter
import com.talrevo.mm.adapter.ProvinceListAdapter
import com.talrevo.mm.bean.CityInfo
import com.talrevo.mm.bean.ProvinceInfo
import com.talrevo.mm.remote.RestRequestCallback
import com.talrevo.mm.remote.SystemService
import com.talrevo.mm.util.CommonToast
import com.orhanobut.logger.Logger
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter
import java.io.IOException
import java.io.Serializable

class ChooseProvinceCityActivity : UmengBaseActivity() {

    companion object {
        /**
         * These are the mode values read from the KEY_TYPE extra, and any value other than
         * TYPE_CITY is handled as province mode.
         */
        const val TYPE_PROVINCE = 1
        const val TYPE_CITY = 2

        const val KEY_TYPE = "choose_type"
        /**
         * These are read only in city mode: the pid is sent with the city request and the name
         * becomes the title.
         */
        const val KEY_PROVINCE_PID = "choose_province_pid"
        const val KEY_PROVINCE_NAME = "choose_province_name"

        /**
         * The returned intent uses a different key and result code for province and city picks, so
         * a result shows which mode produced it.
         */
        const val PROVINCE_INFO_KEY = "province_info_key"
        const val CITY_INFO_KEY = "city_info_key"
        const val CHOOSE_PROVINCE_RESULT_CODE = 201
        const val CHOOSE_CITY_RESULT_CODE = 202
    }

    /**
     * Only the adapter for the current mode is ever created, so the other one stays null.
     */
    private var provinceListAdapter: ProvinceListAdapter? = null
    private var cityListAdapter: CityListAdapter? = null
    private var type = TYPE_PROVINCE
    private var provinceName = ""
    private var provincePid = 0

    /**
     * This listener is registered only on the province adapter, so the !! below holds and position
     * indexes that adapter's current data.
     */
    private val onProvinceClickListener = object : MultiItemTypeAdapter.OnItemClickListener {
        override fun onItemClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int) {
            val provinceInfo = provinceListAdapter!!.datas[position]
            val intent = Intent()
            // The cast selects the Serializable overload of putExtra and throws ClassCastException
            // if ProvinceInfo is not Serializable.
            intent.putExtra(PROVINCE_INFO_KEY, provinceInfo as Serializable)
            setResult(CHOOSE_PROVINCE_RESULT_CODE, intent)
            finish()
        }

        override fun onItemLongClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int): Boolean {
            return false
        }

    }

    private val onCityClickListener = object : MultiItemTypeAdapter.OnItemClickListener {
        override fun onItemClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int) {
            // This mirrors the province listener, returning the city under CITY_INFO_KEY with
            // CHOOSE_CITY_RESULT_CODE.
            val cityInfo = cityListAdapter!!.datas[position]
            val intent = Intent()
            intent.putExtra(CITY_INFO_KEY, cityInfo as Serializable)
            setResult(CHOOSE_CITY_RESULT_CODE, intent)
            finish()
        }

        override fun onItemLongClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int): Boolean {
            return false
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing extras fall back to province mode, an empty name and pid 0. The mode must be set
        // before initView and initData, because both branch on it.
        type = intent?.getIntExtra(KEY_TYPE, TYPE_PROVINCE) ?: TYPE_PROVINCE
        provinceName = intent?.getStringExtra(KEY_PROVINCE_NAME) ?: ""
        provincePid = intent?.getIntExtra(KEY_PROVINCE_PID, 0) ?: 0
        val layoutId = R.layout.activity_choose_province_city
        setContentView(layoutId)
        initView()
        initData()
    }

    /**
     * The list starts with an empty adapter, and initData later replaces its contents.
     */
    private fun initView() {
        if (type == TYPE_CITY) {
            findViewById<TextView>(R.id.tv_choose_province_city_title)?.text = provinceName
            cityListAdapter = CityListAdapter(this, listOf())
            cityListAdapter?.setOnItemClickListener(onCityClickListener)
            findViewById<RecyclerView>(R.id.province_city_list)?.adapter = cityListAdapter
            findViewById<RecyclerView>(R.id.province_city_list)?.layoutManager = LinearLayoutManager(this)
        } else {
            findViewById<TextView>(R.id.tv_choose_province_city_title)?.text = "选择省份"
            provinceListAdapter = ProvinceListAdapter(this, listOf())
            provinceListAdapter?.setOnItemClickListener(onProvinceClickListener)
            findViewById<RecyclerView>(R.id.province_city_list)?.adapter = provinceListAdapter
            findViewById<RecyclerView>(R.id.province_city_list)?.layoutManager = LinearLayoutManager(this)
        }
    }

    /**
     * Both requests are asynchronous, and each callback fills the adapter that initView created
     * for the same mode.
     */
    private fun initData() {
        if (type == TYPE_CITY) {
            SystemService.getCityList(provincePid, object : RestRequestCallback {
                override fun onFailure(e: IOException?) {
                    Logger.e(e, "getCityList error")
                    CommonToast.show("获取城市列表失败")
                }

                override fun onSuccess(json: JSONObject?) {
                    Logger.json(json?.toJSONString())
                    // Only a body with code 200 counts as success. A null body or any other code
                    // shows the same toast as a transport failure.
                    if (json != null && json.getIntValue("code") == 200){
                        // The data.cities array is mapped to CityInfo element by element, so a
                        // three-element array gives the adapter three items in server order.
                        val cityArray = json.getJSONObject("data").getJSONArray("cities")
                        val results = ArrayList<CityInfo>()
                        for (i in 0 until cityArray.size){
                            results.add(cityArray.getObject(i, CityInfo::class.java))
                        }
                        cityListAdapter?.updateData(results)
                    } else {
                        CommonToast.show("获取城市列表失败")
                    }
                }

            })
        } else {
            SystemService.getProvinceList(object : RestRequestCallback {
                override fun onFailure(e: IOException?) {
                    Logger.e(e, "getProvinceList error")
                    CommonToast.show("获取省份列表失败")
                }

                override fun onSuccess(json: JSONObject?) {
                    Logger.json(json?.toJSONString())
                    if (json != null && json.getIntValue("code") == 200){
                        // This follows the same steps as the city branch, reading data.provinces
                        // into ProvinceInfo items.
                        val provinceArray = json.getJSONObject("data").getJSONArray("provinces")
                        val results = ArrayList<ProvinceInfo>()
                        for (i in 0 until provinceArray.size){
                            results.add(provinceArray.getObject(i, ProvinceInfo::class.java))
                        }
                        provinceListAdapter?.updateData(results)
                    } else {
                        CommonToast.show("获取省份列表失败")
                    }
                }

            })
        }
    }
}
