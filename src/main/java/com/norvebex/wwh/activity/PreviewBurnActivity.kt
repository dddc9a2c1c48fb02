/*
 * Previews picked media in a swipeable pager, lets the user toggle a per-item burn flag, and on
 * confirm either uploads videos or hands the images to the presenter. open() packs the lists into
 * extras and starts this screen for a result with request code 2. onCreate turns the "medias"
 * extra into one UploadData per LocalMedia, so mMedias, mUploadData and the pager pages share the
 * same index order. onData, a presenter listener callback, fills the pager and sets the path
 * lists. uploadVideo works on a pool thread, while onProgress and onFace move dialog work back to
 * the UI thread through the shared mQMUITipDialog.
 */
package com.norvebex.wwh.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.lzy.okgo.model.Response
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.norvebex.base.http.ApiRequest
import com.norvebex.base.http.NetBack
import com.norvebex.base.utils.ThreadUtil
import com.norvebex.base.widget.TipDialogUtil
import com.norvebex.im.adapter.ViewPagerAdapter
import com.norvebex.im.utils.OssUtil
import com.norvebex.im.utils.PathUtil
import com.norvebex.wwh.R
import com.norvebex.wwh.base.BaseActivity
import com.norvebex.wwh.fragment.UploadMediaPreviewFragment
import com.norvebex.wwh.presenter.PreviewBurnPresenter
import com.norvebex.wwh.utils.StatusBarLightModeColor
import com.norvebex.wwh.widget.ViewPagerFixed

class PreviewBurnActivity : BaseActivity(),
    PreviewBurnPresenter.Listener {
    companion object {
        /**
         * medias is copied into a new ArrayList because putParcelableArrayListExtra takes an
         * ArrayList, and the default empty list still writes the extra.
         */
        fun open(
            context: Activity,
            allList: ArrayList<String>, currentItem: Int, selectList: ArrayList<String>, medias: List<LocalMedia> = ArrayList()
        ) {
            val intent = Intent()
            intent.putExtra("allList", allList)
            intent.putExtra("currentItem", currentItem)
            intent.putExtra("selectList", selectList)
            intent.putParcelableArrayListExtra("medias", ArrayList(medias))
            intent.setClass(context, PreviewBurnActivity::class.java)
            context.startActivityForResult(intent, 2)
        }
    }

    /**
     * Paths supplied by onData; they give the title's page count and the key that the select click
     * adds to or removes from selectList.
     */
    private var allList: ArrayList<String> = ArrayList()
    private var adapter: PagerAda? = null
    private var presenter: PreviewBurnPresenter? = null
    private var selectList: ArrayList<String> = ArrayList()
    /**
     * Read from the intent in onCreate; position i here matches position i in mUploadData and the
     * pager's fragments.
     */
    var mMedias: ArrayList<LocalMedia>? = null
    var mQMUITipDialog: QMUITipDialog? = null
    /**
     * Reset to false when an upload starts; the worker checks it between steps and returns early
     * once it is true.
     */
    var mIsUploadCancel = false
    var mUploadData: ArrayList<UploadData> = ArrayList()
    /**
     * Holds the upload state for one media: url receives the storage result, and burn and
     * matchScore are sent as array params next to it.
     */
    class UploadData{
        var localMedia: LocalMedia? = null
        var url = ""
        /**1开启阅后即焚 0关闭阅后即焚*/
        var burn = 0
        /** 匹配度*/
        var matchScore = 0
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        // The layout is set before super.onCreate, so its views are already in place while the
        // base class runs.
        setContentView(R.layout.activity_preview_burn)
        super.onCreate(savedInstanceState)
        window.statusBarColor = Color.WHITE
        StatusBarLightModeColor.setStatusBarLightMode(this, true, Color.BLACK)
        // A missing or wrongly typed extra makes the cast throw; the catch shows a toast and
        // finishes before the presenter is ever created.
        try {
            mMedias =  intent.getParcelableArrayListExtra<LocalMedia>("medias") as ArrayList<LocalMedia>
            mMedias?.forEach {
                val uploadData = UploadData()
                uploadData.localMedia = it
                mUploadData.add(uploadData)
            }
        }catch (e: Exception){
            ToastUtils.showShort("数据获取出错")
            finish()
            return
        }
        presenter = PreviewBurnPresenter(this)
        presenter!!.init()
        // Keeps the "n/total" title and the burn icon in step with the page; onPageScrolled also
        // fires during a drag, with the left page's position.
        findViewById<ViewPagerFixed>(R.id.vp_preview_burn_img)!!.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                val tv = findViewById<TextView>(R.id.tv_preview_burn_title)!!
                // For example, position 0 with three paths shows "1/3".
                tv.text = "${position + 1}/${allList.size}"
                if (mUploadData[position].burn == 1) {
                    Glide.with(this@PreviewBurnActivity).load(R.drawable.open_vip_yes).into(findViewById<ImageView>(R.id.iv_preview_burn_select)!!)
                } else {
                    Glide.with(this@PreviewBurnActivity).load(R.drawable.open_vip_no).into(findViewById<ImageView>(R.id.iv_preview_burn_select)!!)
                }
            }
            override fun onPageSelected(position: Int) {
                if (mUploadData[position].burn == 1){
                    Glide.with(this@PreviewBurnActivity).load(R.drawable.open_vip_yes).into(findViewById<ImageView>(R.id.iv_preview_burn_select)!!)
                } else {
                    Glide.with(this@PreviewBurnActivity).load(R.drawable.open_vip_no).into(findViewById<ImageView>(R.id.iv_preview_burn_select)!!)
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
        // Sets the title before any scroll, using whatever allList holds at this point.
        val tv = findViewById<TextView>(R.id.tv_preview_burn_title)!!
        val vp = findViewById<ViewPagerFixed>(R.id.vp_preview_burn_img)!!
        tv.text = "${vp.currentItem + 1}/${allList.size}"
    }
    override fun onDestroy() {
        super.onDestroy()
        presenter?.destroy()
    }

    /**
     * Replaces selectList and allList, then builds one UploadMediaPreviewFragment per mMedias
     * entry rather than per path, and jumps to currentItem.
     */
    override fun onData(list: ArrayList<String>, currentItem: Int, selectList: ArrayList<String>) {
        val tvDelete = findViewById<TextView>(R.id.tv_preview_burn_delete)!!
        tvDelete.text = "确定"
        this.selectList = selectList
        allList = list
        val list2 = ArrayList<Fragment>()
        mMedias!!.forEach {
            list2.add(UploadMediaPreviewFragment(it))
        }
        val uf = ViewPagerAdapter(supportFragmentManager, null, list2)
        val vp = findViewById<ViewPagerFixed>(R.id.vp_preview_burn_img)!!
        vp.adapter = uf
        vp.currentItem = currentItem
    }

    /**
     * Pager with one ImageView per allList path; POSITION_NONE makes every page rebuild on a data
     * change.
     */
    inner class PagerAda : PagerAdapter() {
        override fun getCount(): Int {
            return allList.size
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val imageView = ImageView(this@PreviewBurnActivity)
            Glide.with(this@PreviewBurnActivity).load(allList[position]).into(imageView)
            container.addView(imageView)
            return imageView
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }

        override fun getItemPosition(`object`: Any): Int {
            return POSITION_NONE
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            // instantiateItem returns the view itself as the page key, so identity is the match.
            return view === `object`
        }
    }

    override fun widgetClick(v: View) {
        when (v.id) {
            R.id.tv_preview_burn_delete -> {
                // The first media's mime type picks the path for the whole batch: a video goes to
                // uploadVideo, anything else goes to the presenter with allList and selectList.
                if (mMedias!![0].mimeType.let { PictureMimeType.isHasVideo(it) }){
                    uploadVideo()
                }else{
                    presenter?.displayImage(allList, selectList)
                }
            }
            // One tap toggles two things: the current path's membership in selectList and the
            // current item's burn flag. The icon loaded from the burn flag comes last, so it is
            // the one left on screen.
            R.id.iv_preview_burn_select -> {
                val vp = findViewById<ViewPagerFixed>(R.id.vp_preview_burn_img)!!
                val selectImg = allList[vp.currentItem]
                if (selectList.contains(selectImg)) {
                    selectList.remove(selectImg)
                    Glide.with(this@PreviewBurnActivity).load(R.drawable.open_vip_no).into(findViewById<ImageView>(R.id.iv_preview_burn_select)!!)
                } else {
                    selectList.add(selectImg)
                    Glide.with(this@PreviewBurnActivity).load(R.drawable.open_vip_yes).into(findViewById<ImageView>(R.id.iv_preview_burn_select)!!)
                }
                // Example: burn is 0, so it becomes 1 and open_vip_yes is shown.
                if (mUploadData[vp.currentItem].burn == 1){
                    mUploadData[vp.currentItem].burn = 0
                    Glide.with(this@PreviewBurnActivity).load(R.drawable.open_vip_no).into(findViewById<ImageView>(R.id.iv_preview_burn_select)!!)

                }else{
                    mUploadData[vp.currentItem].burn = 1
                    Glide.with(this@PreviewBurnActivity).load(R.drawable.open_vip_yes).into(findViewById<ImageView>(R.id.iv_preview_burn_select)!!)
                }
            }
            R.id.iv_preview_burn_finish -> finish()
        }
    }

    private fun uploadVideo(){
        // Shows the dialog through onProgress(true), which also disables the confirm button until
        // onProgress(false).
        mIsUploadCancel = false
        onProgress(true)
        mQMUITipDialog?.setOnDismissListener {
        }

        // Network and storage calls run on ThreadUtil.POOL; every UI change goes through
        // onProgress, which posts to the UI thread.
        ThreadUtil.POOL.submit {
            try {
            // A single request gathers params for every item and is sent once, after all uploads
            // finish.
            val apiRequest = ApiRequest.obtain(this).postUploadAlbumVideo()
            if (mIsUploadCancel) return@submit
            // Every item in this batch shares the dateFormat folder segment, and each object key
            // appends the current millis.
            val videoKeyImageKey = OssUtil.get()?.dateFormat
            mUploadData.forEach {
                // Cancellation is checked before each item's upload and again right after it.
                if (mIsUploadCancel) return@submit
                // 把视频数据上传oss
                val upload = OssUtil.get()?.syncUpload( PathUtil.getRealPathFromUri(it.localMedia?.path!!)!!, "video/album/$videoKeyImageKey/" + System.currentTimeMillis(), "")
                if (mIsUploadCancel) return@submit
                // An empty result from any item ends the whole batch: the dialog is hidden and no
                // request is sent.
                if (TextUtils.isEmpty(upload)){
                    onProgress(false)
                    return@submit
                }
                it.url = upload!!
                // Drops the first character of the returned url, so a result "/a/b" would be sent
                // as "a/b".
                val url = it.url.substring(1, it.url.length)
                // The keys repeat once per item, so the i-th attachment, match_score and burn
                // values line up.
                apiRequest.params("attachment[]", url)
                apiRequest.params("match_score[]", it.matchScore.toString())
                apiRequest.params("burn[]", it.burn.toString())
            }
            // On success the dialog is hidden and the screen finishes unless the upload was
            // cancelled; on error the exception message is shown.
            apiRequest.execute(object : NetBack<Any?>() {
                override fun onSuccess(t: Any?, mess: String?) {
                    onProgress(false)
                    if (mIsUploadCancel) return
                    finish()
                }
                override fun onError(response: Response<String?>?, e: Exception?) {
                    if (mIsUploadCancel) return
                    ToastUtils.showShort(e?.message)
                    onProgress(false)
                }
            })
            } catch (e: Exception) {
                // Any exception in the loop, such as a null path reaching !!, only hides the
                // dialog.
                onProgress(false)
            }
        }
    }

    override fun setListener() {
        // Registers this activity as the click listener for the three controls that widgetClick
        // handles.
        findViewById<ImageView>(R.id.iv_preview_burn_finish)!!.setOnClickListener(this)
        findViewById<TextView>(R.id.tv_preview_burn_delete)!!.setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_preview_burn_select)!!.setOnClickListener(this)
    }


    override fun onToast(content: String) {
        // Posts to the UI thread, so callers on any thread can use it.
        runOnUiThread {
            showToast(content)
        }
    }

    /**
     * 上传进度
     */
    override fun onProgress(b: Boolean) {
        runOnUiThread {
            val delete = findViewById<TextView>(R.id.tv_preview_burn_delete)!!
            // The confirm button stays disabled while the dialog is up and is re-enabled when b is
            // false.
            delete.isEnabled = !b
            // This code already runs on the UI thread, so the inner runOnUiThread runs its block
            // at once.
            runOnUiThread {
                if (b) {
                    // Each true call builds a new dialog and replaces the stored reference; a
                    // false call dismisses only the last one stored.
                    mQMUITipDialog = TipDialogUtil.create(
                        this,
                        "上传中...")?.create(true)
                    mQMUITipDialog?.show()
                } else {
                    mQMUITipDialog?.dismiss()
                }
            }
        }
    }

    override fun onFace(b: Boolean) {
        runOnUiThread {
            if (b) {
                // Uses the same mQMUITipDialog field as onProgress, so a dismiss from either
                // method hides whichever dialog was stored last.
                mQMUITipDialog = TipDialogUtil.showLoading(this, "上传中...")
            } else {
                mQMUITipDialog?.dismiss()
            }
        }
    }
}
