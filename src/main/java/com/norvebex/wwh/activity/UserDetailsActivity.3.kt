package com.norvebex.wwh.activity

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.blankj.utilcode.util.ColorUtils
import com.norvebex.base.activity.BaseActivity
import com.norvebex.base.utils.LogHelper
import com.norvebex.base.utils.SP
import com.norvebex.wwh.R
import com.norvebex.wwh.entity.UserDetailsEntity
import com.norvebex.wwh.presenter.UserDetailsPresenter

class UserDetailsActivity : BaseActivity(), UserDetailsPresenter.Listener {

    private var userDetailsData: UserDetailsEntity.DataBean? = null

    private var presenter: UserDetailsPresenter? = null

    fun onUserInfo(data: UserDetailsEntity.DataBean?) {

        findViewById<TextView>(R.id.tv_user_details_age).text = "${data?.target?.age}岁"

        val height = data?.target?.height
        if (height.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tv_user_details_height).text = "保密"
        } else {
            // Both "CM" and "cm" are stripped before a single lowercase unit is added, so "175CM"
            // shows as "175cm".
            if (height.contains("CM") || height.contains("cm")) {
                val unCmHeight = height.replace("CM", "")
                val uncmHeight = unCmHeight.replace("cm", "")
                findViewById<TextView>(R.id.tv_user_details_height).text = "${uncmHeight}cm"
            } else {
                findViewById<TextView>(R.id.tv_user_details_height).text = "${height}cm"
            }
        }

        val weight = data?.target?.weight
        if (weight.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tv_user_details_weight).text = "保密"
        } else {
            if (weight.contains("KG") || weight.contains("kg")) {
                val unKgWeight = weight.replace("KG", "").replace("kg", "")
                findViewById<TextView>(R.id.tv_user_details_weight).text = "${unKgWeight}kg"
            } else {
                findViewById<TextView>(R.id.tv_user_details_weight).text = "${weight}kg"
            }
        }

        findViewById<TextView>(R.id.tv_user_profession).text = data?.target?.profession
        findViewById<TextView>(R.id.tv_user_details_profession).text = data?.target?.profession

        // A null data, target or liveCity makes the `!!` below throw, and onUserInfo has no catch.
        // A non-null string always splits into at least one element, so an empty liveCity shows
        // one blank chip.
        val cites = data?.target?.liveCity?.split(",")
        when {
            cites!!.isNotEmpty() -> {
                //    最多显示前四个城市
                val ll_city = arrayOf(R.id.aCity1, R.id.aCity2, R.id.aCity3, R.id.aCity4)
                // At most four chips are filled. Six cities fill all four; two cities fill only
                // aCity1 and aCity2, leaving the others as they were.
                val len = if (cites.size >= 4) 4 else cites.size
                for (i in 0 until len) {
                    val tvCity = findViewById<TextView>(ll_city[i])
                    tvCity.setBackground(resources.getDrawable(R.drawable.activity_city))
                    tvCity.text = cites[i]
                }
            }
        }

        // isNullOrEmpty does not trim, so a describe of only spaces still counts as an
        // introduction.
        if (!data?.target?.describe.isNullOrEmpty()) {
            findViewById<LinearLayout>(R.id.ll_user_details_introduce).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_user_details_introduce).text = data?.target?.describe
        } else {
            findViewById<TextView>(R.id.tv_user_details_introduce).text = "暂无介绍"
            findViewById<TextView>(R.id.tv_user_details_introduce).setTextColor(ColorUtils.getColor(R.color.app_jiu))
        }

        when {
            // Any sex other than 1, including null, takes the else branch.
            data?.target?.sex == 1 -> {
                val userId = data?.target?.userId
                val myId = SP.get().getInt("USER_ID_NORVEBEX", 0)
                findViewById<TextView>(R.id.tv_user_details_sex).text = "男${data?.target?.age}岁"
                if (data?.target?.vip == 1) {
                    findViewById<ImageView>(R.id.iv_user_details_vip).visibility = View.GONE
                } else {
                    findViewById<ImageView>(R.id.iv_user_details_vip).visibility = View.GONE
                }
                findViewById<TextView>(R.id.tv_user_check).visibility = View.GONE
            }
            else -> {
                val userId = data?.target?.userId
                val myId = SP.get().getInt("USER_ID_NORVEBEX", 0)
                findViewById<TextView>(R.id.tv_user_details_sex).text = "女${data?.target?.age}岁"

                // This throws when socialAccount is null. Past this line data is known non-null,
                // so the calls below drop `?.`.
                val socialAccount = data?.target?.socialAccount!!
                if (data.target?.activeContact == 1) {
                    findViewById<TextView>(R.id.tv_user_check).text = "社交账号"
                } else {
                    findViewById<TextView>(R.id.tv_user_check).visibility = View.GONE
                }

                if (data.target?.goddess == 1 || data.target?.real == 1) {
                }
            }
        }

    }

    override fun widgetClick(v: View) {
        // Any exception thrown by a click handler, including a failed `!!` on avatar or userId, is
        // only logged, and the click then does nothing.
        try {
            when (v.id) {
                R.id.imgBack -> finish()
                R.id.tv_user_details_apply -> {
                    showApplyDialog()
                }
                R.id.tv_user_details_chat -> {
                    //    解锁相册
                    val userId = userDetailsData?.target?.userId
                    val myId = SP.get().getInt("USER_ID_NORVEBEX", 0)
                    when {
                        // The own-profile check comes first. A null userId never equals myId, and
                        // myId is 0 when no id is stored.
                        userId == myId -> {
                            showUnlockMeAlbumDialog(1)
                        }
                        // sex, vip, goddess, real and remainKey are read from userDetailsData
                        // itself, not from target. A record with both sex 1 and goddess 1 takes
                        // the vip path.
                        userDetailsData?.sex == 1 ->
                            when {
                                userDetailsData?.vip == 1 -> //    是会员
                                    when {
                                        // Only a remainKey of exactly 0 counts as used up; null
                                        // falls through to the unlock dialog.
                                        userDetailsData?.remainKey == 0 -> //    解锁取完了
                                            showVipUnlockAlbumExceedDialog()
                                        else -> showVipUnlockAlbumDialog(1)
                                    }
                                else -> showVipExpireUnlockAlbumDialog(1)
                            }

                        userDetailsData?.goddess == 1 -> {
                            showVipUnlockAlbumDialog(2)
                        }
                        userDetailsData?.real == 1 ->
                            when {
                                userDetailsData?.remainKey == 0 -> //    解锁取完了
                                    showRealUnlockExceedDialog()
                                else -> //    可以解锁
                                    showVipUnlockAlbumDialog(1)
                            }
                        else ->
                            showUnlockAlbumDialog()
                    }
                }
                R.id.iv_user_details_release -> {
                    showReleaseWindow()
                }
                R.id.iv_user_details_photo -> {
                    val picList = ArrayList<String>()
                    picList.add(userDetailsData?.target?.avatar!!)
                    PrivacyReleaseActivity.open(this, picList, 0)
                }

                R.id.tv_user_details_collection -> {

                    val userId = userDetailsData?.target?.userId
                    val myId = SP.get().getInt("USER_ID_NORVEBEX", 0)
                    // Following yourself is refused before the presenter is called.
                    if (userId == myId) {
                        showToast("不能关注自己哦")
                    } else
                        presenter?.onCollection(userDetailsData?.target?.userId!!)
                }
                R.id.tv_user_chat -> {
                    checkChatPrivate()
                }
            }
        } catch (e: Exception) {
            LogHelper.showStackTrace(e)
        }

    }

}
