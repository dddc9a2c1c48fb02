/*
 * Renders a user's album items as tiles. Each item's isBurn, isFee, label, isBurned, isFeed and
 * mediaType pick a background overlay and decide whether the picture is shown plainly, blurred or
 * blanked. The owner sets albumCount for a "+N" badge on the last tile and registers an
 * OnItemMoreClickListener. Taps on an overlay, and on the image of free non-burn items with label
 * 0 or less, reach that listener with the tapped holder and item.
 */
package com.norvebex.wwh.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.blankj.utilcode.util.LogUtils
import com.chad.library.adapter.base.BaseViewHolder
import com.norvebex.base.utils.ImageHelper
import com.norvebex.im.utils.OssUtil
import com.norvebex.wwh.R
import com.norvebex.wwh.entity.UserDetailsEntity

class UserDetailsAlbumAdapter(list:ArrayList<UserDetailsEntity.DataBean.TargetBean.AlbumBean>):BaseAdapter<UserDetailsEntity.DataBean.TargetBean.AlbumBean,BaseViewHolder>(R.layout.item_user_details_album,list){

    /**
     * Set by the owner. Any value above 0 puts a "+albumCount" badge on the tile whose
     * adapterPosition equals data.size - 1; for example, 5 with four items shows "+5" on position
     * 3.
     */
    var albumCount = 0
    /**
     * Only one listener is held; while it is unset, the click handlers built in convert do
     * nothing.
     */
    private var mOnItemMoreClickListener:OnItemMoreClickListener?=null

    override fun convert(helper: BaseViewHolder, item: UserDetailsEntity.DataBean.TargetBean.AlbumBean) {
        val imageView: ImageView = helper.getView(R.id.item_album_img)
        val backView: ImageView = helper.getView(R.id.item_album_back)
        val countView: TextView = helper.getView(R.id.item_album_count)
        //最后一张显示剩余数量
        if (albumCount>0&&helper.adapterPosition==data.size-1){
            countView.visibility= View.VISIBLE
            countView.text="+"+albumCount
        }else{
            countView.visibility= View.GONE
        }
        // A new listener is built on each bind and captures this helper and item, so a tap reports
        // the item bound at that time.
        val listener=object : View.OnClickListener {
            override fun onClick(v: View?){
                mOnItemMoreClickListener?.onItemClick(helper,item)
            }
        }
        // Branches are chosen by isBurn, isFee and whether label is above 0. Only the values 0 and
        // 1 for isBurn and isFee match a branch, and an item matching none keeps whatever images
        // the reused views last showed. Most label-above-0 branches use the album_*_user*
        // overlays. Example: isBurn 1, isFee 0, label 0, isBurned 0 and mediaType 1 give
        // album_burn_no_video over a blurred video thumbnail.
        if(item.isBurn==1&&item.isFee==1&&item.label<=0){
            //阅后即焚 && 付费
            ImageHelper.loadBlurImage(mContext,item.image!!,true,imageView)
            if (item.isBurned==1){
                //已焚
                backView.setImageResource(R.drawable.album_fee_no)
                // The blur load above has already started; a burned item then sets the image to
                // plain white.
                imageView.setImageResource(R.color.white)
            }else{
                //未焚
                backView.setImageResource(R.drawable.album_fee_yes)
            }
        }else if(item.isBurn==1&&item.isFee==0&&item.label<=0){
            //阅后即焚 && 免费
            if (item.isBurned==1){
                if (item.mediaType==1){
                    //已焚视频
                    backView.setImageResource(R.drawable.album_burn_yes_video)
                }else{
                    //已焚照片
                    backView.setImageResource(R.drawable.album_burn_no)
                }
                imageView.setImageResource(R.color.white)
                backView.setOnClickListener(listener)
            }else{
                //未焚
                LogUtils.d("阅后即焚媒体类型",item.mediaType)
                if (item.mediaType==1){
                    //未焚视频
                    backView.setImageResource(R.drawable.album_burn_no_video)
                    // A video loads its blurred thumbnail from the image address with
                    // OssUtil.VIDEO_IMG appended, through the overload without a context, while a
                    // picture blurs the image itself.
                    ImageHelper.loadBlurImage(item.image+OssUtil.VIDEO_IMG,imageView)
                }else{
                    //未焚图片
                    ImageHelper.loadBlurImage(mContext,item.image!!,true,imageView)
                    backView.setImageResource(R.drawable.album_burn_yes)
                }
                backView.setOnClickListener(listener)
            }
        }else if(item.isBurn==0&&item.isFee==1&&item.label<=0){
            //非阅后即焚 && 付费
            if (item.isFeed==1){//已付费
                // The overlay is cleared because a reused view may still hold a fee overlay from
                // another item.
                backView.setImageDrawable(null)
                ImageHelper.loadRCImage(mContext,item.image!!)?.into(imageView)
            }else{//未付费
                backView.setImageResource(R.drawable.album_fee_bg)
                ImageHelper.loadBlurImage(mContext,item.image!!,true,imageView)
            }
        }else if(item.isBurn==0&&item.isFee==0&&item.label<=0){
            //非阅后即焚 && 免费
            if (item.mediaType==1){//视频
                backView.setImageResource(R.drawable.album_video)
                // Only this branch (non-burn, free, label 0 or less) attaches the listener to the
                // image itself.
                imageView.setOnClickListener(listener)
                ImageHelper.loadRCImage(mContext,item.image!!)?.into(imageView)
            }else{//照片
                backView.setImageDrawable(null)
                imageView.setOnClickListener(listener)
                ImageHelper.loadRCImage(mContext,item.image!!)?.into(imageView)
            }
        }else if(item.isBurn==1&&item.isFee==1&&item.label>0){
            //阅后即焚 && 付费

            if (item.isBurned==1){
                //已焚

                backView.setImageResource(R.drawable.album_fee_user_no)

                imageView.setImageResource(R.color.white)
            }else{//未焚
                ImageHelper.loadBlurImage(mContext,item.image!!,true,imageView)
                backView.setImageResource(R.drawable.album_fee_user_yes)
            }
        }else if(item.isBurn==0&&item.isFee==1&&item.label>0){
            //非阅后即焚 && 付费
            if (item.isFeed==1){
                //已付费
                backView.setImageDrawable(null)
                ImageHelper.loadRCImage(mContext,item.image!!)?.into(imageView)
            }else{//未付费
                backView.setImageResource(R.drawable.album_fee_user_bg)
                ImageHelper.loadBlurImage(mContext,item.image!!,true,imageView)
            }
        }else if(item.isBurn==0&&item.isFee==0&&item.label>0){
            //非阅后即焚 && 免费
             backView.setImageResource(R.drawable.album_user)
             ImageHelper.loadRCImage(mContext,item.image!!)?.into(imageView)
        }else if(item.isBurn==1&&item.isFee==0&&item.label>0){
            //阅后即焚 && 免费

            if (item.isBurned==1){
                if (item.mediaType==1){
                    //已焚视频
                    backView.setImageResource(R.drawable.album_burn_no_video)
                }else{
                    //已焚照片
                    backView.setImageResource(R.drawable.album_burn_user_no)
                }
                imageView.setImageResource(R.color.white)
            }else{
                if (item.mediaType==1){
                    //未焚视频
                    backView.setImageResource(R.drawable.album_burn_no_video)
                    ImageHelper.loadBlurImage(item.image+OssUtil.VIDEO_IMG,imageView)
                }else{
                    //未焚图片
                    ImageHelper.loadBlurImage(mContext,item.image!!,true,imageView)
                    backView.setImageResource(R.drawable.album_burn_user_yes)
                }
            }

        }
        // Every item, whichever branch ran, gets the listener on its overlay here, so the overlay
        // is tappable even where a branch set none.
        backView.setOnClickListener(listener)
    }

    /**
     * Replaces any earlier listener.
     */
    fun setOnItemMoreClickListener( onItemMoreClickListener: OnItemMoreClickListener){
        this.mOnItemMoreClickListener=onItemMoreClickListener
    }

    /**
     * helper is the holder of the tapped item; this adapter always passes one.
     */
    interface OnItemMoreClickListener{
        fun onItemClick(helper: BaseViewHolder,item: UserDetailsEntity.DataBean.TargetBean.AlbumBean)
    }
}
