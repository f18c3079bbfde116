/*
 * Fetches praise and daren ranking pages with plain GET requests whose parameters are concatenated
 * into the query string, and passes each result to notifyListeners under a per-ranking code. Each
 * fetch method tries its URL twice; when both attempts throw IOException, listeners get null and
 * the method returns early. A body that starts with { or [ is URL-decoded as UTF-8 before
 * delivery. Instances come from createOssService, which also fills the inherited static ossClient
 * when it is still null.
 */
package ideal.pet.api;

import android.content.Context;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class RankApi extends AbstractOssUploader{

    /**
     * Application context taken from the first createOssService call.
     */
    private Context context;

    private static RankApi instance;

    protected RankApi(Context context) {
        this.context = context;
    }

    /**
     * Later calls return the first instance and ignore their context argument; ossClient is
     * assigned only while it is null, so an existing client is kept.
     */
    public static RankApi createOssService(Context context) {
        if (instance == null) {
            instance = new RankApi(context.getApplicationContext());
        }
        if (ossClient == null) {
            ossClient = PetInfoStore.getInstance(context.getApplicationContext());
        }
        return instance;
    }

    public void fetchPraiseRankHistory(String aUserid, int aIndex , int aSize){
        TaskHolder response = null;
        try {
            // index and size are appended as decimal integers; for example, aIndex 0 and aSize 20
            // give &index=0&size=20.
            response = getForResult("http://api.petservice.example:19980/pethouse/rank/praise_rank_history.php?userid=" + aUserid + "&index=" + aIndex + "&size=" + aSize);
        } catch (IOException e1) {
            try {
                response = getForResult("http://api.petservice.example:19980/pethouse/rank/praise_rank_history.php?userid=" + aUserid + "&index=" + aIndex + "&size=" + aSize);
            } catch (IOException e) {
                notifyListeners(1054, null);
                return;
            }
        }
        try {
            // Only JSON-looking bodies are decoded. For example, {"n":"a%20b"} becomes {"n":"a
            // b"}, and URLDecoder also turns each + into a space; any other body is delivered
            // unchanged.
            if (response != null && (response.name.startsWith("{") || response.name.startsWith("["))) {
                response.name = URLDecoder.decode(response.name, "utf-8");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        notifyListeners(1054, response);
    }

    public void fetchPraiseRankDaily(String aUserid, String aDate, int aIndex , int aSize){
        TaskHolder response = null;
        // The URL is built once so the retry requests exactly the same address; aDate is inserted
        // as dateTime exactly as given.
        String url = "http://api.petservice.example:19980/pethouse/rank/praise_rank_daily.php?userid=" + aUserid  +"&dateTime=" + aDate + "&index=" + aIndex + "&size=" + aSize;
        try {
            response = getForResult(url);
        } catch (IOException e1) {
            try {
                response = getForResult(url);
            } catch (IOException e) {
                notifyListeners(1053, null);
                return;
            }
        }
        try {
            if (response != null && (response.name.startsWith("{") || response.name.startsWith("["))) {
                response.name = URLDecoder.decode(response.name, "utf-8");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        notifyListeners(1053, response);
    }

    public void fetchDarenRankDaily(String aUserid , int aIndex , int aSize){
        TaskHolder response = null;
        // Same retry, null-on-failure and decode steps as the praise rankings, but listeners
        // receive the result under 1055.
        String url = "http://api.petservice.example:19980/pethouse/rank/daren_rank_daily.php?userid=" + aUserid + "&index=" + aIndex + "&size=" + aSize;
        try {
            response = getForResult(url);
        } catch (IOException e1) {
            try {
                response = getForResult(url);
            } catch (IOException e) {
                notifyListeners(1055, null);
                return;
            }
        }
        try {
            if (response != null && (response.name.startsWith("{") || response.name.startsWith("["))) {
                response.name = URLDecoder.decode(response.name, "utf-8");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        notifyListeners(1055, response);
    }
}
