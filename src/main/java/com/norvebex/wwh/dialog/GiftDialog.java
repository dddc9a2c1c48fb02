/*
 * Shows a bottom-anchored dialog where the user picks a gift from a paged list and sends it to
 * mActorId, with a recharge flow for buying more gold. onCreate sizes the window and calls
 * getGiftList, which fills mGiftBeans from the GIFT_DATA string read through SP or from the
 * network. setGiftDialogView then builds the pages, indicator dots and button handlers, and
 * fetches the balance into gold. The send check and the recharge sheet both read gold. Recharge
 * runs getGoldPackage, then onData, then showPayDialog, then payZfb, payWx or money according to
 * payType, each posting the chosen package id.
 */
package com.norvebex.wwh.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.alipay.sdk.app.PayTask;
import com.blankj.utilcode.util.GsonUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.luck.picture.lib.tools.ToastUtils;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.norvebex.base.http.ApiRequest;
import com.norvebex.base.utils.SP;
import com.norvebex.wwh.R;
import com.norvebex.wwh.adapter.GiftViewPagerRecyclerAdapter;
import com.norvebex.wwh.adapter.RechargeAdapter;
import com.norvebex.wwh.entity.GiftEntity;
import com.norvebex.wwh.entity.RechargeEntity;
import com.norvebex.wwh.thread.ThreadHelper;
import com.norvebex.wwh.utils.DevicesUtil;
import com.norvebex.wwh.view.recycle.OnViewPagerListener;
import com.norvebex.wwh.view.recycle.ViewPagerLayoutManager;
import com.norvebex.wwh.widget.LinearLayoutItemDecoration;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftDialog extends Dialog {

    /**
     * Host Activity, used for toasts, for inflating the recharge and pay views, and as the context
     * PayTask needs.
     */
    private Activity activity;
    /**
     * Gifts from the last response that had code 0 and a non-empty list; null until one is parsed.
     */
    private List<GiftEntity.DataBean.GiftsBean> mGiftBeans;
    private View rootView;
    private TextView reward_tv;
    /**
     * Balance shown in the dialog; 0 until showGoldText succeeds, so before then any gift with a
     * positive price fails the check in the send handler.
     */
    private int gold;
    private String mActorId;
    private String mRoomId;

    /**
     * Pay method chosen in the pay dialog: 1 for payZfb, 2 for payWx, 3 for money. Being a field,
     * the last choice carries into the next pay dialog, and the default of 1 applies if no row is
     * tapped.
     */
    private int payType = 1;
    /**
     * Current pay dialog, kept so the close icon can dismiss it; each showPayDialog call replaces
     * it.
     */
    private AlertDialog dialog;
    /**
     * Recharge list adapter; onData must create it before onItemChildClick attaches its listener.
     */
    private RechargeAdapter adapter;

    /**
     * Receives the "data" string of a successful send response, just before the dialog is
     * dismissed.
     */
    public interface GiftBack {
        void onBack(String gift);
    }
    private GiftBack giftBack ;

    /**
     * Only stores the ids and callback used later by reWardGift; all views are built in onCreate.
     */
    public GiftDialog(Activity context, String mActorId, String mRoomId , GiftBack giftBack) {
        super(context, R.style.DialogStyle);
        this.activity = context;
        this.mActorId = mActorId;
        this.mRoomId = mRoomId;
        this.giftBack = giftBack;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_gift_layout, null);
        setContentView(rootView);
        setCanceledOnTouchOutside(true);
        Window mWindow = getWindow();
        // Anchors the window to the bottom edge and stretches it to full width.
        mWindow.setGravity(Gravity.BOTTOM);
        mWindow.getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
        //设置window背景，默认的背景会有Padding值，不能全屏。当然不一定要是透明，你可以设置其他背景，替换默认的背景即可。
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        // Runs after setContentView because setGiftDialogView looks up its views inside rootView.
        getGiftList();
    }

    /**
     * With a cached string, renders from the cache at once and requests a fresh copy only to
     * overwrite the cache, so updates show on the next opening. Without one, fetches, caches and
     * renders. Each callback returns early once the dialog is no longer showing, so a late
     * response neither writes the cache nor touches views.
     */
    private void getGiftList() {
        String mString = SP.Companion.get().getString("GIFT_DATA");
        if (!TextUtils.isEmpty(mString)) {
            GiftEntity mEntity = GsonUtils.fromJson(mString, GiftEntity.class);
            // Only a code of 0 with a non-empty gift list is rendered; any other cached content
            // leaves the pages empty.
            if (mEntity.getCode() == 0) {
                List<GiftEntity.DataBean.GiftsBean> gifts = mEntity.getData().getGifts();
                if (gifts != null && gifts.size() > 0) {
                    mGiftBeans = gifts;
                    setGiftDialogView(rootView, this);
                }
            }
            ApiRequest.Companion.obtain().getGiftList().execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    if (!isShowing()) return;
                    SP.Companion.get().put("GIFT_DATA", response.body());
                }
            });
        } else {
            ApiRequest.Companion.obtain().getGiftList().execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    if (!isShowing()) return;

                    SP.Companion.get().put("GIFT_DATA", response.body());

                    GiftEntity mEntity = GsonUtils.fromJson(response.body(), GiftEntity.class);
                    if (mEntity.getCode() == 0) {
                        List<GiftEntity.DataBean.GiftsBean> gifts = mEntity.getData().getGifts();
                        if (gifts != null && gifts.size() > 0) {
                            mGiftBeans = gifts;
                            setGiftDialogView(rootView, GiftDialog.this);
                        }
                    }
                }
            });
        }
    }

    /**
     * Resets the view to the gift tab with the gift list shown and the other list hidden, then
     * builds pages and dots, wires the buttons, and fetches the balance last. mDialog is this
     * dialog, passed on so the recharge and send paths can dismiss it.
     */
    private void setGiftDialogView(final View root, final Dialog mDialog) {
        RecyclerView giftRv = root.findViewById(R.id.gift_rv);
        RecyclerView redRv = root.findViewById(R.id.red_rv);
        LinearLayout indicatorLl = root.findViewById(R.id.indicator_ll);
        TextView giftTv = root.findViewById(R.id.gift_tv);
        TextView redTv = root.findViewById(R.id.red_tv);
        TextView goldTv = root.findViewById(R.id.gold_tv);
        TextView chargeTv = root.findViewById(R.id.charge_tv);
        reward_tv = root.findViewById(R.id.reward_tv);
        giftTv.setSelected(true);
        redTv.setSelected(false);
        giftRv.setVisibility(View.VISIBLE);
        redRv.setVisibility(View.GONE);
        indicatorLl.setVisibility(View.VISIBLE);

        // Split the gifts into pages of 8
        final List<List<GiftEntity.DataBean.GiftsBean>> strings = new ArrayList<>();
        int num = 0;
        int yu = 0;
        if (mGiftBeans != null && mGiftBeans.size() > 0) {
            // For example, 19 gifts give num 2 and yu 3, so pages cover indices 0–7, 8–15 and
            // 16–18. 16 gifts give exactly two pages, and 5 gifts give num 0 and a single page
            // holding the whole list.
            num = mGiftBeans.size() / 8;
            yu = mGiftBeans.size() % 8;

            if (num > 0) {
                for (int i = 1; i <= num; i++) {
                    // subList pages are views over mGiftBeans rather than copies, and inserting at
                    // i - 1 appends because pages are added in order.
                    strings.add((i - 1), mGiftBeans.subList((i - 1) * 8, 8 * i));
                }
                if (yu != 0) {
                    strings.add(num, mGiftBeans.subList(num * 8, mGiftBeans.size()));
                }
            } else {
                strings.add(0, mGiftBeans);
            }


        }

        // One dot per page, kept here so the page listener can recolor them.
        final List<ImageView> imageViews = new ArrayList<>();
        ViewPagerLayoutManager mLayoutManager = new ViewPagerLayoutManager(getContext(), OrientationHelper.HORIZONTAL);
        giftRv.setLayoutManager(mLayoutManager);

        final GiftViewPagerRecyclerAdapter mAdapter = new GiftViewPagerRecyclerAdapter(getContext());
        giftRv.setAdapter(mAdapter);
        if (strings.size() > 0) {
            mAdapter.loadData(strings);

            for (int i = 0; i < strings.size(); i++) {
                ImageView imageView = new ImageView(getContext());

                // Dot size is converted from 6 dp, while the 10 margin below is used as raw
                // pixels.
                int width = DevicesUtil.dp2px(getContext(), 6);
                int height = DevicesUtil.dp2px(getContext(), 6);
                LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(width, height);
                mParams.leftMargin = 10;
                imageView.setLayoutParams(mParams);
                // The first dot starts white to match the initially shown page 0.
                if (i == 0) {
                    imageView.setImageResource(R.drawable.shape_gift_indicator_white_back);
                } else {
                    imageView.setImageResource(R.drawable.shape_gift_indicator_gray_back);
                }
                imageViews.add(imageView);
                indicatorLl.addView(imageView);
            }
        }

        // Only onPageSelected acts: the dot at position turns white and every other dot gray. A
        // position with no matching dot leaves all of them gray.
        mLayoutManager.setOnViewPagerListener(new OnViewPagerListener() {
            @Override
            public void onInitComplete() {
            }

            @Override
            public void onPageRelease(View view) {
            }

            @Override
            public void onPageSelected(int position, boolean isBottom) {
                if (imageViews.size() > 0) {
                    for (int i = 0; i < imageViews.size(); i++) {
                        if (i == position) {
                            imageViews.get(i).setImageResource(R.drawable.shape_gift_indicator_white_back);
                        } else {
                            imageViews.get(i).setImageResource(R.drawable.shape_gift_indicator_gray_back);
                        }
                    }
                }
            }
        });

        // Opens the recharge sheet; this dialog is dismissed only if the package list loads.
        chargeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getGoldPackage(mDialog);
            }
        });

        reward_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getSelectBean returns null when nothing is selected, which produces the "choose
                // a gift" toast.
                GiftEntity.DataBean.GiftsBean mBean = mAdapter.getSelectBean();
                if (mBean == null) {
                    ToastUtils.s(activity, "请选择礼物");
                    return;
                }
                // Equal price and balance pass. With a price of 50 and a balance of 30, the
                // insufficient-balance toast shows and the recharge flow opens instead of sending.
                if (mBean.getGift_price() > gold) {
                    ToastUtils.s(activity, "颜值币余额不足");
                    getGoldPackage(mDialog);
                    return;
                }
                reWardGift(mBean,mDialog);
            }
        });

        showGoldText(goldTv);
    }

    /**
     * Reuses the gift-list request and reads data.wallet.gold from it. The result is ignored if
     * the dialog has closed or code is non-zero, leaving gold at its previous value.
     */
    private void showGoldText(TextView goldTv) {
        ApiRequest.Companion.obtain().getGiftList().execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (!isShowing()) return;
                GiftEntity mEntity = GsonUtils.fromJson(response.body(), GiftEntity.class);
                if (mEntity.getCode() != 0) return;
                gold = mEntity.getData().getWallet().getGold();
                goldTv.setText("可用颜值币：" + gold);
            }
        });

    }


    /**
     * On code 0 it opens the recharge sheet before dismissing mDialog; any other code goes through
     * handleError. Unlike the gift callbacks, this one does not check isShowing first.
     */
    private void getGoldPackage(Dialog mDialog) {
        ApiRequest.Companion.obtain().goldPackage().execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                RechargeEntity mEntity = GsonUtils.fromJson(response.body(), RechargeEntity.class);
                if (mEntity.getCode() == 0) {
                    onData(mEntity.getData());
                    mDialog.dismiss();
                } else {
                    handleError();
                }
            }
        });
    }

    /**
     * Builds the recharge sheet on the host Activity; the balance line uses whatever gold holds at
     * that moment.
     */
    private void onData(final ArrayList<RechargeEntity.DataBean> data) {
        View dialogView = View.inflate(activity, R.layout.view_recharge, null);
        RecyclerView rvRecharge = dialogView.findViewById(R.id.rv_recharge_list);
        TextView tvBalance = dialogView.findViewById(R.id.tv_balance);

        tvBalance.setText("颜值币余额：" + gold + "个");

        adapter = new RechargeAdapter(data);
        // Vertical scrolling is disabled, so every package row must fit the sheet height set
        // below.
        rvRecharge.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });

        rvRecharge.addItemDecoration(new LinearLayoutItemDecoration(LinearLayoutManager.VERTICAL, 0));
        rvRecharge.setItemAnimator(new DefaultItemAnimator());
        rvRecharge.setAdapter(adapter);
        // Must follow the adapter assignment above because onItemChildClick reads the adapter
        // field.
        onItemChildClick(data);
        QMUIBottomSheet qmuiBottomSheet = new QMUIBottomSheet(activity);
        // Clears the sheet's default root content so only the recharge view is shown.
        qmuiBottomSheet.getRootView().removeAllViews();
        qmuiBottomSheet.addContentView(dialogView);
        // Height is the x120 dimension times one more than the package count; for example, 4
        // packages give 5 × x120.
        qmuiBottomSheet.getRootView().getLayoutParams().height = (int) activity.getResources().getDimension(R.dimen.x120) * (data.size() + 1);
        qmuiBottomSheet.show();
    }

    /**
     * position indexes the same list given to RechargeAdapter, so each tapped child maps to its
     * package's price and id.
     */
    private void onItemChildClick(final ArrayList<RechargeEntity.DataBean> data) {
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                RechargeEntity.DataBean dataBean = data.get(position);
                showPayDialog(dataBean.getPrice(), dataBean.getGoldPackageId());
            }
        });
    }

    /**
     * Not cancelable, so besides the pay paths only the close icon dismisses it. The price is
     * shown with a yuan sign and the Double's default string form.
     */
    private void showPayDialog(Double price, final int goldPackageId) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View view = LayoutInflater.from(activity).inflate(R.layout.view_pay, null);
        LinearLayout zfbLayout = view.findViewById(R.id.ll_pay_zfb);
        LinearLayout wxLayout = view.findViewById(R.id.ll_pay_wx);
        LinearLayout walletLayout = view.findViewById(R.id.ll_pay_wallet);
        TextView moneyTv = view.findViewById(R.id.tv_pay_money);
        TextView payTv = view.findViewById(R.id.tv_pay);

        final ImageView ivZfb = view.findViewById(R.id.iv_pay_zfb);
        final ImageView ivWx = view.findViewById(R.id.iv_pay_wx);
        final ImageView ivWallet = view.findViewById(R.id.iv_pay_wallet);
        ImageView closeIv = view.findViewById(R.id.pay_close);

        moneyTv.setText("￥" + price);
        builder.setCancelable(false);
        dialog = builder.create();

        Window window = dialog.getWindow();
        if (window != null) {
            //设置背景颜色，美化圆角
            window.setBackgroundDrawableResource(R.color.colors_app_hyaline);
            dialog.show();
            // The content view is installed after show(), once AlertDialog has set up its own
            // layout, so the custom view replaces it. If the window is null, the view is never
            // attached.
            window.setContentView(view);
        }
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                dialogInterface.dismiss();
            }
        });
        // Each of the three rows sets payType and marks only its own icon as chosen.
        zfbLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                payType = 1;
                ivZfb.setImageResource(R.drawable.open_vip_yes);
                ivWx.setImageResource(R.drawable.open_vip_no);
                ivWallet.setImageResource(R.drawable.open_vip_no);
            }
        });
        wxLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                payType = 2;
                ivZfb.setImageResource(R.drawable.open_vip_no);
                ivWx.setImageResource(R.drawable.open_vip_yes);
                ivWallet.setImageResource(R.drawable.open_vip_no);
            }
        });
        walletLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                payType = 3;
                ivZfb.setImageResource(R.drawable.open_vip_no);
                ivWx.setImageResource(R.drawable.open_vip_no);
                ivWallet.setImageResource(R.drawable.open_vip_yes);
            }
        });

        closeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // The payType value is also passed as the server's pay type argument. The pay dialog stays
        // open after the request is sent.
        payTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (payType) {
                    case 1:
                        payZfb(goldPackageId, 1);
                        break;
                    case 2:
                        payWx(goldPackageId, 2);
                        break;
                    case 3:
                        money(goldPackageId, 3);
                        break;
                }
            }
        });
    }

    /**
     * Posts the package and pay type, then hands data.payload to zfbBuy as the order string. A
     * non-zero code shows a failure toast, and a malformed response is only logged.
     */
    private void payZfb(int goldPackageId, int payType) {
        ApiRequest.Companion.obtain().goldPackage(goldPackageId, payType).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject object = new JSONObject(response.body());
                    int code = object.getInt("code");
                    if (code == 0) {
                        // Reading data with getString and parsing it again accepts data sent
                        // either as a nested object or as a JSON-encoded string.
                        JSONObject data = new JSONObject(object.getString("data"));
                        String payload = data.getString("payload");
                        zfbBuy(payload);
                    } else {
                        ToastUtils.s(activity, "充值失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * payV2 blocks until the payment UI returns, so it runs on a new thread and its result map is
     * posted to mHandler as message 1.
     */
    private void zfbBuy(final String orderInfo) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(activity);
                Map<String, String> result = alipay.payV2(orderInfo, true);//开始付款
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Created without a Looper, it is bound to the thread that constructs the dialog, so the
     * toasts below run there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            @SuppressWarnings("unchecked")
            Map<String, String> payResult = (Map<String, String>) msg.obj;
            Log.e("111", "==" + payResult.get("resultStatus"));
            // A resultStatus of "9000" shows the success toast, "8000" the pending-confirmation
            // toast, and any other value the failure toast.
            if (payResult.get("resultStatus").equals("9000")) {
                ToastUtils.s(activity, "支付成功");
            } else if (payResult.get("resultStatus").equals("8000")) {
                ToastUtils.s(activity, "支付结果确认中");
            } else {
                ToastUtils.s(activity, "支付失败");
            }
        }
    };

    /**
     * Here payload is itself a JSON object whose seven fields are copied into wxBuy. If any field
     * is missing, a JSONException is thrown and logged, and no request is sent.
     */
    private void payWx(int goldPackageId, int payType) {
        ApiRequest.Companion.obtain().goldPackage(goldPackageId, payType).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject object = new JSONObject(response.body());
                    int code = object.getInt("code");
                    if (code == 0) {
                        JSONObject data = new JSONObject(object.getString("data"));
                        JSONObject payload = new JSONObject(data.getString("payload"));
                        String partnerId = payload.getString("partnerid");
                        String prepayId = payload.getString("prepayid");
                        String timeStamp = payload.getString("timestamp");
                        String appId = payload.getString("appid");
                        String nonceStr = payload.getString("noncestr");
                        String sign = payload.getString("sign");
                        String pay_package = payload.getString("pay_package");
                        wxBuy(partnerId, prepayId, timeStamp, appId, nonceStr, sign, pay_package);
                    } else {
                        ToastUtils.s(activity, "充值失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Registers the app id before building the PayReq, with pay_package going into packageValue.
     * The install check and sendReq run on the ThreadHelper executor; after sending, message 2 is
     * posted to handler.
     */
    private void wxBuy(String partnerid, String prepayid, String timestamp, String appid, String noncestr, String sign, String pay_package) {

        final IWXAPI api = WXAPIFactory.createWXAPI(activity, "WX_APP_ID_PLACEHOLDER");
        api.registerApp("WX_APP_ID_PLACEHOLDER");

        ThreadHelper.getInstance().get().execute(new Runnable() {
            @Override
            public void run() {

                if (api.isWXAppInstalled()) {
                    PayReq req = new PayReq();
                    req.appId = appid;
                    req.partnerId = partnerid;
                    req.prepayId = prepayid;
                    req.packageValue = pay_package;
                    req.nonceStr = noncestr;
                    req.timeStamp = timestamp;
                    req.sign = sign;
                    api.sendReq(req);
                    handler.sendEmptyMessage(2);
                } else {
                    ToastUtils.s(activity, "请先安装微信客户端");
                }
            }
        });
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
            }
        }
    };

    /**
     * Pay type 3 completes on the server alone: code 0 shows the success toast, and anything else
     * shows the server's message. Neither gold nor the balance text is refreshed afterward.
     */
    private void money(final int goldPackageId, final int payType) {
        ApiRequest.Companion.obtain().goldPackage(goldPackageId, payType).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject object = new JSONObject(response.body());
                    int code = object.getInt("code");
                    if (code == 0) {
                        ToastUtils.s(activity, "支付成功");
                    } else {
                        ToastUtils.s(activity, object.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends the gift id as a string together with mActorId and the room id. On code 0 it passes
     * the response's "data" string to giftBack and dismisses the given dialog; otherwise it shows
     * the server message.
     */
    private void reWardGift(GiftEntity.DataBean.GiftsBean mBean,Dialog dialog) {
        String mRoomIds = mRoomId;
        // Room ids longer than six characters are sent as an empty string; for example, "1234567"
        // becomes "" while "12345" is sent as is.
        if (mRoomIds.length()>6){
            mRoomIds="";
        }
        ApiRequest.Companion.obtain().payGift(mBean.getGift_id() + "",mActorId, mRoomIds).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject object = new JSONObject(response.body());
                    Log.e("111", "===" + response.body());
                    int code = object.getInt("code");
                    if (code == 0) {
                        giftBack.onBack(object.getString("data"));
                        dialog.dismiss();
                    } else {
                        ToastUtils.s(activity, object.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Shows the load-failure toast and closes the gift dialog.
     */
    private void handleError() {
        ToastUtils.s(activity, "获取数据失败");
        dismiss();
    }
}
