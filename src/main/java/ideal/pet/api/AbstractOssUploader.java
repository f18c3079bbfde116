/*
 * Uploads images, video and avatar files and wraps simple HTTP requests, reporting each outcome to
 * the registered ResultCallback listeners as an int type plus a TaskHolder. The OSS path
 * (uploadImages, uploadVideo) configures the service from OSSServiceProvider and queues background
 * uploads to the pethouse bucket, whose callback objects call back into this class when the
 * uploads end. The direct path (putImageToServer, uploadImageList, uploadAvatar) makes blocking
 * HttpURLConnection requests on the caller's thread and notifies as each one ends. The static
 * accessKeyId and accessKeySecret feed all three token generators and the hand-built signature in
 * putImageToServer.
 */
package ideal.pet.api;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.alibaba.sdk.android.oss.OSSService;
import com.alibaba.sdk.android.oss.OSSServiceProvider;
import com.alibaba.sdk.android.oss.model.AccessControlList;
import com.alibaba.sdk.android.oss.model.AuthenticationType;
import com.alibaba.sdk.android.oss.model.ClientConfiguration;
import com.alibaba.sdk.android.oss.storage.OSSData;
import com.alibaba.sdk.android.oss.storage.OSSFile;
import com.welvaNex.parser.ApiSigner;

import ideal.oss.BitmapUtil;
import ideal.oss.HttpHelper;
import ideal.pet.net.HttpUtils;
import ideal.pet.net.NameValuePair;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public abstract class AbstractOssUploader {
    public static PetInfoStore ossClient = null;
    /**
     * Read at signing time by every token generator and by putImageToServer, so changing these
     * statics affects all instances and every later request.
     */
    public static String accessKeyId = "YOUR_ACCESS_KEY_ID";
    public static String accessKeySecret = "YOUR_ACCESS_KEY_SECRET";
    static String logTag = "OSSUploadFile";
    /**
     * Listeners are notified in registration order; copy-on-write means the notify loop walks a
     * snapshot, so a listener that adds or removes listeners during a callback does not break the
     * iteration.
     */
    protected CopyOnWriteArrayList<ResultCallback> listeners = new CopyOnWriteArrayList();

    /**
     * Same settings as uploadVideo and uploadImages (private ACL, AK/SK signing, 30 s timeouts, up
     * to 5 concurrent tasks) but signed through OssTokenGenerator; the standard time is the device
     * clock in whole epoch seconds, e.g. 12345678 ms becomes 12345.
     */
    private OSSService createOssService(Context appContext) {
        OSSService service = OSSServiceProvider.getService();
        service.setApplicationContext(appContext);
        service.setGlobalDefaultHostId("oss-cn-hangzhou.aliyuncs.com");
        service.setGlobalDefaultACL(AccessControlList.PRIVATE);
        service.setAuthenticationType(AuthenticationType.ORIGIN_AKSK);
        service.setGlobalDefaultTokenGenerator(new OssTokenGenerator(this));
        service.setCustomStandardTimeWithEpochSec(System.currentTimeMillis() / 1000);
        ClientConfiguration cfg = new ClientConfiguration();
        cfg.setConnectTimeout(30000);
        cfg.setSocketTimeout(30000);
        cfg.setMaxConcurrentTaskNum(5);
        cfg.setIsSecurityTunnelRequired(false);
        service.setClientConfiguration(cfg);
        return service;
    }

    /**
     * Blocking POST through HttpUtils.post; the body lands in holder.name, a null body leaves name
     * unset, and IOException propagates, so callers get either a holder or an exception, never
     * null.
     */
    public TaskHolder postForResult(String strUrlPath, String parma) throws IOException {
        TaskHolder holder = new TaskHolder();
        String res = HttpUtils.post(strUrlPath, parma);
        if (res != null) {
            holder.name = res;
        }
        return holder;
    }

    /**
     * Same contract as postForResult, but params are sent as name-value pairs through
     * HttpUtils.postList.
     */
    public TaskHolder postListForResult(String strUrlPath, List<NameValuePair> params) throws IOException {
        TaskHolder holder = new TaskHolder();
        String res = HttpUtils.postList(strUrlPath, params);
        if (res != null) {
            holder.name = res;
        }
        return holder;
    }

    public String buildSign(JSONObject header, JSONObject body) {
        return ApiSigner.signParams(header, body);
    }

    /**
     * Runs each listener's onResult on the calling thread while holding the list's lock, so
     * addListener and removeListener on another thread wait until all listeners return; a listener
     * that throws stops the ones after it.
     */
    public void notifyListeners(int type, TaskHolder task) {
        synchronized (this.listeners) {
            Iterator it = this.listeners.iterator();
            while (it.hasNext()) {
                ((ResultCallback) it.next()).onResult(type, task);
            }
        }
    }

    /**
     * Configures OSS with OssTokenGeneratorThird, then hands off. Argument roles: targetPrefix is
     * the local video file uploaded, bucketName becomes the object name (bucketName + ".mp4"), and
     * srcImagePath is the image uploaded as two JPEGs only after the video succeeds.
     */
    public void uploadVideo(Context context, String targetPrefix, String srcImagePath, String bucketName, int width, int height, int width2, int height2) {
        OSSService ossService = OSSServiceProvider.getService();
        ossService.setApplicationContext(context);
        ossService.setGlobalDefaultHostId("oss-cn-hangzhou.aliyuncs.com");
        ossService.setGlobalDefaultACL(AccessControlList.PRIVATE);
        ossService.setAuthenticationType(AuthenticationType.ORIGIN_AKSK);
        ossService.setGlobalDefaultTokenGenerator(new OssTokenGeneratorThird(this));
        ossService.setCustomStandardTimeWithEpochSec(System.currentTimeMillis() / 1000);
        ClientConfiguration cfg = new ClientConfiguration();
        cfg.setConnectTimeout(30000);
        cfg.setSocketTimeout(30000);
        cfg.setMaxConcurrentTaskNum(5);
        cfg.setIsSecurityTunnelRequired(false);
        ossService.setClientConfiguration(cfg);
        uploadVideoToOss(ossService, targetPrefix, srcImagePath, bucketName, width, height, width2, height2);
    }

    /**
     * Each of the first count paths is uploaded twice, prefix_i.jpg at width×height and
     * prefix_is.jpg at width2×height2; e.g. prefix p with count 2 gives p_0.jpg, p_0s.jpg,
     * p_1.jpg, p_1s.jpg, hence 2×count type-12 results. A count above imagePaths.size() throws
     * IndexOutOfBoundsException.
     */
    public void uploadImages(Context context, ArrayList<String> imagePaths, String objectNamePrefix, int count, int width, int height, int width2, int height2) {
        OSSService ossService = OSSServiceProvider.getService();
        ossService.setApplicationContext(context);
        ossService.setGlobalDefaultHostId("oss-cn-hangzhou.aliyuncs.com");
        ossService.setGlobalDefaultACL(AccessControlList.PRIVATE);
        ossService.setAuthenticationType(AuthenticationType.ORIGIN_AKSK);
        ossService.setGlobalDefaultTokenGenerator(new OssTokenGeneratorSecondary(this));
        ossService.setCustomStandardTimeWithEpochSec(System.currentTimeMillis() / 1000);
        ClientConfiguration cfg = new ClientConfiguration();
        cfg.setConnectTimeout(30000);
        cfg.setSocketTimeout(30000);
        cfg.setMaxConcurrentTaskNum(5);
        cfg.setIsSecurityTunnelRequired(false);
        ossService.setClientConfiguration(cfg);
        for (int i = 0; i < count; i++) {
            String srcImagePath = (String) imagePaths.get(i);
            String targetImagePath = objectNamePrefix + "_" + i + ".jpg";
            uploadImageToOss(ossService, srcImagePath, targetImagePath, width, height);
            String objectName = objectNamePrefix + "_" + i + "s.jpg";
            uploadImageToOss(ossService, srcImagePath, objectName, width2, height2);
        }
    }

    /**
     * Scales the file to JPEG bytes via BitmapUtil before queuing, then returns at once; the
     * result comes later through ImageUploadCallback as type 12.
     */
    public void uploadImageToOss(OSSService ossService, String srcImagePath, String objectName, int width, int height) {
        byte[] data = BitmapUtil.loadJpegBytes(srcImagePath, width, height);
        OSSData ossData = ossService.getOssData(ossService.getOssBucket("pethouse"), objectName);
        ossData.setData(data, "image/jpg");
        ossData.uploadInBackground(new ImageUploadCallback(this));
    }

    /**
     * A FileNotFoundException from setUploadFilePath is only printed: no upload starts and no
     * listener is notified.
     */
    public void uploadVideoToOss(OSSService ossService, String targetPrefix, String srcImagePath, String objectName, int width, int height, int width2, int height2) {
        OSSFile ossFile = ossService.getOssFile(ossService.getOssBucket("pethouse"), objectName + ".mp4");
        try {
            ossFile.setUploadFilePath(targetPrefix, "application/octet-stream");
            ossFile.ResumableUploadInBackground(new VideoUploadCallback(this, ossService, srcImagePath, objectName, width, height, width2, height2));
        } catch (FileNotFoundException exx) {
            exx.printStackTrace();
        }
    }

    /**
     * Ignores a callback already present, so each listener hears each event once.
     */
    public void addListener(ResultCallback callback) {
        synchronized (this.listeners) {
            if (!this.listeners.contains(callback)) {
                this.listeners.add(callback);
            }
        }
    }

    /**
     * Blocking HTTP PUT of one scaled JPEG to the full URL targetImagePath, signed by hand rather
     * than through the SDK. Reports type 12: a null task on success, an empty TaskHolder on any
     * other status or on IOException; type is only logged.
     */
    public void putImageToServer(String srcImagePath, String targetImagePath, int width, int height, boolean type) {
        try {
            byte[] sendBuf = BitmapUtil.loadJpegBytes(srcImagePath, width, height);
            int totalSize = sendBuf.length;
            URL url = new URL(targetImagePath);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setDoOutput(true);
            con.setDoInput(true);
            con.setRequestMethod("PUT");
            con.setUseCaches(false);
            con.setRequestProperty("Content-Encoding", "utf-8");
            con.setRequestProperty("Content-Type", "image/jpg");
            con.setRequestProperty("Content-Length", "" + totalSize);
            // The same date string goes into both the signed text and the Date header, and the
            // signed content type must equal the Content-Type header set above, because the
            // signature is computed over those values.
            String date = HttpHelper.currentGmtDate();
            // The signed resource is /pethouse/ plus the URL's last path segment, so
            // targetImagePath must end with the object name: a URL ending in /dir/a_0.jpg signs
            // /pethouse/a_0.jpg.
            String[] params = targetImagePath.split("/");
            String canonicalizedResource = "/pethouse/" + params[params.length - 1];
            // Uri.encode percent-encodes every character except those listed in
            // BitmapUtil.SPECIAL_CHARS.
            String canonicalizedResource2 = Uri.encode(canonicalizedResource, BitmapUtil.SPECIAL_CHARS);
            // OSS signature over verb, content type, date and resource
            String stringToSign = "PUT\n\nimage/jpg\n" + date + "\n" + canonicalizedResource2;
            String h = null;
            try {
                h = HttpHelper.hmacSha1(stringToSign, accessKeySecret);
            } catch (InvalidKeyException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e2) {
                e2.printStackTrace();
            }
            String OSSAuthorization = "OSS " + accessKeyId + ":" + h;
            con.setRequestProperty("Authorization", OSSAuthorization);
            con.setRequestProperty("Date", date);
            DataOutputStream dos = new DataOutputStream(con.getOutputStream());
            int restLength = totalSize;
            // A zero-length image makes tmpSize 0, so the loop is skipped and an empty body is
            // sent.
            byte[] tmpBuf = new byte[Math.min(restLength, BitmapUtil.MAX_PIXELS)];
            int tmpSize = Math.min(restLength, BitmapUtil.MAX_PIXELS);
            int offset = 0;
            // write the image in chunks of at most MAX_PIXELS bytes
            while (tmpSize > 0) {
                System.arraycopy(sendBuf, offset, tmpBuf, 0, tmpSize);
                dos.write(tmpBuf, 0, tmpSize);
                offset += tmpSize;
                // On the last pass tmpSize becomes the remainder: with 10 bytes and a limit of 4
                // the writes are 4, 4, 2, then 0 ends the loop.
                tmpSize = Math.min(sendBuf.length - offset, BitmapUtil.MAX_PIXELS);
            }
            dos.flush();
            dos.close();
            int code = con.getResponseCode();
            String msg = con.getResponseMessage();
            // Both must hold: a 200 whose reason phrase is not exactly "OK" is reported as a
            // failure.
            if (code == 200 && msg.equals("OK")) {
                Log.e("pet", "success--type==" + type);
                notifyListeners(12, null);
            } else {
                notifyListeners(12, new TaskHolder());
            }
            con.disconnect();
        } catch (IOException exx) {
            exx.printStackTrace();
            notifyListeners(12, new TaskHolder());
        }
    }

    /**
     * Uploads one after another on the caller's thread, since each PUT blocks, and
     * objectNamePrefix must be a full URL prefix. With type true it writes prefix_i.jpg and sends
     * one type-13 event after all the type-12 results; with false it writes prefix_is.jpg and
     * sends no closing event.
     */
    public void uploadImageList(ArrayList<String> imagePaths, String objectNamePrefix, int count, int width, int height, boolean type) {
        if (type) {
            for (int i = 0; i < count; i++) {
                Log.i("PetUploader", "srcpath:" + ((String) imagePaths.get(i)));
                putImageToServer(imagePaths.get(i), objectNamePrefix + "_" + i + ".jpg", width, height, type);
            }
            notifyListeners(13, null);
            return;
        }
        for (int i = 0; i < count; i++) {
            putImageToServer(imagePaths.get(i), objectNamePrefix + "_" + i + "s.jpg", width, height, type);
        }
    }

    public void removeListener(ResultCallback callback) {
        synchronized (this.listeners) {
            if (this.listeners.contains(callback)) {
                this.listeners.remove(callback);
            }
        }
    }

    /**
     * Blocking multipart POST of uid and the file at srcImagePath, with 5 s connect and read
     * timeouts, reported as type 38. Unlike type 12, null means failure here: on IOException the
     * task is null, and on success its name holds the response body.
     */
    public void uploadAvatar(String srcImagePath, String uid) {
        String upLoadUrl = "http://api.petapp.example/pethouse/upload_avatar.php?action=newversion";
        File file = new File(srcImagePath);
        try {
            URL url = new URL(upLoadUrl);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setConnectTimeout(5000);
            con.setReadTimeout(5000);
            con.setRequestProperty("Charsert", "utf-8");
            con.setRequestMethod("POST");
            con.setRequestProperty("Connection", "Keep-Alive");
            con.setDoOutput(true);
            con.setUseCaches(false);
            String boundary = "*****";
            con.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
            DataOutputStream ds = new DataOutputStream(con.getOutputStream());
            ds.writeBytes("--" + boundary + "\r\n");
            ds.writeBytes("Content-Disposition: form-data; name=\"userid\"" + "\r\n");
            ds.writeBytes("\r\n");
            ds.writeBytes(uid + "\r\n");
            ds.writeBytes("--" + boundary + "\r\n");
            ds.writeBytes("Content-Disposition: form-data; name=\"file\";filename=\"" + file.getName() + "\"\r\n");
            ds.writeBytes("Content-Type: image/jpeg" + "\r\n");
            ds.writeBytes("\r\n");
            FileInputStream fStream = new FileInputStream(file);
            byte[] buffer = new byte[1024];
            while (true) {
                int length = fStream.read(buffer);
                if (length != -1) {
                    ds.write(buffer, 0, length);
                } else {
                    // The closing CRLF and the final --boundary-- end the body; only then is the
                    // response read, because getInputStream sends the request and waits for the
                    // reply.
                    ds.writeBytes("\r\n");
                    ds.writeBytes("--" + boundary + "--" + "\r\n");
                    fStream.close();
                    ds.flush();
                    InputStream is = con.getInputStream();
                    BufferedReader br = new BufferedReader(new InputStreamReader(is));
                    StringBuffer sbf = new StringBuffer();
                    while (true) {
                        // readLine drops line breaks, so a multi-line reply reaches listeners as
                        // one joined string.
                        String line = br.readLine();
                        if (line == null) {
                            TaskHolder holder = new TaskHolder();
                            holder.name = sbf.toString();
                            notifyListeners(38, holder);
                            return;
                        }
                        sbf.append(line);
                    }
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            notifyListeners(38, null);
        }
    }

    /**
     * Blocking GET via HttpUtils.get, with the same holder contract as postForResult.
     */
    public TaskHolder getForResult(String strUrlPath) throws IOException {
        TaskHolder holder = new TaskHolder();
        String res = HttpUtils.get(strUrlPath);
        if (res != null) {
            holder.name = res;
        }
        return holder;
    }
}
