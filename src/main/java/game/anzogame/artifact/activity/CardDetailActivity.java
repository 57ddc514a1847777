/*
 * Shows one card's detail page: it fetches the card by the "cardId" intent extra, fills the header
 * badges, cost and stat rows, then adds one inflated row per skill and per related card. While the
 * main card image loads, a loading dialog covers the screen. Once the image is ready, the header
 * area is captured into a bitmap, and the share icon becomes usable. Scrolling shrinks the header
 * image in step with the scroll offset, up to a fixed limit. Sharing joins the header bitmap with
 * a capture of the lower content, and the result is handed to every share platform and to the
 * "save_pic" action, which writes a JPEG on an io thread. All Rx subscriptions live in one
 * CompositeDisposable that is disposed in onDestroy.
 */
package game.anzogame.artifact.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.anzogame.GlobalDefine;
import com.anzogame.model.ShareContentModel;
import com.anzogame.share.ShareHelper;
import com.anzogame.share.ShareManager;
import com.anzogame.share.interfaces.PlatformCallBack;
import com.anzogame.share.interfaces.ShareContentListener;
import com.anzogame.share.interfaces.ShareDefineCallback;
import com.anzogame.share.interfaces.ShareEnum;
import com.anzogame.support.component.retrofit.bean.Result;
import com.anzogame.support.component.util.ActivityUtils;
import com.anzogame.support.component.util.AndroidApiUtils;
import com.anzogame.support.component.util.ToastUtil;
import com.anzogame.support.component.util.UiUtils;
import com.anzogame.support.lib.pullToRefresh.recycle.LoadStatusView;
import com.anzogame.ui.BaseActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;

import game.anzogame.artifact.R;
import game.anzogame.artifact.bean.CardDetailBean;
import game.anzogame.artifact.net.ArtifactServiceModel;
import game.anzogame.artifact.view.CommonLoadingDialog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class CardDetailActivity extends BaseActivity {

    private NestedScrollView scrollView;
    private LoadStatusView statusView;
    private ImageView ivBack;
    private ImageView ivShare;
    private ImageView imgUpFlag;

    // 卡牌样式大小
    private int cardWidth ;
    /**
     * Measured size of imgCard after its first layout pass. changeCardSize subtracts scroll-based
     * amounts from these, so they are the unscrolled baseline; they stay 0 until the post in
     * initView runs.
     */
    private int cardHeight ;
    private RelativeLayout rlCardClass;
    private RelativeLayout rlCardColor;
    private RelativeLayout rlCardQuality;
    private ImageView imgCardClass;
    private TextView tvCardClass;
    private ImageView imgCardColor;
    private TextView tvCardColor;
    private ImageView imgCardQuality;
    private TextView tvCardQuality;
    private RelativeLayout rlMagicCost;
    private TextView tvCardCost;
    private ImageView imgCardCost;

    private TextView tvCardAttack;
    private TextView tvCardDefense;
    private TextView tvCardLife;
    private LinearLayout llSkillContent;
    private LinearLayout llRelatedContent;
    private TextView tvRelationStr;
    private LinearLayout llEmptyPlaceHold;
    private RelativeLayout rlShareContentOne;
    private LinearLayout llShareContentTwo;
    private LinearLayout llCardInfoTwo;

    /**
     * Together with the status bar height, these two give the scroll distance over which the
     * header card shrinks. The same distance is used as the height of llEmptyPlaceHold.
     */
    private int screenHeight;
    private int flagHeight;

    private ImageView imgCard;

    /**
     * Overwritten in initView with the intent extra, which is null when the caller passed no
     * "cardId".
     */
    private String cardId = "";
    /**
     * Created lazily by the first delayed runnable in getDetailDataSuccess and dismissed by the
     * image-load callbacks.
     */
    public CommonLoadingDialog loadingDialog;

    /**
     * Created in initView before initData subscribes, so getDetailData and savePic can add to it.
     * onDestroy disposes it, which drops results that arrive later.
     */
    private CompositeDisposable disposable;
    /**
     * firstBitmap holds the header capture taken after the card image loads, and its being
     * non-null is what enables sharing. shareBitmap is rebuilt from it on each share and read by
     * the share content listener and by save_pic.
     */
    private Bitmap firstBitmap;
    private Bitmap shareBitmap;

    private ShareHelper shareHelper;
    private ShareManager shareManager;
    /**
     * Set from the network result and read again by createShareBitmap, so sharing relies on the
     * fetch having succeeded.
     */
    private CardDetailBean cardDetailBean;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.card_activity_detail);
        hiddenAcitonBar();
        // initView must run before initData because it creates the disposable and binds
        // statusView, both of which getDetailData uses.
        initShare();
        initView();
        initData();
    }

    /**
     * Wires ShareManager so that content is built on demand per platform when the share sheet asks
     * for it, not when the sheet opens. Each branch reads the current shareBitmap, which
     * showShareDialog rebuilds just before show().
     */
    private void initShare() {
        shareHelper = new ShareHelper();
        shareManager = new ShareManager(this);
        shareManager.getShareUtils().hideCopyLink();
        shareManager.setShareContentListener(new ShareContentListener() {
            @Override
            public ShareContentModel getShareContent(ShareEnum.PlatformType platformType) {
                ShareContentModel shareContentModel = new ShareContentModel();
                // The platform is matched by enum constant name. SINA_WEIBO gets a scaled bitmap,
                // a saved file path, preset text and empty URL fields. Every other platform gets
                // the site fields, and all of them except WX_FRIEND also get the saved image path.
                if ("SINA_WEIBO".equals(platformType.name())) {
                    shareContentModel.setShareBitmap(AndroidApiUtils.scaleBimap(shareBitmap));
                    shareContentModel.setImagePath(AndroidApiUtils.saveBitmapFile(shareBitmap));
                    shareContentModel.setText("天辉夜魇不分种族敌我，在掌游宝图鉴里都能找到（#分享自" + "刀牌掌游宝" + "#）");
                    shareContentModel.setUrl("");
                    shareContentModel.setTitleUrl("");
                } else {
                    shareContentModel.setSite("刀牌掌游宝");
                    shareContentModel.setSiteUrl("http://www.site.example");

                    if ("WX_FRIEND".equals(platformType.name())) {
                        shareContentModel.setShareBitmap(AndroidApiUtils.scaleBimap(shareBitmap));
                    } else {
                        shareContentModel.setShareBitmap(AndroidApiUtils.scaleBimap(shareBitmap));
                        shareContentModel.setImagePath(AndroidApiUtils.saveBitmapFile(shareBitmap));
                    }
                }
                return shareContentModel;
            }
        });
        // Action results are passed straight to ShareHelper along with this activity.
        shareManager.setPlatformCallBack(new PlatformCallBack() {
            @Override
            public void onPlatformAction(ShareEnum.ActionType actionType, ShareEnum.PlatformType platformType) {
                shareHelper.onPlatformAction(CardDetailActivity.this, actionType, platformType);
            }
        });

        // Only the "save_pic" custom action is handled, and it saves the same combined bitmap that
        // the platforms receive; any other callback string is ignored.
        shareManager.setDefineCallback(new ShareDefineCallback() {
            @Override
            public void defineCallback(String callback) {
                if(callback.equals("save_pic")){
                    savePic(CardDetailActivity.this, shareBitmap);
                }
            }
        });
    }

    /**
     * Writes the bitmap on an io thread and reports on the main thread with a toast. The
     * subscription goes into the shared disposable, so it is cancelled if the activity is
     * destroyed first.
     */
    private void savePic(final Context context, final Bitmap bitmap){
        disposable.add(Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                String appDir = GlobalDefine.APP_PATH + File.separator + "image";
                File file = new File(appDir);
                // mkdir creates only the last directory level, so this relies on
                // GlobalDefine.APP_PATH already existing.
                if (!file.exists()) {
                    file.mkdir();
                }
                // Each file is named by the current time in milliseconds, so repeated saves create
                // new files instead of overwriting, unless two land in the same millisecond.
                String fileName = System.currentTimeMillis() + ".jpg";
                File currentFile = new File(file, fileName);
                FileOutputStream fos = new FileOutputStream(currentFile);
                boolean isSuccess;
                // JPEG at quality 100. The finally block closes the stream even when compress or
                // flush throws; the exception still propagates out of subscribe and reaches the
                // error consumer below.
                try {
                    isSuccess = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.flush();
                } finally {
                    fos.close();
                }
                Uri uri = Uri.fromFile(currentFile);
                // The media-scanner broadcast makes the new file visible to gallery apps. It is
                // sent even when compress returned false.
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                // Only one value is emitted and onComplete is never called, so the success
                // consumer runs at most once per save.
                e.onNext(isSuccess);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                // compress returning false gives the same failure toast as a thrown exception.
                if (aBoolean) {
                    ToastUtil.showToast(context, "图片已保存到" + GlobalDefine.APP_PATH_NAME + "/image");
                } else {
                    ToastUtil.showToast(context, "图片保存失败");
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                ToastUtil.showToast(context,"图片保存失败");
            }
        }));
    }


    /**
     * Binds views, sizes the header card from the screen height and installs the scroll listener
     * that shrinks it. The retry listener reruns the same fetch as initData.
     */
    private void initView() {
        disposable = new CompositeDisposable();
        cardId = getIntent().getStringExtra("cardId");

        screenHeight = UiUtils.getScreenHeight(this);
        flagHeight = UiUtils.dip2px(this, 320);

        statusView = (LoadStatusView) findViewById(R.id.statusView);
        statusView.setRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                statusView.showLoading();
                getDetailData();
            }
        });
        ivBack = (ImageView) findViewById(R.id.ivBack);
        ivShare = (ImageView) findViewById(R.id.ivShare);
        imgUpFlag = (ImageView) findViewById(R.id.imgUpFlag);

        ivBack.setOnClickListener(onClickListener);
        ivShare.setOnClickListener(onClickListener);

        rlCardClass = (RelativeLayout) findViewById(R.id.rlCardClass);
        rlCardColor = (RelativeLayout) findViewById(R.id.rlCardColor);
        rlCardQuality = (RelativeLayout) findViewById(R.id.rlCardQuality);

        imgCardClass = (ImageView) findViewById(R.id.imgCardClass);
        tvCardClass = (TextView) findViewById(R.id.tvCardClass);
        imgCardColor = (ImageView) findViewById(R.id.imgCardColor);
        tvCardColor = (TextView) findViewById(R.id.tvCardColor);
        imgCardQuality = (ImageView) findViewById(R.id.imgCardQuality);
        tvCardQuality = (TextView) findViewById(R.id.tvCardQuality);
        rlMagicCost = (RelativeLayout) findViewById(R.id.rlMagicCost);
        tvCardCost = (TextView) findViewById(R.id.tvCardCost);
        imgCardCost = (ImageView) findViewById(R.id.imgCardCost);

        llCardInfoTwo = (LinearLayout) findViewById(R.id.llCardInfoTwo);
        tvCardAttack = (TextView) findViewById(R.id.tvCardAttack);
        tvCardDefense = (TextView) findViewById(R.id.tvCardDefense);
        tvCardLife = (TextView) findViewById(R.id.tvCardLife);

        rlShareContentOne = (RelativeLayout) findViewById(R.id.rlShareContentOne);
        llShareContentTwo = (LinearLayout) findViewById(R.id.llShareContentTwo);
        scrollView = (NestedScrollView) findViewById(R.id.scrollView);
        llEmptyPlaceHold = (LinearLayout) findViewById(R.id.llEmptyPlaceHold);

        imgCard = (ImageView) findViewById(R.id.imgCard);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imgCard.getLayoutParams();
        // Image height is the screen height minus 193dp and the status bar, and width is 7/12 of
        // that. Example: screen 1920px, density 3 (193dp = 579px), status 72px gives height 1269
        // and width 1269*7/12 = 740 after integer division.
        params.height = screenHeight - UiUtils.dip2px(this, 193) - UiUtils.getStatusHeight(this);
        params.width = params.height * 7 / 12;
        imgCard.setLayoutParams(params);
        // The post runs after layout, so the measured size reflects the params set above;
        // changeCardSize reads these values as its baseline.
        imgCard.post(new Runnable() {
            @Override
            public void run() {
                cardWidth = imgCard.getMeasuredWidth();
                cardHeight = imgCard.getMeasuredHeight();
            }
        });

        LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) llEmptyPlaceHold.getLayoutParams();
        // The spacer's height equals the shrink threshold used in changeCardSize. Example with
        // 1920px screen, 320dp = 960px and 72px status: 1920 - 960 - 72 = 888px.
        params2.height = screenHeight - flagHeight - UiUtils.getStatusHeight(this);
        llEmptyPlaceHold.setLayoutParams(params2);

        // 头部卡片实时放大以及缩小
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                changeCardSize(scrollY, oldScrollY);
            }
        });
        llSkillContent = (LinearLayout) findViewById(R.id.llSkillContent);
        llRelatedContent = (LinearLayout) findViewById(R.id.llRelatedContent);
        tvRelationStr = (TextView) findViewById(R.id.tvRelationStr);

    }

    /**
     * Shrinks imgCard linearly with scrollY until scrollY reaches the threshold, then holds the
     * size reached at the threshold. oldScrollY is not used, so the size depends only on the
     * current offset. The 12/7 factor matches the 7:12 width:height ratio set in initView, so the
     * shape keeps its proportions.
     */
    private void changeCardSize(int scrollY, int oldScrollY) {
        if(scrollY < screenHeight - flagHeight - UiUtils.getStatusHeight(this)) {
            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) imgCard.getLayoutParams();
            // Integer arithmetic runs left to right. With scrollY 210: width drops by 2100/21 =
            // 100, height drops by 210*12/7*10/21 = 171, and topMargin becomes dip2px(48) - 8.
            params2.width = cardWidth - scrollY * 10/21;
            params2.height = cardHeight - scrollY * 12/7 * 10/21;
            params2.topMargin = UiUtils.dip2px(this, 48) - scrollY / 25;
            imgCard.setLayoutParams(params2);
        }else {
            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) imgCard.getLayoutParams();
            params2.width = cardWidth - (screenHeight - flagHeight - UiUtils.getStatusHeight(this)) * 10/21;
            params2.height = cardHeight - (screenHeight - flagHeight - UiUtils.getStatusHeight(this)) * 12/7 * 10/21;
            params2.topMargin = UiUtils.dip2px(this, 48) - (screenHeight - flagHeight - UiUtils.getStatusHeight(this)) / 25;
            imgCard.setLayoutParams(params2);
        }

    }

    /**
     * A field initialiser, so the listener exists before onCreate and is ready when initView
     * attaches it to both buttons.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.ivBack) {
                finish();
            }else if(v.getId() == R.id.ivShare){
                // Does nothing until firstBitmap exists, i.e. until the main card image has loaded
                // and been captured.
                showShareDialog();
            }
        }
    };

    private void initData() {
        statusView.showLoading();
        getDetailData();
    }

    /**
     * A successful result hides the status view and populates the page. Any error shows the failed
     * state, whose retry click calls this again. The result's data is used without a null check.
     */
    private void getDetailData() {
        disposable.add(ArtifactServiceModel.INSTANCE.getCardDetail(cardId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Result<CardDetailBean>>() {
                    @Override
                    public void accept(Result<CardDetailBean> result) throws Exception {
                        statusView.loadComplete();
                        cardDetailBean = result.getData();
                        getDetailDataSuccess();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        statusView.showFailed();
                    }
                }));

    }

    private void getDetailDataSuccess(){
        // The dialog is created lazily 100 ms after data arrives. Glide is started after this
        // post, and getCardPicSuccess and onLoadFailed post their own 100 ms delay. So the dismiss
        // there always runs after this runnable has created the dialog.
        statusView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The dialog is reused across calls; it is only created the first time this
                // runnable runs.
                if(loadingDialog == null){
                    loadingDialog = new CommonLoadingDialog(CardDetailActivity.this);
                }
                loadingDialog.show();
            }
        }, 100);

        // The custom target sets the placeholder and error drawables itself. On success it calls
        // getCardPicSuccess, which captures the header and dismisses the dialog; on failure it
        // only dismisses, so firstBitmap stays null and sharing stays disabled.
        Glide.with(this).load(cardDetailBean.getCard_img_ossdata()).placeholder(R.drawable.kptj_zwt_bg).error(R.drawable.kptj_zwt_bg).diskCacheStrategy(DiskCacheStrategy.ALL).into(new GlideDrawableImageViewTarget(imgCard) {
            @Override
            public void onLoadStarted(Drawable placeholder) {
                imgCard.setImageDrawable(placeholder);
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                imgCard.setImageDrawable(errorDrawable);
                statusView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                    }
                }, 100);
            }

            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                super.onResourceReady(resource, animation);
                imgCard.setImageDrawable(resource);
                getCardPicSuccess();
            }
        });

        // The class badge is shown when the attribute exists and has either an icon or a name.
        // With a name only, the icon view is hidden and the text remains; with neither, the whole
        // row is removed.
        if (cardDetailBean.getAttribute() != null && (!TextUtils.isEmpty(cardDetailBean.getAttribute().getAttribute_icon()) || !TextUtils.isEmpty(cardDetailBean.getAttribute().getAttribute_name()))) {
            if (TextUtils.isEmpty(cardDetailBean.getAttribute().getAttribute_icon())) {
                imgCardClass.setVisibility(View.GONE);
            } else {
                Glide.with(this).load(cardDetailBean.getAttribute().getAttribute_icon()).diskCacheStrategy(DiskCacheStrategy.ALL).into(imgCardClass);
            }
            tvCardClass.setText(cardDetailBean.getAttribute().getAttribute_name());
        } else {
            rlCardClass.setVisibility(View.GONE);
        }

        if (cardDetailBean.getColour() != null && (!TextUtils.isEmpty(cardDetailBean.getColour().getColour_colour()) || !TextUtils.isEmpty(cardDetailBean.getColour().getColour_name()))) {
            if (TextUtils.isEmpty(cardDetailBean.getColour().getColour_colour())) {
                imgCardColor.setVisibility(View.GONE);
            } else {
                // 设置颜色属性
                try {
                    GradientDrawable drawable = (GradientDrawable) imgCardColor.getBackground();
                    drawable.setColor(Color.parseColor(cardDetailBean.getColour().getColour_colour()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            tvCardColor.setText(cardDetailBean.getColour().getColour_name());
        } else {
            rlCardColor.setVisibility(View.GONE);
        }

        // Same show and hide rules as the class badge, applied to the quality icon and name.
        if (cardDetailBean.getQuality() != null && (!TextUtils.isEmpty(cardDetailBean.getQuality().getQuality_icon()) || !TextUtils.isEmpty(cardDetailBean.getQuality().getQuality_name()))) {
            if (TextUtils.isEmpty(cardDetailBean.getQuality().getQuality_icon())) {
                imgCardQuality.setVisibility(View.GONE);
            } else {
                Glide.with(this).load(cardDetailBean.getQuality().getQuality_icon()).diskCacheStrategy(DiskCacheStrategy.ALL).into(imgCardQuality);
            }
            tvCardQuality.setText(cardDetailBean.getQuality().getQuality_name());
        } else {
            rlCardQuality.setVisibility(View.GONE);
        }

        String magicCost = cardDetailBean.getMagic_cost();
        String goldCost = cardDetailBean.getGold_cost();
        // Costs are compared with the literal string "0", so a null or empty cost counts as
        // non-zero. Gold is shown only when magic is "0" and gold is not; if both are non-zero, no
        // branch runs and the views keep their layout defaults.
        if("0".equals(magicCost) && "0".equals(goldCost)) {
            imgCardCost.setImageResource(R.drawable.kptjxq_xh_ic);
            tvCardCost.setText("消耗" + cardDetailBean.getMagic_cost() + "法力");
        }else if(!"0".equals(magicCost) && "0".equals(goldCost)){
            imgCardCost.setImageResource(R.drawable.kptjxq_xh_ic);
            tvCardCost.setText("消耗" + cardDetailBean.getMagic_cost() + "法力");
        }else if("0".equals(magicCost) && !"0".equals(goldCost)){
            imgCardCost.setImageResource(R.drawable.kptjxq_jb_ic);
            tvCardCost.setText(cardDetailBean.getGold_cost() + "金币");
        }

        // The stat row is hidden only when attack, defense and hp are all empty. If any one is
        // present, all three labels are set, each with its value appended.
        if (TextUtils.isEmpty(cardDetailBean.getAttack()) && TextUtils.isEmpty(cardDetailBean.getDefense()) && TextUtils.isEmpty(cardDetailBean.getHp())) {
            llCardInfoTwo.setVisibility(View.GONE);
        } else {
            llCardInfoTwo.setVisibility(View.VISIBLE);
            tvCardAttack.setText("攻击值 " + cardDetailBean.getAttack());
            tvCardDefense.setText("防御值 " + cardDetailBean.getDefense());
            tvCardLife.setText("生命值 " + cardDetailBean.getHp());
        }

        // One card_item_skill row is added per skill, in list order. Rows are appended to
        // llSkillContent without clearing it, so this method should run once per screen.
        List<CardDetailBean.Skill> skill = cardDetailBean.getSkill();
        if (skill != null) {
            for (int i = 0; i < skill.size(); i++) {
                View view = View.inflate(this, R.layout.card_item_skill, null);
                ImageView imgSkill = (ImageView) view.findViewById(R.id.imgSkill);
                TextView tvSkillName = (TextView) view.findViewById(R.id.tvSkillName);
                TextView tvSkillType = (TextView) view.findViewById(R.id.tvSkillType);
                TextView tvSkillDesc = (TextView) view.findViewById(R.id.tvSkillDesc);

                CardDetailBean.Skill skill1 = skill.get(i);
                if (TextUtils.isEmpty(skill1.getSkill_img_ossdata())) {
                    imgSkill.setVisibility(View.GONE);
                } else {
                    imgSkill.setVisibility(View.VISIBLE);
                }
                Glide.with(this).load(skill1.getSkill_img_ossdata()).diskCacheStrategy(DiskCacheStrategy.ALL).into(imgSkill);
                tvSkillName.setText(skill1.getSkill_name());
                tvSkillDesc.setText(skill1.getSkill_decs());
                List<String> skill_attribute = skill1.getSkill_attribute();
                // Attributes are joined with a trailing space after each. Example: ["A","B"] gives
                // "A B ".
                StringBuffer sb = new StringBuffer();
                if (skill_attribute != null) {
                    for (int j = 0; j < skill_attribute.size(); j++) {
                        sb.append(skill_attribute.get(j));
                        sb.append(" ");
                    }
                }

                tvSkillType.setText(sb.toString());
                llSkillContent.addView(view);
            }
        }

        // Inside this loop the local variables cardDetailBean, imgCard, cardId and the badge views
        // shadow the fields of the same names, so every reference here points at the related
        // card's inflated row, not at the page's own card.
        List<CardDetailBean> relation = cardDetailBean.getRelation();
        if (relation != null && relation.size() > 0) {
            for (int i = 0; i < relation.size(); i++) {
                final CardDetailBean cardDetailBean = relation.get(i);
                View view = View.inflate(this, R.layout.card_item_related_card, null);

                RelativeLayout rlItemView = (RelativeLayout) view.findViewById(R.id.rlItemView);
                final ImageView imgCard = (ImageView) view.findViewById(R.id.imgCard);

                TextView tvCardName = (TextView) view.findViewById(R.id.tvCardName);

                LinearLayout llColor = (LinearLayout) view.findViewById(R.id.llColor);
                ImageView imgCardClass = (ImageView) view.findViewById(R.id.imgCardClass);
                TextView tvCardClass = (TextView) view.findViewById(R.id.tvCardClass);
                ImageView imgCardColor = (ImageView) view.findViewById(R.id.imgCardColor);
                TextView tvCardColor = (TextView) view.findViewById(R.id.tvCardColor);
                ImageView imgCardQuality = (ImageView) view.findViewById(R.id.imgCardQuality);
                TextView tvCardQuality = (TextView) view.findViewById(R.id.tvCardQuality);

                LinearLayout llAttrTwo = (LinearLayout) view.findViewById(R.id.llAttrTwo);
                TextView tvCardCost = (TextView) view.findViewById(R.id.tvCardCost);

                LinearLayout llAttrThree = (LinearLayout) view.findViewById(R.id.llAttrThree);
                TextView tvCardAttack = (TextView) view.findViewById(R.id.tvCardAttack);
                TextView tvCardDefense = (TextView) view.findViewById(R.id.tvCardDefense);
                TextView tvCardLife = (TextView) view.findViewById(R.id.tvCardLife);

                ImageView imgSkill = (ImageView) view.findViewById(R.id.imgSkill);
                TextView tvSkillName = (TextView) view.findViewById(R.id.tvSkillName);
                TextView tvSkillType = (TextView) view.findViewById(R.id.tvSkillType);
                TextView tvSkillDesc = (TextView) view.findViewById(R.id.tvSkillDesc);

                final String cardId = relation.get(i).getId();
                // Tapping a related card starts a new CardDetailActivity for that id on top of
                // this one, so chains of related cards stack up in the back stack.
                rlItemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("cardId", cardId);
                        ActivityUtils.next(CardDetailActivity.this, CardDetailActivity.class, bundle);
                    }
                });

                Glide.with(this).load(cardDetailBean.getCard_img_ossdata()).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.kptj_zwt_bg).error(R.drawable.kptj_zwt_bg).into(imgCard);
                tvCardName.setText(cardDetailBean.getCard_name());

                // Unlike the main card, a null attribute here only hides the icon and sets empty
                // text; the row itself stays.
                if(cardDetailBean.getAttribute() == null || TextUtils.isEmpty(cardDetailBean.getAttribute().getAttribute_icon())){
                    imgCardClass.setVisibility(View.GONE);
                }else {
                    Glide.with(this).load(cardDetailBean.getAttribute().getAttribute_icon()).diskCacheStrategy(DiskCacheStrategy.ALL).into(imgCardClass);
                }
                tvCardClass.setText(cardDetailBean.getAttribute() == null ? "" : cardDetailBean.getAttribute().getAttribute_name());

                // The colour block is hidden when the colour object is missing or has neither a
                // value nor a name. Parse failures are handled as in the main card.
                if(cardDetailBean.getColour() != null ) {
                    if (TextUtils.isEmpty(cardDetailBean.getColour().getColour_colour()) && TextUtils.isEmpty(cardDetailBean.getColour().getColour_name())) {
                        llColor.setVisibility(View.GONE);
                    } else {
                        if(TextUtils.isEmpty(cardDetailBean.getColour().getColour_colour())){
                            imgCardColor.setVisibility(View.GONE);
                        }else {
                            try {
                                GradientDrawable drawable = (GradientDrawable) imgCardColor.getBackground();
                                drawable.setColor(Color.parseColor(cardDetailBean.getColour().getColour_colour()));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        tvCardColor.setText(cardDetailBean.getColour().getColour_name());
                    }
                }else {
                    llColor.setVisibility(View.GONE);
                }

                if(cardDetailBean.getQuality() == null || TextUtils.isEmpty(cardDetailBean.getQuality().getQuality_icon())){
                    imgCardQuality.setVisibility(View.GONE);
                }else {
                    Glide.with(this).load(cardDetailBean.getQuality().getQuality_icon()).diskCacheStrategy(DiskCacheStrategy.ALL).into(imgCardQuality);
                }
                tvCardQuality.setText(cardDetailBean.getQuality() == null ? "" : cardDetailBean.getQuality().getQuality_name());

                // Related cards show only the magic cost, and the row is hidden when it is empty;
                // gold cost is not considered here.
                if(TextUtils.isEmpty(cardDetailBean.getMagic_cost())){
                    llAttrTwo.setVisibility(View.GONE);
                }else {
                    llAttrTwo.setVisibility(View.VISIBLE);
                    tvCardCost.setText("消耗" + cardDetailBean.getMagic_cost() + "法力");
                }

                if(TextUtils.isEmpty(cardDetailBean.getAttack()) && TextUtils.isEmpty(cardDetailBean.getDefense()) && TextUtils.isEmpty(cardDetailBean.getHp())){
                    llAttrThree.setVisibility(View.GONE);
                }else {
                    llAttrThree.setVisibility(View.VISIBLE);
                    tvCardAttack.setText("攻击值 " + cardDetailBean.getAttack());
                    tvCardDefense.setText("防御值 " + cardDetailBean.getDefense());
                    tvCardLife.setText("生命值 " + cardDetailBean.getHp());
                }

                // Only the first skill of a related card is shown; if it has none, the skill views
                // keep their layout defaults.
                List<CardDetailBean.Skill> skill2 = cardDetailBean.getSkill();
                if (skill2 != null && skill2.size() > 0) {
                    CardDetailBean.Skill skill1 = skill2.get(0);
                    if (TextUtils.isEmpty(skill1.getSkill_img_ossdata())) {
                        imgSkill.setVisibility(View.GONE);
                    } else {
                        imgSkill.setVisibility(View.VISIBLE);
                    }
                    Glide.with(this).load(skill1.getSkill_img_ossdata()).diskCacheStrategy(DiskCacheStrategy.ALL).into(imgSkill);
                    tvSkillName.setText(skill1.getSkill_name());
                    tvSkillDesc.setText(skill1.getSkill_decs());
                    List<String> skill_attribute = skill1.getSkill_attribute();
                    StringBuffer sb = new StringBuffer();
                    if (skill_attribute != null) {
                        for (int j = 0; j < skill_attribute.size(); j++) {
                            sb.append(skill_attribute.get(j));
                            sb.append(" ");
                        }
                    }
                    tvSkillType.setText(sb.toString());
                }
                llRelatedContent.addView(view);
            }
        } else {
            tvRelationStr.setVisibility(View.GONE);
        }

        // The lower scroll content and the up-flag are hidden when there are neither skills nor
        // related cards. createShareBitmap uses the same test to decide whether to include the
        // second capture.
        if((cardDetailBean.getSkill() != null && cardDetailBean.getSkill().size() != 0) || (cardDetailBean.getRelation() != null && cardDetailBean.getRelation().size() != 0)){
            scrollView.setVisibility(View.VISIBLE);
        }else {
            scrollView.setVisibility(View.GONE);
            imgUpFlag.setVisibility(View.GONE);
        }

    }

    /**
     * Waits 100ms after Glide delivers the image, then captures rlShareContentOne including the
     * drawn image. Setting firstBitmap here is what unlocks showShareDialog.
     */
    private void getCardPicSuccess(){
        scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 卡牌图
                firstBitmap = AndroidApiUtils.getBitmapByView(rlShareContentOne, false);
                loadingDialog.dismiss();
            }
        }, 100);
    }

    /**
     * The lower section is captured again on every share, while the header is the one stored
     * capture. The list holds the header first and, only when skills or relations exist, the lower
     * section; drawMulti combines them into shareBitmap.
     */
    private void createShareBitmap(){
        ArrayList<Bitmap> list = new ArrayList<>();
        // 第二部分的内容
        Bitmap secondBitmap = AndroidApiUtils.getBitmapByView(llShareContentTwo, false);
        list.add(firstBitmap);

        if((cardDetailBean.getSkill() != null && cardDetailBean.getSkill().size() != 0) || (cardDetailBean.getRelation() != null && cardDetailBean.getRelation().size() != 0)){
            list.add(secondBitmap);
        }
        shareBitmap = AndroidApiUtils.drawMulti(list);
    }

    /**
     * Rebuilds shareBitmap before show() so the content listener and save_pic read a current
     * image.
     */
    private void showShareDialog(){
        if(firstBitmap != null){
            createShareBitmap();
            shareManager.show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposes the network fetch and any pending save, so their callbacks no longer touch
        // views after destruction.
        disposable.dispose();
    }
}
