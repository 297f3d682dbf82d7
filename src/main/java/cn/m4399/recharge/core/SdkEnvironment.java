/*
 * Gathers process-wide SDK state into static fields that the rest of the SDK reads through static
 * getters: the application context, package name, SMS pay type, phone number, image-loading setup
 * and screen metrics. init must run before those getters are used, because they return null or 0
 * until it fills them. PayConfigManager, PayChannelList and PayTypeRegistry all call
 * getAppContext.
 */
package cn.m4399.recharge.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import cn.m4399.recharge.utils.common.FtnnRes;
import cn.m4399.recharge.utils.common.SystemUtils;

public class SdkEnvironment {

    private static SdkEnvironment      instance;
    // 应用上下文
    private static Context             mAppContext;
    // 包名
    private static String              packageName;
    // 短代支付类型
    private static int                 smsType;
    // 运营商手机
    private static String              telNum;
    // 网络图片加载项
    private static DisplayImageOptions imageOptions;
    // 网络图片加载器
    private static ImageLoader         imageLoader;
    // 屏幕分辨率
    private static DisplayMetrics      resolution;

    private SdkEnvironment() {
    }

    public void init(Context context) {
        // Keeping the application context rather than the passed one means these statics don't
        // hold on to an Activity.
        mAppContext = context.getApplicationContext();

        packageName = mAppContext.getPackageName();

        // FtnnRes must be initialised before initImageOptions, which looks up its placeholder
        // drawable through it.
        FtnnRes.init(mAppContext);

        LaunchHistory.init(mAppContext);

        // Read once here, whereas PayChannelList and PayTypeRegistry call SystemUtils.getSMSType
        // again on each parse.
        smsType = SystemUtils.getSMSType(mAppContext);

        telNum = SystemUtils.getTelNum(mAppContext);

        initImageOptions();

        initImageLoader();

        initResolution();
    }

    public static SdkEnvironment getInstance() {
        if (SdkEnvironment.instance == null) {
            SdkEnvironment.instance = new SdkEnvironment();
        }

        return SdkEnvironment.instance;
    }

    public static Context getAppContext() {
        return mAppContext;
    }

    public static int getSmsType() {
        return smsType;
    }

    public static String getTelNum() {
        return telNum;
    }

    private void initImageOptions() {
        FadeInBitmapDisplayer displayer = new FadeInBitmapDisplayer(300);
        // Images fade in over 300 ms and fall back to the m4399_rec_ftnnyb drawable for an empty
        // URL or a failed load. They are cached in memory and on disk and decoded as RGB_565.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(FtnnRes.RDrawable("m4399_rec_ftnnyb"))
                .showImageOnFail(FtnnRes.RDrawable("m4399_rec_ftnnyb")).cacheInMemory(true)
                .cacheOnDisk(true).displayer(displayer).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    public static DisplayImageOptions getImageOptions() {
        return imageOptions;
    }

    private void initImageLoader() {
        imageLoader = ImageLoader.getInstance();

        // Loader threads run two steps below normal priority and the newest request is served
        // first. Disk files are named by the MD5 of the URL, with at most 16 files.
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(mAppContext)
                .threadPriority(Thread.NORM_PRIORITY - 2).denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO).diskCacheFileCount(16).writeDebugLogs().build();
        imageLoader.init(configuration);
    }

    public static ImageLoader getImageLoader() {
        return imageLoader;
    }

    private static void initResolution() {
        resolution = SystemUtils.getResolution(mAppContext);
    }
}
