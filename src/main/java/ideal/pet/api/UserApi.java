/*
 * Handles sign-up and login against the pet-house server on port 19980 by posting form fields
 * through postListForResult. register tries twice and reports under one of two codes chosen by
 * isRegister. loginAndStore logs in once, parses the reply into a UserInfo, makes it the current
 * user and saves it through the shared ossClient store before reporting. Instances come from
 * createOssService, which also fills ossClient.
 */
package ideal.pet.api;

import android.content.Context;
import android.text.TextUtils;

import ideal.pet.BaseApplication;
import ideal.pet.net.NameValuePair;
import ideal.pet.model2.Contact;
import ideal.pet.model2.UserInfo;
import ideal.util.Logger;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 请求登录的API接口
 */
public class UserApi extends AbstractOssUploader{


    private Context context;
    private static UserApi instance;

    protected UserApi(Context context) {
        this.context = context;
    }

    /**
     * Same lazy singleton as PetHouseApi: one shared UserApi, built on the application context.
     */
    public static UserApi createOssService(Context context) {
        if (instance == null) {
            instance = new UserApi(context.getApplicationContext());
        }
        if (ossClient == null) {
            ossClient = PetInfoStore.getInstance(context.getApplicationContext());
        }
        return instance;
    }

    /***
	 * 用户请求登录
	 *@username     :注册的手机
     *@password     :密码
	 */
    private TaskHolder login(String username,String password) throws IOException {
        // Posts phone and password in one attempt; an IOException propagates to loginAndStore.
        List<NameValuePair> list=new ArrayList<>();
        list.add(new NameValuePair("phone",username));
        list.add(new NameValuePair("password",password));
        return postListForResult("http://api.service.example:19980/pethouse/login.php", list);
    }

    /**
     * 注册用户
     * @param inviter   邀请码
     */
    public void register(String userid,String name,String password,String phone,boolean isRegister,String inviter){
        // isRegister false gives code 63 and true gives 66; the same code carries success, failure
        // and the null holder after two failed posts.
        int success_id;
        if(!isRegister){
            success_id = 63;
        } else {
            success_id = 66;
        }
        List<NameValuePair> list=new ArrayList<NameValuePair>();
        list.add(new NameValuePair("userid",userid));
        list.add(new NameValuePair("name",name));
        list.add(new NameValuePair("password", password));
        list.add(new NameValuePair("phone",phone));
        // inviter is sent only when non-null and non-empty.
        if(inviter != null && !TextUtils.isEmpty(inviter)){
	        list.add(new NameValuePair("inviter",inviter));
        }
        // 发出请求
        TaskHolder holder=null;
        try{
            holder=postListForResult("http://api.service.example:19980/pethouse/registerNew.php",list);
        }catch(IOException e){
            e.printStackTrace();
            try{
                holder=postListForResult("http://api.service.example:19980/pethouse/registerNew.php", list);
            }catch(IOException ioe){
                ioe.printStackTrace();
                notifyListeners(success_id,null);
                return ;
            }
        }
        try{
            // Only a reply of exactly 400 or 406, case-insensitively, is URL-decoded; other
            // replies pass through unchanged.
            if(holder!=null&&(holder.name.equalsIgnoreCase("400") || holder.name.equalsIgnoreCase("406"))){
                holder.name= URLDecoder.decode(holder.name, "utf-8");
            }
        }catch(UnsupportedEncodingException uee){
            uee.printStackTrace();
        }
        notifyListeners(success_id,holder);
    }
    
    public void loginAndStore(String user,String pass) throws IOException{
    	// No retry: an IOException from login leaves this method before any listener is told.
    	TaskHolder t=login( user, pass);
		UserInfo userInfo = JsonParser.parseUserInfo(t.name);
		// Success needs both the account record and the user record saved, and then each listener
		// gets code 64 directly. If either save fails, the reply text is replaced with error! and
		// code 65 is sent. An unparseable reply also gives 65, with the reply as is.
		if(userInfo!=null) {
			Contact c= new Contact();
			c.setName(user);
			c.setPhone(pass);
			// The current user is set before the saves, so it stays set even when they fail.
			BaseApplication.setCurrentUser(userInfo);
	        boolean i2Ais=ossClient.saveAppRecord(c);
	        boolean i2Us=ossClient.saveUserInfo(userInfo);
	        Logger.debug("insert2accountTable="+i2Ais);
	        Logger.debug("insert2currUserTable="+i2Us);
	        if(i2Ais&&i2Us){
	        	for(ResultCallback rc: listeners) {
	        		rc.onResult(64, t);
	            }
	        } else{
	        	t.name="error!";
	        	notifyListeners(65, t);
	        }
		} else {
			notifyListeners(65, t);
		}
    }
}
