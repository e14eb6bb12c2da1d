/*
 * Shows one shop goods card and keeps its price, tag and button in step with the current pay data.
 * setData gathers the pay data, product detail and style configs, then refreshPriceAndStatus and
 * loadImages fill the views. The tag and button look is picked from a numeric goods status that
 * the GoodsActionHandler computes. While attached, the card listens on the RxBus for refresh
 * events aimed at its goods id or at every item. Taps are passed to the handler together with the
 * current status and the tag and limit texts.
 */
package com.ralbetec.jalnoren.eshop.page.shop.adapter.common;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralbetec.jalnoren.autolayout.extensions.shape.ShapeBuilder;
import com.ralbetec.jalnoren.base.proxy.JsonUtil;
import com.ralbetec.jalnoren.core.image.listener.ImageLoaderListener;
import com.ralbetec.jalnoren.eshop.R;
import com.ralbetec.jalnoren.eshop.ShopCallback;
import com.ralbetec.jalnoren.eshop.ShopManager;
import com.ralbetec.jalnoren.eshop.analyse.EshopAioManager;
import com.ralbetec.jalnoren.eshop.analyse.SharjahEventManager;
import com.ralbetec.jalnoren.eshop.bean.EshopPayDataBean;
import com.ralbetec.jalnoren.eshop.bean.ProductDetailBean;
import com.ralbetec.jalnoren.eshop.bean.config.CommonConfigBean;
import com.ralbetec.jalnoren.eshop.bean.config.GoodsStyleConfigBean;
import com.ralbetec.jalnoren.eshop.bean.home.GoodsData;
import com.ralbetec.jalnoren.eshop.data.factory.PayDataFactory;
import com.ralbetec.jalnoren.eshop.freetry.FreeTryManager;
import com.ralbetec.jalnoren.eshop.freetry.interfaces.FreeTryState;
import com.ralbetec.jalnoren.eshop.manager.ConfigManager;
import com.ralbetec.jalnoren.eshop.manager.GoodsImageLoader;
import com.ralbetec.jalnoren.eshop.manager.ProductDetailManager;
import com.ralbetec.jalnoren.eshop.page.shop.adapter.GoodsActionHandler;
import com.ralbetec.jalnoren.eshop.page.shop.bean.Action;
import com.ralbetec.jalnoren.eshop.page.shop.view.BaseGoodsItemView;
import com.ralbetec.jalnoren.eshop.utils.ColorUtils;
import com.ralbetec.jalnoren.eshop.utils.CommonUtil;
import com.ralbetec.jalnoren.eshop.utils.EshopLogUtil;
import com.ralbetec.jalnoren.eshop.utils.TextViewUtil;
import com.ralbetec.jalnoren.eshop.utils.UIUtils;
import com.ralbetec.jalnoren.utils.RxBus;
import com.superdo.magina.autolayout.AutoLayout;
import com.superdo.magina.autolayout.widget.AutoTextView;

import java.util.HashMap;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CommonGoodsItemView extends BaseGoodsItemView {

    private static final String TAG = "CommonGoodsItemView";
    private EshopPayDataBean payData;
    private GoodsData goodsData;
    private ProductDetailBean productDetail;
    private GoodsStyleConfigBean.ConfigBean styleConfig;
    private CommonConfigBean commonConfig;

    private Subscription subscription;

    private boolean isBigStyle = false;
    private GoodsActionHandler actionHandler;
    /**
     * Stays -1 until a status is first computed; with -1 both getTagText and getLimitText return
     * an empty string.
     */
    private int goodsStatus = -1;
    protected ShopCallback callback;

    private ImageView ivBg;
    private ImageView ivProduct;
    private ImageView ivTag;
    private AutoTextView tvGoodsName;
    private AutoTextView tvOriginPrice;
    private AutoTextView tvPrice;
    private AutoTextView tvPriceDes;
    private View rootView;
    private ImageView ivBtn;
    private AutoTextView tvDiscount;
    private View errorLayout;
    private ImageView errorImage;
    private int defaultImageRes;
    private int bgResId;
    /**
     * Set for the length of one refreshData pass so that a nested call made during it returns at
     * once instead of redrawing halfway through.
     */
    private boolean isRefreshing = false;
    /**
     * Lets refreshData call loadModuleProducts at most once for each view instance.
     */
    private boolean isFirst = true;
    private RelativeLayout llPrice;

    public CommonGoodsItemView(@NonNull Context context) {
        super(context);
    }

    public CommonGoodsItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CommonGoodsItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Inflation and click wiring happen only in this constructor, so a card must be built through
     * it before setData or any refresh touches the view fields.
     */
    public CommonGoodsItemView(@NonNull Context context, boolean isBigStyle, GoodsActionHandler actionHandler) {
        super(context);
        this.isBigStyle = isBigStyle;
        this.actionHandler = actionHandler;
        // The callback is read once here; when it is null, refreshPriceAndStatus never asks for a
        // product-info reload and goes straight to refreshData.
        this.callback = ShopManager.INSTANCE.getCallback();
        initViews();
        bindClicks();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Dropping the bus subscription on detach stops a recycled or removed card from reacting
        // to refresh events; onAttachedToWindow subscribes again.
        super.onDetachedFromWindow();
        unsubscribe();
    }


    private void bindClicks() {
        // The price pill and the whole card take different actions: the pill goes to
        // handleBuyClick and the rest of the card goes to handleItemClick.
        llPrice.setOnClickListener(this::onBuyClick);
        UIUtils.INSTANCE.setButtonAni(rootView);
        rootView.setOnClickListener(this::onActionClick);
    }

    private void onActionClick(View v) {
        // A tap can arrive before setData or before pay data exists, so those cases and fast
        // repeated taps are dropped instead of being passed to the handler.
        if (CommonUtil.isFastDoubleClick() || goodsData == null || payData == null) {
            return;
        }
        actionHandler.handleItemClick(goodsStatus, payData.getModuleId(), goodsData, v);
    }

    private void onBuyClick(View view) {
        if (CommonUtil.isFastDoubleClick() || goodsData == null || payData == null) {
            return;
        }
        // The current tag and limit texts go along with the status, so the handler receives the
        // same labels that getTagText and getLimitText derive from goodsStatus.
        actionHandler.handleBuyClick(rootView, goodsStatus, payData, payData.getModuleId(), goodsData, getTagText(), getLimitText());
    }

    private void initViews() {
        // The big or small layout must contain every id looked up below, because each field is
        // read later without a null check.
        int layoutRes = isBigStyle ? R.layout.eshop_recycler_item_common_big : R.layout.eshop_recycler_item_common_small;
        inflate(getContext(), layoutRes, this);
        setClipChildren(false);
        ivBg = findViewById(R.id.ivBg);
        ivProduct = findViewById(R.id.ivProduct);
        ivTag = findViewById(R.id.ivTag);
        tvDiscount = findViewById(R.id.eshop_goods_discount_txt);
        tvGoodsName = findViewById(R.id.eshop_goods_name);
        llPrice = findViewById(R.id.llPrice);
        tvOriginPrice = findViewById(R.id.eshop_goods_origin_price);
        tvPrice = findViewById(R.id.eshop_goods_price);
        tvPriceDes = findViewById(R.id.tvPriceDes);
        rootView = findViewById(R.id.rootView);
        ivBtn = findViewById(R.id.ivBtn);
        errorImage = findViewById(R.id.eshop_goods_item_error_img);
        errorLayout = findViewById(R.id.eshop_goods_item_error_layout);

        // bgResId is the resource shown when the configured background URL fails to load.
        // defaultImageRes fills the error layout and depends on whether the app is the
        // international build.
        bgResId = isBigStyle ? R.drawable.eshop_bg_item_big : R.drawable.eshop_ic_item_small;
        defaultImageRes = ShopManager.INSTANCE.isInternationalApp() ? R.drawable.eshop_ic_default_google : R.drawable.eshop_ic_default;
        errorImage.setImageResource(defaultImageRes);
    }

    @Override
    public void setData(@NonNull GoodsData data) {
        // Order matters here: payData and the configs must be in place before
        // refreshPriceAndStatus, and loadImages reads styleConfig, so it runs last.
        super.setData(data);
        EshopLogUtil.test("-----------------设置或者刷新数据状态------------");
        goodsData = data;
        payData = PayDataFactory.getInstance().create().getPayData(goodsData.getGoodsId());
        productDetail = ProductDetailManager.instance.getProductDetail(data.getModuleId(), data.getGoodsId());

        styleConfig = ConfigManager.getInstance().getStyleConfig(goodsData.getStyleModule());
        commonConfig = ConfigManager.getInstance().getCommonConfig();

        refreshPriceAndStatus();

        loadImages();
    }

    /**
     * 首次加载图片
     */
    private void loadImages() {
        //加载背景图
        String bgImgUrl = isBigStyle ? styleConfig.getBigBgImg() : styleConfig.getSmallBgImg();
        // The background URL comes from the style config, big or small to match the layout, with
        // bgResId as the fallback. Each outcome is recorded with the URL for image-load
        // statistics.
        GoodsImageLoader.loadWithListener(ivBg, bgImgUrl, bgResId, new ImageLoaderListener() {
            @Override
            public void onError() {
                EshopAioManager.recordImageLoad(false, bgImgUrl + "_背景图_加载失败");
            }

            @Override
            public void onSuccess() {
                EshopAioManager.recordImageLoad(true, bgImgUrl + "_背景图_加载成功");
            }
        });

        //加载商品图片

        String imageUrl = goodsData.getPicUrl();

        // A non-empty goods image wins over the picture URL. For example, if getGoodsImg returns a
        // value, getPicUrl is ignored.
        if (!TextUtils.isEmpty(goodsData.getGoodsImg())) {
            imageUrl = goodsData.getGoodsImg();
        }
        final String productImageUrl = imageUrl;

        GoodsImageLoader.loadImage(ivProduct, productImageUrl, null, new ImageLoaderListener() {
            @Override
            public void onError() {
                // The error layout covers the product image only after a failure, and a later
                // success hides it again, so a reused card does not keep a stale error.
                errorLayout.setVisibility(VISIBLE);
                EshopAioManager.recordImageLoad(false, productImageUrl + "_商品图_加载失败");
            }

            @Override
            public void onSuccess() {
                errorLayout.setVisibility(GONE);
                EshopAioManager.recordImageLoad(true, productImageUrl + "_商品图_加载成功");
            }
        });
    }

    /**
     * 刷新商品状态
     */
    private void updateGoodsStatus() {
        // The status comes from the version, mark tag and limit-free flag together with payData,
        // so payData must be non-null when this runs.
        goodsStatus = actionHandler.getGoodsStatus(goodsData.getVersion(), goodsData.getMarkTag(), payData.isLimitFree(), payData);
    }

    /**
     * 获取支付信息
     */
    private void loadPayData() {
        payData = PayDataFactory.getInstance().create().getPayData(goodsData.getGoodsId());
    }

    /**
     * 显示按钮样式
     */
    private void applyButtonStyle() {
        // Each style color comes from the style config, and a hex default is passed alongside it.
        // The pill shape uses a 99 corner radius, so it stays rounded at any height.
        GradientDrawable bgDrawable = ShapeBuilder.builder()
                .solidColor(ColorUtils.getColor(styleConfig.getBuyBtnColor(), "#75D0F9"))
                .cornerRadius(99.0F)
                .build();

        // This resets every view that applyTagStyle may change to the plain price look: price
        // visible, description, discount and button icon hidden, tag shown. A recycled card
        // therefore starts clean before the status case below applies its own changes.
        tvPrice.setTextColor(Color.parseColor(ColorUtils.getColor(styleConfig.getPriceTxtColor(), "#FFFFFF")));
        tvPrice.setVisibility(VISIBLE);
        tvPriceDes.setTextColor(Color.parseColor(ColorUtils.getColor(styleConfig.getPriceTxtColor(), "#FFFFFF")));
        tvPriceDes.setVisibility(GONE);
        tvOriginPrice.setTextColor(Color.parseColor(ColorUtils.getColor(styleConfig.getLinePriceTxtColor(), "#7A8280")));
        tvOriginPrice.setStrikeThroughColor(Color.parseColor(ColorUtils.getColor(styleConfig.getLinePriceTxtColor(), "#7A8280")));
        tvDiscount.setTextColor(Color.parseColor(ColorUtils.getColor(styleConfig.getPriceTxtColor(), "#FFFFFF")));
        llPrice.setBackground(bgDrawable);
        ivTag.setVisibility(VISIBLE);
        ivBtn.setVisibility(GONE);
        tvDiscount.setVisibility(GONE);
    }

    /**
     * 获取按钮文字
     */
    @Override
    @NonNull
    public String getTagText() {
        // Maps goodsStatus to the action label handed to the buy handler. Statuses 2 and 3 share
        // one label, and any status not listed, such as 7, 8 or 9, gives an empty string.
        String buttonText = "";
        switch (goodsStatus) {
            case 1:
                buttonText = "限时免费";
                break;
            case 2:
            case 3:
                buttonText = "立即前往";
                break;
            case 4:
                buttonText = "购买按钮";
                break;
            case 6:
                buttonText = "免费解锁";
                break;
            default:
                break;
        }
        return buttonText;
    }

    /**
     * 获取限免文字
     */
    @Override
    @NonNull
    public String getLimitText() {
        // Unlike getTagText, statuses 2 and 3 get different labels here, and status 4 gets an
        // empty string although it has a button label.
        String limitText = "";
        switch (goodsStatus) {
            case 1:
                limitText = "限免";
                break;
            case 2:
                limitText = "VIP购买";
                break;
            case 3:
                limitText = "内购购买";
                break;
            case 6:
                limitText = "限时免费";
                break;
            default:
                break;
        }
        return limitText;
    }

    @Override
    protected void onAttachedToWindow() {
        // Events sent while the card was detached were missed, so after subscribing again it
        // reloads pay data and redraws to pick up any change.
        super.onAttachedToWindow();
        subscribe();
        loadPayData();
        refreshPriceAndStatus();
    }

    /**
     * 价格和包名动态加载刷新
     */
    private void refreshPriceAndStatus() {
        // Copies the pay-data prices into goodsData before any redraw, because updatePriceTexts
        // reads prices from goodsData and not from payData.
        if (payData != null) {
            goodsData.setOriginPrice(payData.getOriginPrice());
            goodsData.setPrice(payData.getPrice());
            updateGoodsStatus();
            // When the callback asks for a reload, the store query in requestGoodsInfo takes the
            // place of the redraw here. When it does not, the card redraws at once from the local
            // pay data.
            if (callback != null && callback.reloadPayInfo()) {
                requestGoodsInfo();
                return;
            }
            refreshData(false);
            return;
        }
        EshopLogUtil.e("数据异常！！！！！！！");
    }

    private void subscribe() {
        // Guards against a second subscription when the card is attached again without detaching;
        // unsubscribe clears the field, so the next attach subscribes afresh.
        if (subscription != null) {
            return;
        }
        // Events are produced on the io scheduler and handled on the main thread, because onNext
        // changes views.
        subscription = RxBus.get().autoUnRegister("HOME_REFRESH_ACTION", Action.class).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Action>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Action data) {
                        // The event is handled when its goods id is the refresh-all marker or this
                        // card's goods id. Pay data is fetched again before the redraw, so the new
                        // status reflects the latest purchase state.
                        if (TextUtils.equals(data.getGoodsId(), "TAG_REFRESH_ALL_ITEM") || TextUtils.equals(data.getGoodsId(), goodsData.getGoodsId())) {
                            EshopLogUtil.test("RX-刷新数据的事件", JsonUtil.toJson(data));

                            onRefreshAction();

                            if (goodsData == null) {
                                return;
                            }

                            payData = PayDataFactory.getInstance().create().getPayData(goodsData.getGoodsId());

                            refreshPriceAndStatus();
                        }
                    }
                });
    }

    private void unsubscribe() {
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
    }

    private void requestGoodsInfo() {
        if (callback != null && callback.reloadPayInfo()) {
            // Without a product detail there is nothing to query, so the card then keeps its
            // current views and no redraw follows from this path.
            if (productDetail == null) {
                return;
            }
            // The query uses the SKU from the pay data. The request is logged with the whole pay
            // data serialized to JSON.
            String sku = payData.getSku();
            queryProductDetail(productDetail, sku);
            EshopLogUtil.d(TAG, "请求谷歌或者华为后台商品信息：" + JsonUtil.toJson(payData));
        }
    }

    /**
     * 刷新控件
     */
    private void refreshData(boolean isJustText) {
        if (actionHandler == null) {
            return;
        }
        // The status is computed again instead of reusing goodsStatus. With isJustText true, an
        // unchanged status skips the redraw; with false, the redraw always runs unless one is
        // already in progress.
        int newStatus = actionHandler.getGoodsStatus(goodsData.getVersion(), goodsData.getMarkTag(), payData.isLimitFree(), payData);
        if (isJustText && newStatus == goodsStatus) {
            return;
        }
        if (isRefreshing) {
            return;
        }
        // Any exception from the name, price or tag step is logged, and the steps after it are
        // skipped. isRefreshing is still cleared afterwards because the reset sits outside the
        // try.
        try {
            //防止重复刷新
            EshopLogUtil.d("刷新数据：商品名称是：" + payData.getGoodsName());
            isRefreshing = true;
            goodsStatus = newStatus;
            //加载包名
            bindGoodsName();
            updatePriceTexts();

            //显示标签，和根据不同标签显示不同内容
            applyTagStyle(goodsStatus);
        } catch (Exception e) {
            EshopLogUtil.test("refreshData" + e.getMessage());
        }

        isRefreshing = false;
        // This runs only after the redraw and only once for each view: in the international app,
        // for status 3 and original goods type 1, the module products listed in payData are
        // loaded.
        if (ShopManager.INSTANCE.isInternationalApp() && goodsStatus == 3 && payData.getOriginGoodsType() == 1 && isFirst) {
            isFirst = false;
            loadModuleProducts(payData.getModuleIdList());
        }
    }

    /**
     * 设置包名和包名颜色
     */
    private void bindGoodsName() {
        // The name comes only from the product detail. Without one, the name view keeps whatever
        // it showed before.
        if (productDetail != null) {

            tvGoodsName.setText(productDetail.getGoodsName());
            if (styleConfig != null) {
                tvGoodsName.setTextColor(ColorUtils.getGoodsNameColor(styleConfig.getGoodsNameColor()));
            }
            // Selecting the view lets a marquee-style text view scroll a name that is too long; it
            // takes effect only if the layout allows it.
            tvGoodsName.setSelected(true);
            adjustNameSize();
        }
    }

    /**
     * 根据标签类型设置标签样式
     */
    private void applyTagStyle(int tagType) {
        EshopLogUtil.test("刷新标签和按钮");
        // The tag is made visible and applyButtonStyle resets the shared views first. Each case
        // below then changes only what differs from the plain price look, and an unknown status
        // hides the tag again in the default branch.
        ivTag.setVisibility(VISIBLE);

        applyButtonStyle();
        String tagUrl = goodsData.getTagImg();
        boolean showOrigin = goodsData.isShowOriginPrice();
        switch (tagType) {
            case 1:
                // Status 1 shows a bought-colored pill, hides the price and shows the limit-free
                // description. The struck-through original price appears only on the small card
                // and only when goodsData asks for it.
                GradientDrawable drawable = ShapeBuilder.builder().solidColor(ColorUtils.getColor(styleConfig.getBoughtBtnColor(), "#57D571"))
                        .cornerRadius(99.0F).build();
                llPrice.setBackground(drawable);
                int defaultFreeIcon = ShopManager.INSTANCE.isInternationalApp() ? R.drawable.eshop_ic_tag_free_oversea : R.drawable.eshop_ic_tag_free;
                GoodsImageLoader.loadWithPlaceholders(ivTag, firstNonEmpty(commonConfig.getFreeTagIcon(), tagUrl), defaultFreeIcon, defaultFreeIcon);
                tvPriceDes.setVisibility(VISIBLE);
                tvPriceDes.setText(R.string.eshop_limit_free);
                tvPrice.setVisibility(GONE);
                if (showOrigin && !isBigStyle) {
                    tvOriginPrice.setVisibility(VISIBLE);
                } else {
                    tvOriginPrice.setVisibility(GONE);
                }
                break;
            case 2:
            case 3:
                // Statuses 2 and 3 share the entered look: bought-colored pill, enter text, no
                // original price, and a button icon. The icon is set from a resource first and
                // then replaced by the configured one when it loads.
                GradientDrawable enteredDrawable = ShapeBuilder.builder()
                        .solidColor(ColorUtils.getColor(styleConfig.getBoughtBtnColor(), "#57D571"))
                        .cornerRadius(99.0F)
                        .build();
                llPrice.setBackground(enteredDrawable);
                tvPrice.setText(R.string.eshop_enter);
                tvOriginPrice.setVisibility(GONE);
                GoodsImageLoader.loadWithPlaceholder(ivTag, commonConfig.getBoughtTagIcon(), R.drawable.eshop_ic_purchased);
                ivBtn.setVisibility(VISIBLE);
                ivBtn.setImageResource(R.drawable.ehop_ic_btn_paid);
                GoodsImageLoader.loadWithPlaceholder(ivBtn, styleConfig.getBoughtBtnIcon(), R.drawable.ehop_ic_btn_paid);
                break;
            case 7:
                int defaultNewIcon = ShopManager.INSTANCE.isInternationalApp() ? R.drawable.eshop_ic_tag_new_oversea : R.drawable.eshop_ic_tag_new;
                GoodsImageLoader.loadWithPlaceholders(ivTag, firstNonEmpty(commonConfig.getNewTagIcon(), tagUrl),
                        defaultNewIcon, defaultNewIcon);
                break;
            case 8:
                int defaultHotIcon = ShopManager.INSTANCE.isInternationalApp() ? R.drawable.eshop_ic_tag_hot_oversea : R.drawable.eshop_ic_tag_hot;
                GoodsImageLoader.loadWithPlaceholders(ivTag, firstNonEmpty(commonConfig.getHotTagIcon(), tagUrl),
                        defaultHotIcon, defaultHotIcon);
                break;
            case 6:
                // Status 6 depends on the free-try state of the goods id. Status -1 means the
                // feature is off, so the tag is hidden and the plain price look from
                // applyButtonStyle stays.
                FreeTryState freeTry = FreeTryManager.getInstance().getFreeTryState(payData.getRxGoodsId());
                int status = freeTry.getStatus();
                if (status == -1) {
                    //关闭逻辑，只显示普通样式
                    ivTag.setVisibility(INVISIBLE);
                    EshopLogUtil.test("试玩处理成普通按钮：商品信息是：" + payData.getGoodsName());
                    break;
                }

                GradientDrawable freeTryDrawable = ShapeBuilder.builder().solidColor(ColorUtils.getColor(styleConfig.getBoughtBtnColor(), "#57D571"))
                        .cornerRadius(99.0F).build();
                llPrice.setBackground(freeTryDrawable);
                tvPrice.setVisibility(VISIBLE);
                tvPrice.setText(R.string.eshop_reward_txt);

                // The filter is cleared first so that the pill starts with its full colors before
                // the gray check below.
                freeTryDrawable.setColorFilter(null);
                int defaultFreeTryIcon = ShopManager.INSTANCE.isInternationalApp() ? R.drawable.eshop_ic_tag_free_try_oversea : R.drawable.eshop_ic_tag_free_try;
                GoodsImageLoader.loadWithPlaceholders(ivTag, firstNonEmpty(commonConfig.getTrialTagIcon(), tagUrl), defaultFreeTryIcon, defaultFreeTryIcon);
                //道具不足，自动变为灰色
                if (!freeTry.isAvailable() && status == 3) {
                    EshopLogUtil.test("道具试玩并且道具不足");
                    ColorMatrix colorMatrix = new ColorMatrix();
                    colorMatrix.setSaturation(0);
                    freeTryDrawable.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
                    tvPrice.setTextColor(Color.parseColor("#818181"));
                }
                break;
            case 9:
                // A discount resource is set at once so the tag is never empty while the
                // configured icon loads. The discount text comes from the product detail's
                // original and current price, so productDetail must be non-null here.
                ivTag.setImageResource(R.drawable.eshop_ic_tag_discount);
                GoodsImageLoader.loadWithPlaceholders(ivTag, firstNonEmpty(commonConfig.getDiscountTagIcon(), tagUrl),
                        R.drawable.eshop_ic_tag_discount, R.drawable.eshop_ic_tag_discount);
                tvDiscount.setVisibility(VISIBLE);
                tvDiscount.setText(ProductDetailBean.Companion.calculateDiscount(productDetail.getOriginalPrice(), productDetail.getPrice()));
                break;
            default:
                ivTag.setVisibility(INVISIBLE);
                break;
        }
    }

    /**
     * 商品自带的标签图优先，为空时使用配置的标签图
     */
    private String firstNonEmpty(String configUrl, String tagUrl) {
        // The goods' own tag image wins, and the config icon is used only when the tag URL is
        // empty. For example, for tagUrl "" and a config icon A, A is returned; for tagUrl B, B is
        // returned.
        return TextUtils.isEmpty(tagUrl) ? configUrl : tagUrl;
    }

    private void updatePriceTexts() {
        if (goodsData != null) {
            if (goodsData.isShowOriginPrice()) {
                tvOriginPrice.setVisibility(VISIBLE);
                // Each price is shown as the price tag, a space and the amount. For example, tag
                // "$" and price "1.99" give "$ 1.99".
                String txt = goodsData.getPriceTag() + " " + goodsData.getOriginPrice();
                tvOriginPrice.setText(txt);
            } else {
                EshopLogUtil.test("商品名：" + goodsData.getGoodsName());
                tvOriginPrice.setVisibility(GONE);
            }
            String txt = goodsData.getPriceTag() + " " + goodsData.getPrice();
            tvPrice.setText(txt);
        }
    }

    /**
     * 根据行数设置商品名字体大小
     */
    private void adjustNameSize() {
        // The size is reset to 42 units each time, so a name that once shrank can grow back. The
        // line count is read in a posted runnable because it is known only after the view has laid
        // out the new text.
        tvGoodsName.setUnitTextSize(42);
        tvGoodsName.post(new Runnable() {
            @Override
            public void run() {
                int lineCount = TextViewUtil.getLineCount(tvGoodsName);
                float unitSize = AutoLayout.getUnitSize();
                float textSize = tvGoodsName.getTextSize();
                // The check compares the measured size scaled by the unit size against 42 units.
                // When it passes, a name that wraps to two or more lines drops to 32 units, and a
                // single line stays at 42.
                if (textSize * unitSize >= 42 * unitSize) {
                    tvGoodsName.setUnitTextSize(lineCount > 1 ? 32 : 42);
                }
            }
        });
    }

    @Override
    public void setPriceInfo(@NonNull String price, @NonNull String originPrice, @NonNull String goodsName, boolean isShowOrigin, @NonNull String currencyCode) {
        super.setPriceInfo(price, originPrice, goodsName, isShowOrigin, currencyCode);
        // Store prices come with a currency code, which is shown in the same "code amount" form
        // that updatePriceTexts uses. The values are also written back into productDetail and
        // goodsData, so later redraws keep them.
        tvPrice.setText(String.format("%s %s", currencyCode, price));
        tvOriginPrice.setText(String.format("%s %s", currencyCode, originPrice));
        tvGoodsName.setText(goodsName);
        tvOriginPrice.setVisibility(isShowOrigin ? VISIBLE : GONE);
        // productDetail is written without a null check, so this method needs a product detail to
        // have been found in setData.
        productDetail.setGoodsName(goodsName);
        goodsData.setPrice(price);
        goodsData.setOriginPrice(originPrice);
        goodsData.setLocalPriceTag(currencyCode);
        // Passing false makes the redraw run even when the status is unchanged, so the new name
        // and prices also reach the tag-dependent views.
        refreshData(false);
    }

    @Override
    public void sendPurchasedEvent() {
        try {
            // Only goods of original type 1 that have a purchased-data list are reported. Any
            // exception is caught and logged, so reporting never breaks the card.
            if (payData != null && payData.getOriginGoodsType() == 1 && payData.getPurchasedDataList() != null) {
                for (ProductDetailBean purchasedData : payData.getPurchasedDataList()) {
                    // A capacity of 4 fits the four keys put into the map below.
                    HashMap<String, String> map = new HashMap<>(4);
                    map.put("productId", payData.getRxGoodsId());
                    map.put("productName", payData.getGoodsName());
                    map.put("purchaseProductId", String.valueOf(purchasedData.getGoodsID()));
                    map.put("purchaseProductName", purchasedData.getGoodsName());
                    SharjahEventManager.get().recordPurchasedShow(map);
                    // The break ends the loop after the first entry, so at most one purchased
                    // product is reported for each call.
                    break;
                }
            }
        } catch (Exception e) {
            EshopLogUtil.test("sendPurchased:" + "报错" + e.getMessage());
        }
    }
}
