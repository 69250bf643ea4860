/*
 * Fetches the SDK's server configuration, preferring a network request and falling back to a
 * cached copy in the config directory. readConfigInfo starts a GET and a delayed timeout task, and
 * whichever finishes first sets isReadFromServerFinishOrTimeout so that the later one is ignored.
 * Failures and timeouts fall through to readLocalConfig. A config body is accepted only when
 * setSocketIOUrl parses it with code 200 and at least one tavern server, which publishes it to
 * ConstantConfigure.configBean; valid server bodies are also written to the cache file. The stored
 * callback is cleared after it is notified.
 */
package com.rz.gms.connect.config;

import com.rz.gms.BuildConfig;
import com.rz.gms.ErrorInfo;
import com.rz.gms.GMSSdkContext;
import com.rz.gms.ResultCallback;
import com.rz.gms.invite.timer.Timers;
import com.rz.gms.utils.EmptyUtils;
import com.rz.gms.utils.FileUtil;
import com.rz.gms.utils.JsonUtils;
import com.rz.gms.utils.LogUtils;
import com.rz.gms.utils.OkhttpUtils;

import java.io.File;

/**
 * 读取配置
 */
public class ConfigReader {
    private final GMSSdkContext context;

    private static final int DB_DOMAIN_DEV = 0;//开发环境
    private static final int DB_DOMAIN_NET = 1;//外网

    /**
     * Picks both the base URL and the cache file name, so the dev and production configs are kept
     * in separate cache files.
     */
    private final int usedDBNetDomain =DB_DOMAIN_NET;///如需修改 改成上面的对应值即可

    /**
     * Milliseconds (3000) the server request gets before the cached config is used instead.
     */
    private static final int CONFIGURE_REQUEST_TIMEOUT=3*1000;
    private static final String DevDomainConfigFileName="dev_verconfigfile";
    private static final String NetDomainConfigFileName ="net_verconfigfile";
    private static final String BASE_URL_NET="https://api.example";
    private static final String BASE_URL_DEV="https://api-dev.example";
    private static final boolean SHOW_LOG=BuildConfig.showConfigureLog;
    private static final String TAG= "ConfigReader";

    private final String configUrl;
    private final String appId;
    /**
     * Shared by the timeout task and both HTTP callbacks; the first of them to set it handles the
     * result, and the others return without notifying.
     */
    private boolean isReadFromServerFinishOrTimeout=false;//从服务端读配置的延时调度任务是否执行完成了
    private ResultCallback requestConfigCallback;

    private String apiServer=null;

    public ConfigReader(GMSSdkContext context, String appId,String configUrl) {
        this.context = context;
        this.configUrl = configUrl;
        this.appId=appId;
    }
    /**
     * 读取配置数据
     */
    public void readConfigInfo(ResultCallback callback) {
        // Kept in a field because the result arrives later from the HTTP callback, the timer or
        // readLocalConfig; onReadSuccess and onReadFailed null it after use.
        requestConfigCallback = callback;
        if (context.checkNetWork()) {
            // Reset on each network read so that a previous read's completion does not suppress
            // this one.
            isReadFromServerFinishOrTimeout=false;
            Timers.getInstance().postRunnableDelay(readFromServerTimeoutRunnable,CONFIGURE_REQUEST_TIMEOUT); //配置获取请求，设置延时任务，超时后直接调用获取本地配置
            readFromServer();
        } else {
            // Offline reads go straight to the cache and never schedule the timeout task.
            readLocalConfig();
        }
    }

    private void onReadSuccess() {
        requestConfigCallback.onSuccess(null);
        requestConfigCallback = null;
    }

    private void onReadFailed(ErrorInfo errorInfo) {
        requestConfigCallback.onFailure(errorInfo);
        requestConfigCallback = null;
    }

    /**
     * Runs CONFIGURE_REQUEST_TIMEOUT after the request starts and does nothing if a response was
     * already handled.
     */
    private final Runnable readFromServerTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if(isReadFromServerFinishOrTimeout){
                return;
            }
            isReadFromServerFinishOrTimeout=true;
            log("readFromServer timeout");
            readLocalConfig();//配置获取请求超时，直接获取本地配置
        }
    };

    private void log(String message){
        if(SHOW_LOG){
            if(EmptyUtils.isEmpty(message)){return ;}
            LogUtils.e(TAG,message);
        }
    }

    /**
     * Uses configUrl when it is non-empty, otherwise the domain's base URL, then appends the
     * config path. For example, configUrl X and appId 42 give
     * "X/config/api/v1/gms-server?appId=42".
     */
    public String getServerUrl() {
        StringBuffer sb = new StringBuffer();
        if (!EmptyUtils.isEmpty(configUrl)) {
            sb.append(configUrl);
        } else {
            sb.append(baseServerBaseUrl());
        }
        // apiServer is only assigned here, before the path is added, so getApiServer returns ""
        // until a server URL has been built.
        apiServer=sb.toString();
        sb.append("/config/api/v1/gms-server?appId=").append(appId);

        return sb.toString().trim();
    }

    public String getApiServer(){

        return null==apiServer?"":apiServer;
    }

    /**
     * Both DB_DOMAIN_NET and any unknown value resolve to the production URL.
     */
    private String baseServerBaseUrl() {
        String baseUrl = BASE_URL_NET;
        switch (usedDBNetDomain) {
            case DB_DOMAIN_DEV:
                baseUrl = BASE_URL_DEV;
                break;
            case DB_DOMAIN_NET:
                baseUrl = BASE_URL_NET;
                break;
            default:
                baseUrl = BASE_URL_NET;
                break;
        }
        return baseUrl;
    }

    /**
     * 从配置服务器读取配置，有效时保存到本地，无效或失败时读取本地配置
     */
    private void readFromServer() {
        final String url = getServerUrl();
        log("readFromServer：url:"+url);
        OkhttpUtils.getInstance().get(url, new OkhttpUtils.ResultCallback() {
            @Override
            public void onSuccess(Object body) {
                String configContent = body.toString();
                boolean validConfig=setSocketIOUrl(configContent) ;
                if(validConfig){
                    // The cache is written before the timeout check, so a valid response that
                    // arrives late still refreshes the cache for the next offline read.
                    FileUtil.writeFile(context.getConfigDir(), getConfigFileName(), configContent);
                }
                if(!isReadFromServerFinishOrTimeout){//读取超时了，不处理了
                    isReadFromServerFinishOrTimeout=true;
                    if(validConfig){
                        onReadSuccess();
                    }else{
                        log("readFromServer invalid body: "+configContent);
                        // An invalid body is treated like a failed request and falls back to the
                        // cached file.
                        readLocalConfig();
                    }
                }

            }

            @Override
            public void onFail(Exception e) {
                if(!isReadFromServerFinishOrTimeout){//读取超时了，不处理了
                    isReadFromServerFinishOrTimeout=true;
                    log("readFromServer onFail:"+e.getMessage());
                    readLocalConfig();
                }
            }
        });
    }

    private void readLocalConfig() {

        // If there is no cache file, for example on a first run while offline, the read fails with
        // code -1.
        File file = new File(context.getConfigDir(), getConfigFileName());
        if (!file.exists()) {
            log( "readLocalConfig file not exists");
            onReadFailed(new ErrorInfo(-1, "readConfig fail"));
            return;
        }
        String localConfigContent = FileUtil.readFile(context.getConfigDir(), getConfigFileName());
        log("readLocalConfig: "+localConfigContent);
        // Cached content passes the same validation as a server body, so a corrupt cache file also
        // fails with code -1.
        if(setSocketIOUrl(localConfigContent)){
            onReadSuccess();
        }else{
            onReadFailed(new ErrorInfo(-1, "set socket io url fail"));
        }
    }

    /**
     * Uses the same domain mapping as baseServerBaseUrl, with unknown values falling back to the
     * production file.
     */
    private String getConfigFileName() {
        String file = null;
        switch (usedDBNetDomain) {
            case DB_DOMAIN_DEV:
                file = DevDomainConfigFileName;
                break;
            case DB_DOMAIN_NET:
                file = NetDomainConfigFileName;
                break;
            default:
                file = NetDomainConfigFileName;
        }
        return file;
    }

    private String getLocalConfigPath() {
        return context.getConfigDir() + getConfigFileName();
    }

    /**
     * Returns false for empty, unparsable, non-200 or server-less content and leaves
     * ConstantConfigure.configBean unchanged in that case.
     */
    private boolean setSocketIOUrl(String configContent) {
        if(EmptyUtils.isEmpty(configContent)){return false;}
        ConfigBean bean = JsonUtils.GsonToBean(configContent, ConfigBean.class);
        if(null==bean){return false;}
        if (bean.code == 200&&bean.data!=null&& bean.data.tavernServers !=null&& bean.data.tavernServers.size() >0) {//获取TAVERN_SERVER地址
            ConstantConfigure.configBean=bean;
            log("setSocketIOUrl success, configContent:"+configContent);
            return true;
        } else {
            return false;
        }
    }

}
