/*
 * Collects statistics log records into a local text file through native buffer calls inherited
 * from FileLog, and periodically uploads snapshots of that file. Writes and uploads are queued as
 * actions on one InvokingPipeline. init(Context, config) must run first: it fills in a default
 * path and file name, creates the pipeline, opens the native buffer and starts an upload loop that
 * reschedules itself every config.uploadInterval. Each upload flushes the buffer, copies the log
 * to a numbered ".copy" file, sends the copy files in the directory, then empties the source file.
 * release queues a final upload and then quits the pipeline.
 */
package com.rz.gms.logan;

import android.content.Context;

import com.rz.gms.logan.sdk.DBLogConfig;
import com.rz.gms.logan.sdk.FileLog;
import com.rz.gms.logan.sdk.InvokingPipeline;
import com.rz.gms.logan.sdk.UploadLog;
import com.rz.gms.utils.AndroidUniqueIdUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class LoganUtil extends FileLog {

    /**
     * Appended to the buffer directory name, the log file name and the names of copy files.
     */
    private static final String FileSuffix="_GMSStatisticsLog";

    private LoganUtil() {

    }

    /**
     * Holder idiom: JVM class initialization creates INSTANCE on the first getInstance call, and
     * it happens only once.
     */
    private static class SingleStatisticsLogHolder {
        private static LoganUtil INSTANCE = new LoganUtil();
    }

    public static LoganUtil getInstance() {
        return SingleStatisticsLogHolder.INSTANCE;
    }

    /**
     * Setting context enables writeLog, which returns immediately while context is null.
     */
    public void init(Context context, DBLogConfig config) {
        this.context = context;
        deviceId = AndroidUniqueIdUtils.getUniqueId(context);
        this.config = config;
        // The passed config object itself is modified to hold the defaults.
        if (this.config.filePath == null || "".equals(this.config.filePath)) {
            this.config.filePath = getLogDir();
        }
        if (config.fileName == null || "".equals(config.fileName)) {
            // The default name is the yyyy_MM_dd date of the init call, so each day of
            // initialization gets its own log file.
            config.fileName = new SimpleDateFormat("yyyy_MM_dd", Locale.getDefault()).format(new Date());
        }
        // The pipeline must exist before init(config), because autoCollect queues on it.
        writeSendLogPipeline = new InvokingPipeline("statisticsLog");
        init(config);
    }

    /**
     * 调用了init后，使用完最后一定要调用，上传剩余日志并释放资源
     */
    public void release() {
        // The final upload, reset and quit run as one pipeline action, so quit happens only after
        // that last upload.
        writeSendLogPipeline.queueEvent(new InvokingPipeline.Action() {
            @Override
            public void run() {
                uploadFile();
                ptr = 0;
                writeSendLogPipeline.quit();
                index = 0;
                // With context cleared, later writeLog calls are dropped until init runs again.
                context = null;
            }
        });
    }

    /**
     * Queues an upload 500 ms from now, in addition to the periodic schedule.
     */
    public void updateLogNow(){
        sendCollect(500);
    }

    /**
     * Numbers the copy files so that each upload writes a new name; release resets it to 0.
     */
    private int index;

    private String log_path;
    private DBLogConfig config;

    void init(DBLogConfig config) {
        if (config == null) {
            throw new NullPointerException("config can not be null");
        }
        File logDir = new File(config.filePath);
        if (!logDir.exists()) {
            logDir.mkdir();
        }
        // The buffer lives in a sibling directory, e.g. filePath "/a/logan" gives
        // "/a/logan_GMSStatisticsLog/.logCache".
        String buffer_path = config.filePath + FileSuffix+File.separator + ".logCache";
        log_path = config.filePath + File.separator + config.fileName+FileSuffix + ".txt";
        nativeInit(buffer_path, config.bufferSize, log_path, false);
        autoCollect(config.uploadInterval);
    }

    private InvokingPipeline writeSendLogPipeline;
    private JSONObject mObject = new JSONObject();
    private String deviceId;
    private Context context;

    public String getLogDir() {
        // Prefers the app's external "logan" directory and falls back to internal storage when
        // external storage returns null.
        File log = context.getExternalFilesDir("logan");
        if (log == null) {
            log = new File(context.getFilesDir(), "logan");
        }
        if (!log.exists()) {
            log.mkdir();
        }
        return log.getAbsolutePath();
    }

    /**
     * @param content write data to file
     */
    public void writeLog(final String content) {
        if (context == null) {
            return;
        }
        writeSendLogPipeline.queueEvent(new InvokingPipeline.Action() {
            @Override
            public void run() {
                try {
                    if (deviceId == null) {
                        deviceId = AndroidUniqueIdUtils.getUniqueId(context);
                    }
                    // Each record is one JSON object followed by a newline, so the uploaded file
                    // holds one record per line.
                    mObject = new JSONObject();
                    mObject.put("logType", 1);
                    mObject.put("deviceId", deviceId);
                    mObject.put("timestamp", System.currentTimeMillis());
                    mObject.put("os", "android");
                    mObject.put("encrypt", false);
                    mObject.put("content", content);
                    printFile(mObject.toString() + "\n");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * @param delay Set the timing time to upload files
     */
    public void sendCollect(int delay) {
        writeSendLogPipeline.queueEvent(new InvokingPipeline.Action() {
            @Override
            public void run() {
                uploadFile();
            }
        }, delay);
    }


    /**
     * @param interval 首次上传的延时
     * @apiNote 定时上传，之后按 config.uploadInterval 重复
     */
    public void autoCollect(final int interval) {
        writeSendLogPipeline.queueEvent(collectAction, interval);
    }

    /**
     * Self-rescheduling: each run queues the next upload after config.uploadInterval, while the
     * first delay comes from init.
     */
    InvokingPipeline.Action collectAction = new InvokingPipeline.Action() {
        @Override
        public void run() {
            uploadFile();
            autoCollect(config.uploadInterval);
        }
    };

    public void uploadFile() {
        try {
            // Flushed first, so the file length checked below covers every record written so far.
            flushAsyncNative();
            if (log_path == null) {
                return;
            }
            File sourceFile = new File(log_path);
            // A missing or empty log means there is nothing to upload, and index is not advanced.
            if (sourceFile.length() <= 0) {
                return;
            }
            // For example, log_path ".../d.txt" with index 0 gives
            // ".../d.txt0_GMSStatisticsLog.copy".
            String copyLogPath = log_path+ index+FileSuffix+ ".copy";
            index++;
            //复制文件准备上传
            File copyFile = new File(copyLogPath);
            if(!copyFile.exists()){
                copyFile.createNewFile();
            }
            copyFileByChannel(sourceFile,copyFile);
            File parent = sourceFile.getParentFile();
            if(parent.isDirectory()){
                File[] files = parent.listFiles();
                // Any non-empty file whose name contains ".copy" in the log directory is sent, not
                // only the copy just made.
                for (File f:files) {
                    if(f.getName().contains(".copy")&&f.length()>0){
                        UploadLog.updateLocalLogFile(config.logServerUrl + "/gms/v1/collect-logan", f);
                    }
                }

            }
            // The source is emptied after copying so that the next upload holds only new records.
            clearInfoForFile(sourceFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * transferTo may move fewer bytes than requested, so the loop advances the position by the
     * amount transferred and repeats until count reaches 0.
     */
    static void copyFileByChannel(File source, File dest) throws IOException {
        try (FileChannel sourceChannel = new FileInputStream(source).getChannel();
             FileChannel targetChannel = new FileOutputStream(dest).getChannel()) {
            for (long count = sourceChannel.size(); count > 0; ) {
                long transferred = sourceChannel.transferTo(sourceChannel.position(), count, targetChannel);
                sourceChannel.position(sourceChannel.position() + transferred);
                count -= transferred;
            }
        }
    }

    /**
     * Truncates the file to zero length by opening a non-appending FileWriter and writing nothing;
     * a missing file is created empty.
     */
    static void clearInfoForFile(File file){
        try {
            if(!file.exists()) {
                file.createNewFile();
            }
            FileWriter fileWriter=new FileWriter(file);
            fileWriter.write("");
            fileWriter.flush();
            fileWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
