/*
 * Wraps the pet-house server calls. Most methods build a JSON envelope with appid, a data object
 * naming model and action, and a sign from buildSign, then POST it to one api.php endpoint and try
 * once more on any exception. They then hand the TaskHolder, or null after two failures, to
 * listeners through notifyListeners with a fixed action code. A few methods use GET or form posts
 * through getForResult and postListForResult instead. Images go up separately: putImageToServer
 * sends an HMAC-SHA1 signed PUT, and uploadAvatar sends a hand-built multipart POST.
 */
package ideal.pet.api;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import ideal.oss.BitmapUtil;
import ideal.oss.HttpHelper;
import ideal.pet.net.NameValuePair;
import ideal.util.Logger;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 宠物家园的接口
 */
public class PetHouseApi extends AbstractOssUploader {

    /**
     * Lazily created shared instance; createOssService is the only code shown that assigns it.
     */
    private static PetHouseApi instance;

    /**
     * Protected so callers go through createOssService; the context argument is not kept.
     */
    protected PetHouseApi(Context context) {

    }

    /**
     * Returns the one PetHouseApi, creating it on first call, and fills the static ossClient from
     * PetInfoStore if no earlier call did. Both use the application context, so no Activity passed
     * in is held beyond the call.
     */
    public static PetHouseApi createOssService(Context context) {
        // 获取存储实例,创建一个PetHouseApi和PetInfoStore的实例，内部都为单例
        if (instance == null) {
            instance = new PetHouseApi(context.getApplicationContext());
        }
        if (ossClient == null) {
            ossClient = PetInfoStore.getInstance(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Fetches the user's footprint by GET with userid appended to the query string. An IOException
     * triggers one retry. If that also fails, listeners get code 1774 with null and the method
     * returns, so code 1774 is sent exactly once either way.
     */
    public void getFootprint(String userid){
        TaskHolder holder=null;
        String url = "http://api.service.example/pethouse/20160226_v3/fetch_user_footprint.php?userid="+userid;
        try{
            holder=getForResult(url);
        }catch(IOException ioe){
            ioe.printStackTrace();
            try{
                holder=getForResult(url);
            }catch(IOException ioe2){
                ioe2.printStackTrace();
                notifyListeners(1774,null);
                return;
            }
        }
        notifyListeners(1774,holder);
    }


    /**
     * Requests one page of comments for blogid; the result or null goes to listeners under code
     * 1757.
     */
    public void fetchComments(String blogid,int page,int pagesize){
        TaskHolder holder=null;

        JSONObject data=null;
        JSONObject base=new JSONObject();
        try{
            // appid sits at the top level beside data and sign, not inside data.
            base.put("appid","YOUR_APP_ID");
            data=new JSONObject();
            data.put("model","blog");
            data.put("action","fetch_comment");
            data.put("blogid",blogid);
            data.put("page",page);
            data.put("pagesize", pagesize);

            // buildSign gets base while it holds only appid, before data and sign are added, so
            // moving these puts above it changes what buildSign sees.
            String sign= buildSign(base,data);
            base.put("data",data);
            base.put("sign",sign);
        }catch(JSONException jsone){
            jsone.printStackTrace();
        }
        Logger.debug("fetch_comment_json="+base.toString());
        try{
            //http post
            holder=postForResult("http://api.service.example/pethouse/app/api.php",base.toString());
        }catch(Exception e){
            e.printStackTrace();
            try{
                holder=postForResult("http://api.service.example/pethouse/app/api.php",base.toString());
            }catch(Exception e2){
                e2.printStackTrace();
                // After two failures holder is null and listeners are still called, so a null
                // holder is how they see the failure.
                holder=null;
            }
        }
        notifyListeners(1757,holder);
    }

    /**
     * 拉取活动信息
     */
    public void fetchActivities(String userid,int page,int pagesize,String activity_type){
        // Same envelope with model activity; activity_type is sent verbatim and the result goes
        // out under code 1864.
        TaskHolder holder=null;

        JSONObject data=null;
        JSONObject base=new JSONObject();
        try{
            base.put("appid","YOUR_APP_ID");
            data=new JSONObject();
            data.put("model","activity");
            data.put("action","fetch_activitys");
            data.put("userid",userid);
            data.put("page",page);
            data.put("pagesize", pagesize);
            data.put("activity_type",activity_type);
            String sign= buildSign(base,data);
            base.put("data",data);
            base.put("sign",sign);
        }catch(JSONException jsone){
            jsone.printStackTrace();
        }
        try{
            //http post
            holder=postForResult("http://api.service.example/pethouse/app/api.php",base.toString());
        }catch(Exception e){
            e.printStackTrace();
            try{
                holder=postForResult("http://api.service.example/pethouse/app/api.php",base.toString());
            }catch(Exception e2){
                e2.printStackTrace();
                holder=null;
            }
        }
        notifyListeners(1864,holder);
    }

    /**
     * Fetches a page of blogs filtered by location and target user; type both goes into the
     * request and picks the listener code below.
     */
    public void fetchBlogs(String userid,int page,int pagesize,String type,String longitude,String latitude,String province,String city,String district,String toId){
        JSONObject data=null;
        JSONObject base=new JSONObject();
        try{
            base.put("appid","YOUR_APP_ID");
            data=new JSONObject();
            data.put("model","blog");
            data.put("action","fetch_blog");
            data.put("userid",userid);
            data.put("page",page);
            data.put("pagesize", pagesize);
            data.put("type",type);
            data.put("longitude",longitude);
            data.put("latitude",latitude);
            data.put("province",province);
            data.put("city", city);
            data.put("district", district);
            data.put("toid",toId);
            String sign= buildSign(base,data);
            base.put("data",data);
            base.put("sign",sign);
        }catch(JSONException e){
            e.printStackTrace();
        }
        TaskHolder holder=null;
        // type must be non-null. It is matched case-insensitively against digit strings: "3" gives
        // 1754, "0" gives 1770, "2" gives 1771, and anything else, for example "1", gives 1772.
        int action=0;
        if(type.equalsIgnoreCase(String.valueOf(3))){
            action=1754;
        }else if(type.equalsIgnoreCase(String.valueOf(0))){
            action=1770;
        }else if(type.equalsIgnoreCase(String.valueOf(2))){
            action=1771;
        }else{
            action=1772;
        }
        Logger.debug("get_blog_json="+base.toString());
        try{
            // Both attempts post the same body, so the retry reuses the original sign.
            holder=postForResult("http://api.service.example/pethouse/app/api.php",base.toString());
        }catch(Exception e){
            e.printStackTrace();
            try{
                holder=postForResult("http://api.service.example/pethouse/app/api.php",base.toString());
            }catch(Exception e2){
                e2.printStackTrace();
                holder=null;
            }
        }
        notifyListeners(action,holder);
    }

    public void fetchPraises(String userid,String blogid,int page,int pagesize){
        // Fetches a page of praises on blogid, sent under code 1760.
        TaskHolder holder=null;

        JSONObject data=null;
        JSONObject base=new JSONObject();
        try{
            base.put("appid","YOUR_APP_ID");
            data=new JSONObject();
            data.put("model","blog");
            data.put("action","fetch_praise");
            data.put("blogid",blogid);
            data.put("userid",userid);
            data.put("page",page);
            data.put("pagesize", pagesize);

            String sign= buildSign(base,data);
            base.put("data",data);
            base.put("sign",sign);
        }catch(JSONException jsone){
            jsone.printStackTrace();
        }
        Logger.debug("fetch_praise_json="+base.toString());
        try{
            //http post
            holder=postForResult("http://api.service.example/pethouse/app/api.php",base.toString());
        }catch(Exception e){
            e.printStackTrace();
            try{
                //重试
                holder=postForResult("http://api.service.example/pethouse/app/api.php",base.toString());
            }catch(Exception e2){
                e2.printStackTrace();
                holder=null;
            }
        }
        notifyListeners(1760,holder);
    }

    /**
     * Scales the image at path through BitmapUtil.loadJpegBytes and PUTs the bytes to filename,
     * which must be a full URL. Unlike the JSON calls there is no retry. Listeners get code 12
     * with null on success and with an empty TaskHolder on any failure, the reverse of the
     * null-means-failure rule used elsewhere in this class.
     */
    @Override
    public void putImageToServer(String path, String filename,int width, int height,boolean isAvatar) {
        try{
            byte[] bytes_list = BitmapUtil.loadJpegBytes((path), width,height);//图像被处理过了
            int size = bytes_list.length;
            URL url = new URL(filename);
            HttpURLConnection conn = (HttpURLConnection)url.openConnection();

            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setRequestMethod("PUT");
            conn.setUseCaches(false);
            conn.setRequestProperty("Content-Encoding", "utf-8");
            conn.setRequestProperty("Content-Type", "image/jpg");//请求消息体类型
            // Content-Length is the processed JPEG size, not the file size on disk.
            conn.setRequestProperty("Content-Length", "" + size);//转换后的字节流的大小
            // date is taken once because the Date header and the signed string must carry the
            // identical value.
            String date=HttpHelper.currentGmtDate();
            // The signed resource is /pethouse/ plus the URL's last segment: for a filename ending
            // in /ab_0.jpg it is /pethouse/ab_0.jpg, encoded by Uri.encode with
            // BitmapUtil.SPECIAL_CHARS left as is. The signed lines are verb, empty MD5, content
            // type, date and resource.
            String url_arr[]=filename.split("/");
            String stringToSign="PUT\n\nimage/jpg\n"+date+"\n"+Uri.encode("/pethouse/"+url_arr[url_arr.length - 1],BitmapUtil.SPECIAL_CHARS);
            String signature;
            // If HMAC-SHA1 cannot be set up the signature stays null and the request is still
            // sent.
            try{
                signature=HttpHelper.hmacSha1(stringToSign,accessKeySecret);
            }catch(InvalidKeyException e){
                e.printStackTrace();
                signature=null;
            }catch(NoSuchAlgorithmException e){
                e.printStackTrace();
                signature=null;
            }
            // The header takes the form OSS accessKeyId:signature, with both key fields inherited
            // rather than declared here.
            conn.setRequestProperty("Authorization", "OSS "+accessKeyId+":"+signature);
            conn.setRequestProperty("Date",date);
            DataOutputStream dos = new DataOutputStream(conn.getOutputStream());

            // Writes the bytes in blocks of at most BitmapUtil.MAX_PIXELS: with 250 bytes and a
            // limit of 100 the passes write 100, 100 and 50, then blocksize becomes 0 and the loop
            // ends. Empty input skips the loop.
            int startPosition = 0;//分批上传
            int blocksize = Math.min(size, BitmapUtil.MAX_PIXELS);
            byte[] block = new byte[blocksize];
            while (blocksize > 0) {
                System.arraycopy(bytes_list, startPosition, block, 0, blocksize);
                dos.write(block, 0, blocksize);
                startPosition += blocksize;
                blocksize = Math.min(bytes_list.length - startPosition, BitmapUtil.MAX_PIXELS);
            }
            dos.flush();
            dos.close();

            int res = conn.getResponseCode();
            String message=conn.getResponseMessage();
            // Success needs both status 200 and the exact reason phrase OK; a 200 with any other
            // message counts as failure.
            if(res==200&&message.equals("OK")){
                notifyListeners(12,null);
            }else{
                notifyListeners(12,new TaskHolder());
            }
            conn.disconnect();

        }
        catch(IOException e){
            // Any I/O error, including a malformed URL, reports failure under code 12.
            e.printStackTrace();
            notifyListeners(12,new TaskHolder());
        }

    }


    /**删除评论*/
    public void deleteComment(String blogid,String id,String userid){
        // Deletes comment id on blogid for userid; result under code 1759.
        TaskHolder holder=null;

        JSONObject data=null;
        JSONObject base=new JSONObject();
        try{
            base.put("appid","YOUR_APP_ID");
            data=new JSONObject();
            data.put("model","blog");
            data.put("action","delete_comment");
            data.put("blogid",blogid);
            data.put("id",id);
            data.put("userid",userid);
            String sign= buildSign(base,data);
            base.put("data",data);
            base.put("sign",sign);
        }catch(JSONException jsone){
            jsone.printStackTrace();
        }
        Logger.debug("delete_comment_json="+base.toString());
        try{
            //http post
            holder=postForResult("http://api.service.example/pethouse/app/api.php",base.toString());
        }catch(Exception e){
            e.printStackTrace();
            try{
                holder=postForResult("http://api.service.example/pethouse/app/api.php",base.toString());
            }catch(Exception e2){
                e2.printStackTrace();
                holder=null;
            }
        }
        notifyListeners(1759,holder);
    }

    /**
     * Same send_praise request as sendPraise, but the listener code is 1861 + blogCount, so
     * blogCount 1 gives 1862 and blogCount 0 gives 1861.
     */
    public void sendPraiseWithCount(String blogid,String fromid,String toid,int position,int blogCount){
        JSONObject data=null;
        JSONObject base=new JSONObject();
        try{
            base.put("appid","YOUR_APP_ID");
            data=new JSONObject();
            data.put("model","blog");
            // The payload matches sendPraise's exactly, so the server receives the same request
            // from both methods.
            data.put("action","send_praise");
            data.put("blogid",blogid);
            data.put("fromid",fromid);
            data.put("toid",toid);
            String sign= buildSign(base,data);
            base.put("data",data);
            base.put("sign",sign);
        }catch(JSONException e){
            e.printStackTrace();
        }
        TaskHolder holder=null;

        Logger.debug("send_praise_json="+base.toString());
        try{
            //http post
            holder=postForResult("http://api.service.example/pethouse/app/api.php",base.toString());
        }catch(Exception e){
            e.printStackTrace();
            try{
                //重试
                holder=postForResult("http://api.service.example/pethouse/app/api.php",base.toString());
            }catch(Exception e2){
                e2.printStackTrace();
                holder=null;
            }
        }
        // position is copied onto a non-null holder's index for the listener; a null holder
        // carries no position.
        if(holder!=null)holder.index=position;
        notifyListeners(blogCount + 1861,holder);
    }

    /**
     * 发布动态
     */
    public void sendBlog(String userid,String petid,String content,int picnum,String picurl,String type){
        // Publishes a blog post; picnum and picurl are sent as given, result under code 1755.
        JSONObject data=null;
        JSONObject base=new JSONObject();
        try{
            base.put("appid","YOUR_APP_ID");
            data=new JSONObject();
            data.put("model","blog");
            data.put("action","send_blog");
            data.put("userid",userid);
            data.put("petid",petid);
            data.put("content",content);
            data.put("picnum",picnum);
            data.put("picurl",picurl);
            data.put("type", type);
            String sign= buildSign(base,data);
            base.put("data",data);
            base.put("sign",sign);
        }catch(JSONException jsone){
            jsone.printStackTrace();
        }
        TaskHolder holder=null;
        Logger.debug("send_blog_json="+base.toString());
        try{
            //http post
            holder=postForResult("http://api.service.example/pethouse/app/api.php",base.toString());
        }catch(Exception e){
            e.printStackTrace();
            try{
                //重试
                holder=postForResult("http://api.service.example/pethouse/app/api.php",base.toString());
            }catch(Exception pe){
                pe.printStackTrace();
                holder=null;
            }
        }
        notifyListeners(1755,holder);
    }

    /**发布评论或者回复 */
    public void sendComment(String blogid,String fromId,String toId,String content,int is_reply){
        // is_reply is sent as an integer flag; result under code 1758.
        JSONObject data=null;
        JSONObject base=new JSONObject();
        try{
            base.put("appid","YOUR_APP_ID");
            data=new JSONObject();
            data.put("model","blog");
            data.put("action","send_comment");
            data.put("blogid",blogid);
            data.put("fromid",fromId);
            data.put("toid",toId);
            data.put("content",content);
            data.put("is_reply",is_reply);
            String sign= buildSign(base,data);
            base.put("data",data);
            base.put("sign",sign);
        }catch(JSONException jsone){
            jsone.printStackTrace();
        }
        TaskHolder holder=null;
        Logger.debug("send_comment_json="+base.toString());
        try{
            //http post
            holder=postForResult("http://api.service.example/pethouse/app/api.php",base.toString());
        }catch(Exception e){
            e.printStackTrace();
            try{
                //重试
                holder=postForResult("http://api.service.example/pethouse/app/api.php",base.toString());
            }catch(Exception pe){
                pe.printStackTrace();
                holder=null;
            }
        }
        notifyListeners(1758,holder);
    }
    /**发布点赞 */
    public void sendPraise(String blogid,String fromId,String toId){
        // Praises blogid with no row position; result under 1862.
        JSONObject data=null;
        JSONObject base=new JSONObject();
        try{
            base.put("appid","YOUR_APP_ID");
            data=new JSONObject();
            data.put("model","blog");
            data.put("action","send_praise");
            data.put("blogid",blogid);
            data.put("fromid",fromId);
            data.put("toid",toId);
            String sign= buildSign(base,data);
            base.put("data",data);
            base.put("sign",sign);
        }catch(JSONException jsone){
            jsone.printStackTrace();
        }
        TaskHolder holder=null;
        Logger.debug("send_praise_json="+base.toString());
        try{
            //http post
            holder=postForResult("http://api.service.example/pethouse/app/api.php",base.toString());
        }catch(Exception e){
            e.printStackTrace();
            try{
                //重试
                holder=postForResult("http://api.service.example/pethouse/app/api.php",base.toString());
            }catch(Exception pe){
                pe.printStackTrace();
                holder=null;
            }
        }
        notifyListeners(1862,holder);
    }

    /**
     * Fetches one activity by GET. Unlike getFootprint, neither exception is logged; a second
     * failure sends 1765 with null and returns.
     */
    public void fetchActivity(String activityId,String userid){
        String url= "http://api.service.example/pethouse/fetchActivityOne.php?activity_id="+activityId+"&userid="+userid;
        TaskHolder holder=null;
        try{
            //使用get方式请求
            holder=getForResult(url);
        }catch(IOException ioe){
            try{
                //使用get方式请求
                holder=getForResult(url);//重试
            }catch(IOException e){
                notifyListeners(1765,null);
                return;
            }
        }
        notifyListeners(1765,holder);
    }


    /**
     * 按标签拉取动态
     */
    public void fetchBlogsByLabel(String label,String start_time,String end_time,String userid,int page,int pagesize,String sort){
        // Fetches blogs carrying label within start_time and end_time in the given sort order;
        // result under code 1769.
        TaskHolder holder=null;

        JSONObject data=null;
        JSONObject base=new JSONObject();
        try{
            base.put("appid","YOUR_APP_ID");
            data=new JSONObject();
            data.put("model","activity");
            // Although it fetches blogs, the request goes to the activity model.
            data.put("action","fetch_blog_by_label");
            data.put("page",page);
            data.put("pagesize", pagesize);
            data.put("label",label);
            data.put("start_time",start_time);
            data.put("end_time",end_time);
            data.put("userid",userid);
            data.put("sort",sort);
            String sign= buildSign(base,data);
            base.put("data",data);
            base.put("sign",sign);
        }catch(JSONException jsone){
            jsone.printStackTrace();
        }
        try{
            //http post
            Logger.debug("getBlog-jsonobject=="+base.toString());
            holder=postForResult("http://api.service.example/pethouse/app/api.php",base.toString());
        }catch(Exception e){
            e.printStackTrace();
            try{
                holder=postForResult("http://api.service.example/pethouse/app/api.php",base.toString());
            }catch(Exception e2){
                e2.printStackTrace();
                holder=null;
            }
        }
        notifyListeners(1769,holder);
    }

    /**宠物浏览活动记录*/
    public void browseActivity(String activity_id,String type,String label,String start_time,String end_time) {
        // Records an activity browse on the server; result under 1768.
        JSONObject data=null;
        JSONObject base=new JSONObject();
        try{
            base.put("appid","YOUR_APP_ID");
            data=new JSONObject();
            data.put("model","activity");
            data.put("action","activity_browse");
            data.put("activity_id",activity_id);
            data.put("type",type);
            data.put("label",label);
            data.put("start_time",start_time);
            data.put("end_time",end_time);
            String sign= buildSign(base,data);
            base.put("data",data);
            base.put("sign",sign);
        }catch(JSONException jsone){
            jsone.printStackTrace();
        }
        TaskHolder holder=null;
        try{
            //http post
            holder=postForResult("http://api.service.example/pethouse/app/api.php",base.toString());
        }catch(Exception e){
            e.printStackTrace();
            try{
                //重试
                holder=postForResult("http://api.service.example/pethouse/app/api.php",base.toString());
            }catch(Exception pe){
                pe.printStackTrace();
                holder=null;
            }
        }
        notifyListeners(1768,holder);
    }

    /**
     * 批量上传
     */
    @Override
    public void uploadImageList(ArrayList<String> image_list,String filename,int count,int width,int height,boolean isAvatar){
        // Uploads the first count paths one by one through putImageToServer, which sends its own
        // code 12 each time. Names are filename_index.jpg for avatars and filename_indexs.jpg
        // otherwise: filename .../u1 with count 2 gives u1_0.jpg and u1_1.jpg, or u1_0s.jpg and
        // u1_1s.jpg. A count above image_list.size() throws IndexOutOfBoundsException.
        if(isAvatar){
            for(int index=0;index<count;index++){
                putImageToServer(image_list.get(index), filename + "_" + index + ".jpg", width,height,isAvatar);
            }
            // Only the avatar branch follows with code 1756 and null, sent straight to each
            // listener after every upload has returned.
            for(ResultCallback rc: listeners) {
                rc.onResult(1756, null);
            }
        }
        else{
            for(int index=0;index<count;index++){
                putImageToServer(image_list.get(index), filename + "_" + index +"s.jpg", width,height,isAvatar);
            }
        }
    }

    /**
     * 删除朋友圈
     * @param blogid
     */
    public void deleteBlog(String blogid){
        // Deletes blogid; result under code 1763.
        JSONObject data=null;
        JSONObject base=new JSONObject();
        try{
            base.put("appid","YOUR_APP_ID");
            data=new JSONObject();
            data.put("model","blog");
            data.put("action","delete_blog");
            data.put("blogid",blogid);
            String sign= buildSign(base,data);
            base.put("data",data);
            base.put("sign",sign);
        }catch(JSONException jsone){
            jsone.printStackTrace();
        }
        Logger.debug("delete_blog_json="+base.toString());
        TaskHolder holder=null;
        try{
            //http post
            holder=postForResult("http://api.service.example/pethouse/app/api.php",base.toString());
        }catch(Exception e){
            e.printStackTrace();
            try{
                //重试
                holder=postForResult("http://api.service.example/pethouse/app/api.php",base.toString());
            }catch(Exception pe){
                pe.printStackTrace();
                holder=null;
            }
        }
        notifyListeners(1763,holder);
    }

    /**
     * 上传头像
     * @param path					:本地图像路径
     * @param userid				:上传用户
     */
    @Override
    public void uploadAvatar(String path , String userid){
        // Posts userid and the file at path as multipart/form-data and returns the server's reply
        // text in holder.name under code 38, or null on I/O failure; there is no retry.
        File file=new File(path);
        // Each part opens with --*****, and the body ends with --*****--, following the
        // multipart/form-data layout.
        String BOUNDARY = "*****";
        String PREFIX = "--";
        String LINEND = "\r\n";
        try {
            URL uri = new URL("http://api.service.example/pethouse/upload_avatar.php");
            HttpURLConnection conn = (HttpURLConnection) uri.openConnection();
            // A SocketTimeoutException from these limits is an IOException and ends in code 38
            // with null.
            conn.setConnectTimeout(5 * 1000);
            conn.setReadTimeout(5 * 1000); 				// 设置从主机读取数据超时（单位：毫秒）
            conn.setRequestProperty("Charsert", "utf-8");
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);

            // writeBytes keeps only the low byte of each char, so userid and the file name go out
            // correctly only when they are ASCII.
            DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
            dos.writeBytes(PREFIX + BOUNDARY + LINEND);
            dos.writeBytes("Content-Disposition: form-data; name=\"userid\"" + LINEND);
            dos.writeBytes(LINEND);
            dos.writeBytes(userid + LINEND);
            dos.writeBytes(PREFIX + BOUNDARY + LINEND);
            dos.writeBytes("Content-Disposition: form-data; name=\"file\";filename=\"" + file.getName() + "\"" + LINEND);
            dos.writeBytes("Content-Type: image/jpeg" + LINEND);
            dos.writeBytes(LINEND);

            FileInputStream fis = new FileInputStream(file); 				// 接上文件
            byte[] buffer = new byte[1024];
            int count = 0;
            // 读取文件
            while ((count = fis.read(buffer)) != -1) {
                dos.write(buffer, 0, count);
            }
            dos.writeBytes(LINEND);
            dos.writeBytes(PREFIX + BOUNDARY + PREFIX + LINEND);
            fis.close();
            dos.flush();
            // Reading the input stream sends the request and waits for the response; lines are
            // joined without separators.
            InputStream is = conn.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            StringBuffer resultStr = new StringBuffer();
            String res = null;
            while ((res = reader.readLine()) != null) {
                resultStr.append(res);
            }
            Log.e("driverhouse", "resultStr.toString()=="
                    + resultStr.toString());
            TaskHolder holder=new TaskHolder();
            // holder.name carries the raw reply text; it is not parsed here.
            holder.name=resultStr.toString();
            notifyListeners(38,holder);
        } catch (IOException e) {
            e.printStackTrace();
            notifyListeners(38,null);
        }
    }
    /**
     * 更新用户自定义的背景图片
     * */
    public void updateBackground(String userid, String background) {
        // Sends userid and background as form fields, retrying once; a second IOException gives
        // code 1773 with null and an early return.
        List<NameValuePair> list=new ArrayList<NameValuePair>();
        list.add(new NameValuePair("userid", userid));
        list.add(new NameValuePair("background", background));
        TaskHolder holder=null;
        try{
            String url="http://api.service.example/pethouse/20160226_v3/update_user_background.php";
            holder=postListForResult(url,list);
        }catch(IOException e){
            e.printStackTrace();
            try{
                holder=postListForResult("http://api.service.example/pethouse/20160226_v3/update_user_background.php",list);
            }catch(IOException e2){
                e2.printStackTrace();
                notifyListeners(1773,null);
                return ;
            }
        }
        notifyListeners(1773,holder);
    }
}
