/*
 * Runs one shared ad-aggregation controller. init stores the activity and key, derives the device,
 * language and device-type values, starts an asynchronous region lookup, and applies an encrypted
 * config read from external storage or, failing that, from a bundled asset. refreshRemoteConfig
 * allows at most one immediate request per second and defers later ones; doRefresh fetches an
 * encrypted config over HTTP, decrypts and parses it on the UI thread, then either merges two
 * fields into the local config or saves and applies the newer remote one. load turns zone configs
 * into zone objects kept by name, and createPlatformAdapter builds adapters by reflection from
 * platforms registered by type id. init must run before refresh or analytics calls, because they
 * use the activity, client and key it sets.
 */
package com.welvalia.spfan;

import android.app.Activity;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class SimaoAggregate {
    /**
     * Each constant carries a 1-based code: doRefresh uses it as bit position value-1 in the zone
     * mask, and sendAnalyticsEvent sends it as the pt parameter.
     */
    public enum ZoneType {
        Banner(1),               /// banner
        Interstitial(2),                  /// interstitial
        Video(3),                         /// video
        Splash(4),
        Native(5);
        private final int value;
        private ZoneType(int valueType) {
            this.value = valueType;
        }

        public int getValue() {
            return value;
        }

        /**
         * Maps codes 1 to 5 back to constants; any other number matches no case and returns null,
         * so callers must check the result.
         */
        public static ZoneType valueOfInt(int intValue) {
            ZoneType type = null;

            switch (intValue) {
                case 1:
                    type = Banner;
                    break;
                case 2:
                    type = Interstitial;
                    break;
                case 3:
                    type = Video;
                    break;
                case 4:
                    type = Splash;
                    break;
                case 5:
                    type = Native;
                    break;
            }

            return type;
        }

        /**
         * Matches only these exact names; an unknown name returns null, and a null argument throws
         * NullPointerException because a String switch calls hashCode on its value.
         */
        public static ZoneType valueOfString(String strValue) {
            ZoneType type = null;


            switch (strValue) {
                case "ZYAGAdZoneTypeBanner":
                    type = Banner;
                    break;
                case "ZYAGAdZoneTypeInterstitial":
                    type = Interstitial;
                    break;
                case "ZYAGAdZoneTypeVideo":
                    type = Video;
                    break;
                case "ZYAGAdZoneTypeSplash":
                    type = Splash;
                    break;
                case "ZYAGAdZoneTypeNative":
                    type = Native;
                    break;
            }

            return type;
        }
    }

    public enum ErrorType {
        Null,                             /// 正常不会有
        AdZoneIdEmpty,                    /// id为空
        TimeOut,                          /// 广告加载超时
        PlatformAdFailed,                 /// 广告平台返回广告加载失败
        UnrecognizedPlatform,             /// 无法识别的广告平台
        DexLoadError,                      /// dex加载错误
    }

    /**
     * The numeric value, not the name, is what sendAnalyticsEvent sends as the st parameter.
     */
    public enum AnalyticsEventType {
        LoadAdSuccess(1),                 /// 加载广告成功
        LoadAdFailed(2),                  /// 加载广告失败
        AdDisplayed(3),                   /// 广告展示
        AdClicked(4);                     /// 广告点击
        private final int value;
        private AnalyticsEventType(int valueType) {
            this.value = valueType;
        }

        public int getValue() {
            return value;
        }
    }

    //===============单例模式===================================
    private static SimaoAggregate _instance = null;
    /**
     * Created lazily by getLogger when none is set; setLogger may replace it at any time, and
     * setting null makes the next getLogger call install a new SimaoBaseLogger.
     */
    private static SimaoLogger _logger = null;
    public static void setLogger(SimaoLogger logger){
        _logger = logger;
    }
    public static SimaoLogger getLogger(){
        if(_logger == null){
            _logger = new SimaoBaseLogger();
        }
        return _logger;
    }

    /**
     * Creates the instance on first call; the null check has no locking, so the single-instance
     * rule holds only when every caller uses the same thread.
     */
    public static SimaoAggregate instance(){
        if(_instance == null){
            _instance = new SimaoAggregate();
        }
        return _instance;
    }
    private SimaoAggregate(){

    }
    //===============单例模式结束=================================
    //===============常量及变量==================================
    public static final String version = "1.6.3";
    /**
     * Only the scheme, host, port and path segments of this base are copied into the request URL,
     * and the fixed endpoint path is appended after them.
     */
    private String _configHost = "https://config-host.example:8080/";
    private String _zyKey;  //分配的媒体应用唯一标识
    private String _deviceSymbol; //设备唯一标识 (android用IMEI标识)
    private int    _language; // 语言 1 ：中文, 2: 英文
    private int _device; // 设备类型, 3: android
    private String _province;   // 包含地区
    /**
     * Written from an OkHttp callback thread by the region check and read by isIncludeProvince on
     * other threads, hence volatile; it stays false until that check reports.
     */
    private volatile boolean isIncludes;

    private Activity _activity;
    private OkHttpClient _client;

    /**
     * The config last passed to load; analytics reads useUmeng and domainUrl from this, not from
     * _localConfig.
     */
    private SimaoGlobalConfig _globalConfig; //远程全局配置信息
    private SimaoGlobalConfig _localConfig; //本地全局全局配置信息

    public ISimaoAggregateDelegate delegate;

    /**
     * Keyed by zone name; load creates an entry once per name and afterwards only swaps its
     * zoneConfig, so zone objects survive every refresh.
     */
    private HashMap<String, SimaoZone> _adZones = new HashMap<>();
    /**
     * Keyed by platform typeId; registering another platform with the same id replaces the earlier
     * one.
     */
    private HashMap<Integer, SimaoAdPlatform> _adPlatforms = new HashMap<>();
    public SimaoGlobalConfig getLocalConfig(){
        return _localConfig;
    }

    public void setLocalConfig(SimaoGlobalConfig config){
        _localConfig = config;
    }

    /**
     * 初始化，主要做了如下两件事：
     * 1，加载本地配置
     * 2，根据IP判断所在地区
     */
    public void init(Activity activity, String zyKey){
        _activity  = activity;
        _zyKey = zyKey;
        // The key is also handed to SimaoUtils before any request is built.
        getLogger().log("zykey: " + _zyKey);
        SimaoUtils.setZyKey(_zyKey);

        // May be null; doRefresh then reports a failure to the delegate but still builds and sends
        // the request.
        _deviceSymbol = SimaoUtils.getIMEI(_activity);
        // Any language code other than zh maps to 2.
        _language = SimaoUtils.getLanguage().equals("zh") ?  1 : 2;
        _device = 3;
        // Shared by the config and analytics requests; the region check creates its own client.
        _client = new OkHttpClient();

        //地区获取
        checkIpAddress(new SimaoCheckIpAddressCallBack() {
            @Override
            public void checkIpAddressCallBack(boolean isIncludes) {
                if (isIncludes) {
                    SimaoAggregate.this.isIncludes = true;
                } else {
                    SimaoAggregate.this.isIncludes = false;
                }
            }
        });
        //尝试读取本地配置
        _localConfig = this.getLocalGlobalConfig();
        if(_localConfig != null){
            getLogger().log("本地配置信息" + _localConfig.toString());
        }else{
            _localConfig = this.getDefaultConfig();
            if(_localConfig != null){
                getLogger().log("没有本地配置，使用默认配置");
            }else{
                getLogger().log("没有本地配置");
            }

        }
        // Applying the config here lets zones work offline before any remote refresh.
        if(_localConfig != null){
           this.load(_localConfig);
        }
        getLogger().log(String.format("AdZone版本号：%s", version));
    }

    /**
     * Reads the bundled asset, decrypts it and decodes the JSON; a missing asset, a null
     * decryption result, a bad charset, bad JSON or a decode error each yield null.
     */
    private SimaoGlobalConfig getDefaultConfig(){
        try (InputStream is = _activity.getAssets().open("ZYAGDefaultConfigs.ecf")) {
            int lenght = is.available();
            byte[] buffer = new byte[lenght];
            is.read(buffer);

            //解码数据

            byte[] bData = SimaoSecurity.decryptData(buffer);
            if(bData == null)
                return null;

            String decryptJson = null;
            try {
                decryptJson = new String(bData, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return null;
            }
            JSONObject data = null;
            try {
                data = new JSONObject(decryptJson);
            } catch (JSONException ex) {
                ex.printStackTrace();
                getLogger().error("config parse error : " + ex.getLocalizedMessage());
                return null;
            }
            SimaoGlobalConfig globalConfig = new SimaoGlobalConfig();
            try {
                globalConfig.decode(data);
                return globalConfig;
            } catch (JSONException e) {
                e.printStackTrace();
                getLogger().error("config parse error : " + e.getLocalizedMessage());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getSdkVersion(){
        return  String.format("AdZone版本号：%s", version);
    }

    public Activity getActivity(){
        return _activity;
    }


    /**
     * Puts the separator only between elements, counting by position: [a, b, c] with "/" gives
     * a/b/c, a single element gives itself, and an empty list gives an empty string.
     */
    public static String join(String join, List<String> strAry){
        StringBuffer sb = new StringBuffer();
        int i = 0;
        for(String e : strAry){
            if(i == strAry.size() - 1){
                sb.append(e);
            }else{
                sb.append(e).append(join);
            }
            i ++;
        }
        return new String(sb);
    }

    /**
     * Static, so the one-second window is shared by every caller; it starts at zero, so the first
     * call always refreshes at once.
     */
    private static long lastRefreshTime;
    /**
     * Non-null while a deferred refresh is pending; throttled calls made meanwhile are dropped,
     * not queued.
     */
    private Handler refreshDelayHandler = null;

    /**
     * 刷新远程配置
     */
    public void refreshRemoteConfig(ZoneType[] zoneTypes){
        long curRefreshTime = System.currentTimeMillis();
        // Example: a call 300 ms after the last immediate refresh has timeDiffer 300 and schedules
        // doRefresh after 700 ms; a call at 1000 ms or later runs at once and becomes the new
        // reference time.
        long timeDiffer = curRefreshTime - lastRefreshTime;
        boolean shouldRefresh = false;
        if (timeDiffer >= 1000) {
            shouldRefresh = true;
            lastRefreshTime = curRefreshTime;
        }

        //判断能否快速刷新
        if(shouldRefresh){
            doRefresh(zoneTypes);
        }else{
            if(refreshDelayHandler == null){
                // new Handler() binds to the calling thread's Looper, so this method must be
                // called from a thread that has one, such as the UI thread.
                refreshDelayHandler = new Handler();
                // The deferred run uses the zoneTypes of the throttled call that scheduled it, and
                // it does not update lastRefreshTime.
                refreshDelayHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        doRefresh(zoneTypes);
                        refreshDelayHandler = null;
                    }
                }, 1000 - timeDiffer);
            }

        }
    }
    /**
     * Sends the config request without throttling; success and every failure path are handled on
     * the UI thread through _activity, and each failure reapplies _localConfig when one exists.
     */
    public void doRefresh(ZoneType[] zoneTypes){
        if(_localConfig != null){
            getLogger().log(String.format("本地配置：%s", _localConfig.toString()));
        }else{
            getLogger().log("没有本地配置");
        }
        //构造广告位类型位掩码
        int p = 0;
        // Each zone type sets bit value-1: Banner and Video (codes 1 and 3) give 1 | 4 = 5;
        // repeated types set the same bit, and an empty array sends 0.
        for (ZoneType e: zoneTypes) {
            p |= (1 << (e.getValue() - 1));
        }
        // Only notifies; execution continues and the request is still sent.
        if(_deviceSymbol == null && delegate != null) {
            delegate.onRefreshRemoteConfigFailed("device symbol is null");
        }

        //构造请求
        HttpUrl url = HttpUrl.parse(_configHost);
        // Rebuilds the base URL and appends the fixed endpoint path; v sends the local
        // configVersion, or 0 when no local config exists.
        HttpUrl requestUrl = new HttpUrl.Builder()
                .scheme(url.scheme())
                .host(url.host())
                .port(url.port())
                .addPathSegments(SimaoAggregate.join("/",  url.pathSegments()))
                .addPathSegments("ZYConvergeServer/app/v1/gp/GetPolymerizationInfo")
                .addQueryParameter("z", _zyKey)
                .addQueryParameter("s", _deviceSymbol)
                .addQueryParameter("l", String.valueOf(_language))
                .addQueryParameter("d", String.valueOf(_device))
                .addQueryParameter("p", String.valueOf(p))
                .addQueryParameter("si", SimaoUtils.getVersion(_activity))
                .addQueryParameter("v", String.valueOf(_localConfig != null ? _localConfig.configVersion : 0))
                .addQueryParameter("dm", Build.MODEL)//手机型号
                .addQueryParameter("sy", Build.VERSION.SDK)//操作系统
                .addQueryParameter("cv", version)
                .build();

        Request request = new Request.Builder()
                .url(requestUrl)
                .get()
                .build();

        // OkHttp runs these callbacks on a background thread, so each handler moves to the UI
        // thread before touching the configs, zones or delegate.
        Call call = _client.newCall(request);
        call.enqueue(new Callback() {
            // Network failure: the delegate is told first, then the local config is reapplied so
            // existing zones keep working.
            @Override
            public void onFailure(Call call, final IOException e) {
                _activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getLogger().error("远程配置获取失败：" + e.getLocalizedMessage());
                        if(delegate != null){
                            delegate.onRefreshRemoteConfigFailed("response error : " + e.getLocalizedMessage());
                        }
                        if(_localConfig != null){
                            load(_localConfig);
                        }
                    }
                });

            }

            @Override
            public void onResponse(Call call, Response response) {
                byte[] data = null;
                try {
                    // Reading the body can fail mid-stream; that path reapplies the local config
                    // and reports the error, like a network failure.
                    data = response.body().bytes();
                } catch (IOException e) {
                    e.printStackTrace();
                    getLogger().error("config parse error : " + e.getLocalizedMessage());
                    _activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //读取本地配置作为兜底
                            if(_localConfig != null){
                                load(_localConfig);
                            }
                            if(delegate != null){
                                delegate.onRefreshRemoteConfigFailed(e.getLocalizedMessage());
                            }
                        }
                    });
                    return;
                }

                // Copied into a final local because the Runnable cannot capture data, which is
                // assigned twice.
                final byte[] finalData = data;
                //处理数据
                _activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Decryption runs on the UI thread; a null result is reported as a wrong
                        // key or missing permission.
                        byte[] bData = SimaoSecurity.decryptData(finalData);
                        if (bData == null) {
                            getLogger().error("config parse error : 请检查ZYKey是否正确以及所需必要权限");
                            if (_localConfig != null) {
                                load(_localConfig);
                            }
                            if (delegate != null) {
                                delegate.onRefreshRemoteConfigFailed("response error : 请检查ZYKey是否正确以及所需必要权限");
                            }
                            return;
                        }
                        String decryptJson = null;
                        try {
                            decryptJson = new String(bData, "utf-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                            getLogger().error("config parse error : " + e.getLocalizedMessage());
                            //读取本地配置作为兜底
                            if (_localConfig != null) {
                                load(_localConfig);
                            }
                            if (delegate != null) {
                                delegate.onRefreshRemoteConfigFailed("response error : " + e.getLocalizedMessage());
                            }
                            return;
                        }
                        JSONObject data = null;
                        try {
                            data = new JSONObject(decryptJson);
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                            getLogger().error("config parse error : " + ex.getLocalizedMessage());
                            //读取本地配置作为兜底
                            if (_localConfig != null) {
                                load(_localConfig);
                            }
                            if (delegate != null) {
                                delegate.onRefreshRemoteConfigFailed("response error : " + ex.getLocalizedMessage());
                            }
                            return;
                        }

                        // A response without code keeps -1 and takes the failure branch, the same
                        // as any nonzero code.
                        int code = -1;
                        if (data.has("code")) {
                            // A code that is not an int throws here and ends in the same fallback
                            // as other parse errors.
                            try {
                                code = data.getInt("code");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                //读取本地配置作为兜底
                                if (_localConfig != null) {
                                    load(_localConfig);
                                }
                                if (delegate != null) {
                                    delegate.onRefreshRemoteConfigFailed("response error : " + e.getLocalizedMessage());
                                }
                                return;
                            }
                        }

                        if (code == 0) {
                            SimaoGlobalConfig globalConfig = new SimaoGlobalConfig();
                            try {
                                globalConfig.decode(data);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                //读取本地配置作为兜底
                                if (_localConfig != null) {
                                    load(_localConfig);
                                }
                                if (delegate != null) {
                                    delegate.onRefreshRemoteConfigFailed("response error : " + e.getLocalizedMessage());
                                }
                                return;
                            }
                            getLogger().log("远程配置信息：" + globalConfig.toString());
                            //如果本地配置，而且服务端的版本更低，则合并部分配置
                            if(_localConfig != null && globalConfig.configVersion <= _localConfig.configVersion){
                                _localConfig.useUmeng = globalConfig.useUmeng;
                                _localConfig.domainUrl = globalConfig.domainUrl;
                                load(_localConfig);
                            }else{
                                //把新的配置保存到本地
                                String filePath = getLocalConfigPath();
                                if (filePath != null) {
                                    String jsonStr = data.toString();
                                    //把json字符串加密然后保存到硬盘
                                    byte[] jsonStrData = jsonStr.getBytes();
                                    byte[] encryptData = SimaoSecurity.encryptData(jsonStrData);
                                    // A write failure aborts this branch: the remote config is not
                                    // applied, the local one is reloaded and the delegate receives
                                    // a failure.
                                    try {
                                        writeAllBytesToFile(filePath, encryptData);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        getLogger().error("config parse error : " + e.getLocalizedMessage());
                                        //读取本地配置作为兜底
                                        if (_localConfig != null) {
                                            load(_localConfig);
                                        }
                                        if (delegate != null) {
                                            delegate.onRefreshRemoteConfigFailed("response error : " + e.getLocalizedMessage());
                                        }
                                        return;
                                    }
                                }
                                // _localConfig keeps its earlier value here, so the next version
                                // comparison still uses the old configVersion until init reads the
                                // saved file.
                                load(globalConfig);
                            }

                            getLogger().log("远程配置获取成功");

                            if (delegate != null) {
                                delegate.onRefreshRemoteConfigSucccess();
                            }
                        }else {
                            //读取本地配置作为兜底
                            if (_localConfig != null) {
                                load(_localConfig);
                            }
                            String errMsg = "unknow error";
                            if (data.has("message")) {
                                try {
                                    errMsg = data.getString("message");
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }
                            }
                            getLogger().error("远程配置获取失败：" + errMsg);
                            if (delegate != null) {
                                delegate.onRefreshRemoteConfigFailed("response error : " + errMsg);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * The file name includes SimaoUtils.getVersion(_activity), so a config saved under one value
     * is not found under another; returns null without an activity or below KitKat.
     */
    private String getLocalConfigPath(){
        String filePath = null;
        if (_activity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            filePath = _activity.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + "/ZYAGConfig_" + SimaoUtils.getVersion(_activity) + ".dat";
        }
        return filePath;
    }

    /**
     * 加载配置信息
     */
    private void load(SimaoGlobalConfig config){
        // Replaced first, so analytics switch to the new config even for zones skipped below.
        _globalConfig = config;
        for (String e : _globalConfig.zoneConfigs.keySet()){
            SimaoZoneConfig zoneConfig = _globalConfig.zoneConfigs.get(e);
            // Zones marked useDefaultConfigs are skipped: no zone is created, and an existing zone
            // keeps its previous zoneConfig.
            if(zoneConfig.useDefaultConfigs){
                continue;
            }
            SimaoZone adZone = _adZones.get(zoneConfig.zoneName);
            // A null or unmatched zoneType creates nothing, and that zone name is not stored.
            if(adZone == null){
                if(zoneConfig.zoneType == ZoneType.Banner){
                    adZone = new SimaoZoneBanner();
                }else if(zoneConfig.zoneType == ZoneType.Interstitial){
                    adZone = new SimaoZoneInterstitial();
                }else if(zoneConfig.zoneType == ZoneType.Video){
                    adZone = new SimaoZoneVideo();
                }else if(zoneConfig.zoneType == ZoneType.Splash){
                    adZone = new SimaoZoneSplash();
                }else if(zoneConfig.zoneType == ZoneType.Native){
                    adZone = new SimaoZoneNative();
                }
                if(adZone == null){
                    continue;
                }
                _adZones.put(zoneConfig.zoneName, adZone);
            }
            // Existing zones get the new config in place, so code holding a zone object sees the
            // update.
            adZone.zoneConfig = zoneConfig;
        }
    }

    /**
     * Returns null when the platform id is unregistered, the platform has no adapter class for the
     * zone type, or the class has no public no-arg constructor or its construction throws.
     */
    public SimaoPlatformAdapter createPlatformAdapter(SimaoPlatformConfig config){
        SimaoPlatformAdapter adapter = null;
        SimaoAdPlatform adPlatform = null;
        if(_adPlatforms.containsKey(config.platformId)){
            adPlatform = _adPlatforms.get(config.platformId);
        }
        if(adPlatform != null){
            Class adapterClass = adPlatform.getAdapterClass(config.zoneType);
            if(adapterClass != null){
                try {
                    Constructor constructor = adapterClass.getConstructor();
                    adapter = (SimaoPlatformAdapter)constructor.newInstance();
                } catch (Exception e) {
                    e.printStackTrace();
                    adapter = null;
                }
                if(adapter != null){
                    // The config is set only after construction succeeds, so a returned adapter
                    // always has one.
                    adapter.setConfig(config);
                }
            }
        }
        return adapter;
    }

    public SimaoZone getAdZoneByName(String zoneName){
        return _adZones.get(zoneName);
    }

    /**
     * Sends only when useUmeng is 2 or 3; the values 0 and 1, any other value, a missing global
     * config or an empty analytics URL send nothing.
     */
    public void sendAnalyticsEvent(SimaoPlatformConfig config, SimaoAggregate.AnalyticsEventType eventType){
        if(_globalConfig == null){
            return;
        }
        boolean isNeedSendEvent = false;
        if(_globalConfig.useUmeng == 0){
            isNeedSendEvent = false;
        }else if(_globalConfig.useUmeng == 1){
            isNeedSendEvent = false;
        }else if(_globalConfig.useUmeng == 2){
            isNeedSendEvent = true;
        }else if(_globalConfig.useUmeng == 3){
            isNeedSendEvent = true;
        }
        if(!isNeedSendEvent)
            return;
        //构造URL
        String url = getAnalyticsUrl();
        if(url == null || url.isEmpty()){
            return;
        }
        HttpUrl urlTmp = HttpUrl.parse(url);
        // Keeps the domain's base path; the query carries the key, device symbol, language, device
        // type, zone type code, platform id, event code, version and zone position id.
        HttpUrl requestUrl = new HttpUrl.Builder()
                .scheme(urlTmp.scheme())
                .host(urlTmp.host())
                .port(urlTmp.port())
                .addPathSegments(SimaoAggregate.join("/",  urlTmp.pathSegments()))
                .addQueryParameter("zn", _zyKey)
                .addQueryParameter("ud", _deviceSymbol)
                .addQueryParameter("lg", String.valueOf(_language))
                .addQueryParameter("dv", String.valueOf(_device))
                .addQueryParameter("pt", String.valueOf(config.zoneType.getValue()))
                .addQueryParameter("pf", String.valueOf(config.platformId))
                .addQueryParameter("st", String.valueOf(eventType.getValue()))
                .addQueryParameter("si", SimaoUtils.getVersion(_activity))
                .addQueryParameter("pd", String.valueOf(config.zonePosId))
                .build();

        Request request = new Request.Builder()
                .url(requestUrl)
                .get()
                .build();
        // Fire-and-forget: failures are ignored and the response is closed unread to release its
        // connection.
        _client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                response.close();
            }
        });
    }

    /**
     * Stores the platform before calling onRegisted, so getPlatformById already finds it during
     * that callback.
     */
    public void registerPlatform(SimaoAdPlatform platform, Activity activity){
        String platformName = platform.analyticsName();
        String platformSDKVersion = platform.sdkVersion();
        getLogger().log(String.format("平台：%s，SDK版本号：%s", platformName, platformSDKVersion));
        _adPlatforms.put(platform.typeId(), platform);
        platform.onRegisted(activity);
    }

    /**
     * 获取数据统计接口
     */
    private String getAnalyticsUrl(){
        // domainUrl is joined with no separator, so it must end with a slash: base/ gives
        // base/ZYConvergeServer/app/v1/gs/collectStatisticsInfo.
        String domainUrl = null;
        //从全局配置获取
        if(_globalConfig != null && _globalConfig.domainUrl != null && !_globalConfig.domainUrl.isEmpty()){
           domainUrl = String.format("%sZYConvergeServer/app/v1/gs/collectStatisticsInfo", _globalConfig.domainUrl);
        }
        return domainUrl;
    }

    /**
     * 通过平台id获取平台实现对象
     */
    public SimaoAdPlatform getPlatformById(int platformTypeId){
        return _adPlatforms.get(platformTypeId);
    }

    /**
     * 获取全局配置
     */
    public SimaoGlobalConfig getGlobalConfig(){
        return _globalConfig;
    }

    /**
     * 获取本地全局配置
     */
    public SimaoGlobalConfig getLocalGlobalConfig(){
        // Same decrypt-and-decode chain as getDefaultConfig, but reading the saved file; a missing
        // file, a read error, a null decryption result or bad JSON each return null.
        String filePath = getLocalConfigPath();
        if (filePath == null || filePath.isEmpty()) {
            return null;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            return null;
        }
        byte[] encryptData = null;
        //加载配置
        try {
            encryptData = readAllBytesFromFile(filePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if(encryptData == null){
            return null;
        }
        //解密
        byte[] decryptData = SimaoSecurity.decryptData(encryptData);
        if(decryptData == null){
            return null;
        }
        String jsonStr = null;
        try {
            jsonStr = new String(decryptData,"utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
        JSONObject data = null;
        try {
            data = new JSONObject(jsonStr);
        } catch (JSONException ex) {
            ex.printStackTrace();
            getLogger().error("config parse error : " + ex.getLocalizedMessage());
            return null;
        }
        SimaoGlobalConfig globalConfig = new SimaoGlobalConfig();
        try {
            globalConfig.decode(data);
            return globalConfig;
        } catch (JSONException e) {
            e.printStackTrace();
            getLogger().error("config parse error : " + e.getLocalizedMessage());
        }
        return null;
    }

    /**
     * Overwrites the whole file; try-with-resources closes the stream even when write throws.
     */
    private void writeAllBytesToFile(String filePath, byte[] content) throws IOException {
        try (FileOutputStream out = new FileOutputStream(filePath)) {
            out.write(content);
        }
    }
    /**
     * Sizes the buffer from available() and fills it with a single read call.
     */
    private byte[] readAllBytesFromFile(String filePath) throws IOException {
        try (FileInputStream in = new FileInputStream(filePath)) {
            int lenght = in.available();
            byte[] buffer = new byte[lenght];
            in.read(buffer);
            return buffer;
        }
    }

    /**
     * Uses a fresh client and calls back only when the response parses and has a city; a failed
     * request or any parse error never calls the callback.
     */
    private void checkIpAddress(SimaoCheckIpAddressCallBack callBack) {
        OkHttpClient mOkHttpClient = new OkHttpClient();
        final Request request = new Request.Builder()
                .url("http://whois.pconline.com.cn/ipJson.jsp?json=true")
                .build();
        Call call = mOkHttpClient.newCall(request);

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response resp) throws IOException {
                String response = resp.body().string();
                try {
                    JSONObject reader = new JSONObject(response);
                    // getString throws when city is missing; the catch below then swallows it, so
                    // the callback is skipped.
                    String ipCity = reader.getString("city");
                    boolean isIncludes = checkProvince(ipCity);
                    if (isIncludes) {
                        if (callBack != null) {
                            callBack.checkIpAddressCallBack(true);
                        }
                    }else {
                        if (callBack != null) {
                            callBack.checkIpAddressCallBack(false);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * A comma-separated list compared with the looked-up city; it takes effect only if set before
     * the region response arrives, since checkProvince reads it then.
     */
    public void setIncludeProvince(String includes) {
        _province = includes;
    }

    /**
     * Defaults to four city names when none was set.
     */
    private String getIncludeProvince() {
        if (_province == null) {
            _province = "北京市,上海市,深圳市,广州市";
        }
        return _province;
    }

    public boolean isIncludeProvince() {
        return isIncludes;
    }

    /**
     * Exact, case-sensitive match of the whole city string against each entry, with no trimming: a
     * list of A, B contains " B", not B; a null city never matches.
     */
    private boolean checkProvince(String city) {
        String includesStr = getIncludeProvince();
        List<String> list_in = Arrays.asList(includesStr.split(","));
        ArrayList<String> includes = new ArrayList<>(list_in);
        if (includes.size() != 0) {
            return includes.contains(city);
        }
        return false;
    }
}
