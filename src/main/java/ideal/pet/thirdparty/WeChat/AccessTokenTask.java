/*
 * Runs one HTTP GET that trades an authorization code for a WeChat access token, then reports the
 * raw response to the helper's listener under the type "Access_token".
 */
package ideal.pet.thirdparty.WeChat;

import java.io.IOException;

import ideal.pet.net.HttpUtils;

class AccessTokenTask implements Runnable
{
    
    final WeChatLogin helper;
    final String code;

    AccessTokenTask(WeChatLogin helper, String code)
    {
        this.helper = helper;
        this.code = code;
    }

    public void run()
    {
    	String infoString ="";
        try { 
        	infoString = HttpUtils.get(helper.accessTokenUrl+"&code="+code);
		} catch (IOException e) {
			e.printStackTrace();
		}
        // A failed request still reaches the listener, with an empty string.
        if(helper.listener != null){
        	helper.listener.onResult("Access_token", infoString);
        }
    }
}
