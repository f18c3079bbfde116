/*
 * Runs one HTTP GET against the helper's WeChat user-info URL, with the access token and open ID
 * added as query parameters, then reports the raw response to the helper's listener as
 * "Access_UserInfo".
 */
package ideal.pet.thirdparty.WeChat;

import java.io.IOException;

import ideal.pet.net.HttpUtils;

class UserInfoTask implements Runnable
{
    
    final WeChatLogin helper;
    final String accessToken;
    final String openId;

    UserInfoTask(WeChatLogin helper, String access_token, String openid)
    {
        this.helper = helper;        
        this.accessToken = access_token;
        this.openId = openid;
    }

    public void run()
    {
    	String infoString ="";
        try { 
        	infoString = HttpUtils.get(helper.userInfoUrl+"&access_token="+ accessToken +"&openid="+ openId);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
        // A failed request still reaches the listener, with an empty string.
        if(helper.listener != null){
        	helper.listener.onResult("Access_UserInfo", infoString);
        }
    }
}
