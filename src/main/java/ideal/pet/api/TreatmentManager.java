/*
 * Sends the pet-treatment HTTP calls and reports each outcome to listeners rather than returning
 * it. A single shared instance is obtained through createOssService, which also fills the
 * inherited static ossClient from PetInfoStore. Each method builds a URL or a form list, calls
 * getForResult or postListForResult up to twice, and URL-decodes the TaskHolder's name text as
 * UTF-8. It then calls notifyListeners with an event code fixed for that method, so listeners tell
 * the calls apart by code.
 */
package ideal.pet.api;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import ideal.pet.net.NameValuePair;

public class TreatmentManager extends AbstractOssUploader {

    /**
     * The context argument is not stored; instances are obtained through createOssService.
     */
    protected TreatmentManager(Context context) {
    }

    /**
     * Process-wide instance, created lazily by createOssService and returned on every later call.
     */
    private static TreatmentManager instance = null;

    /**
     * Creates the instance on the first call and returns that same one afterwards. ossClient is
     * checked separately, so it is filled even when the instance already exists, and PetInfoStore
     * receives the application context rather than the caller's.
     */
    public static TreatmentManager createOssService(Context context) {

        if (instance == null) {

            instance = new TreatmentManager(context.getApplicationContext());

        }
        if (ossClient == null) {
            ossClient = PetInfoStore.getInstance(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * 免费问兽医之正在问诊
     * */
    public void fetchTreatingNew(String userid) {
        // userid is concatenated without encoding, so it must already be valid inside a query
        // string.
        String httpUrl = "http://api.petservice.example/petapp/getTreatmentingNew.php?userid=" + userid;
        TaskHolder result = null;
        try {
            result = getForResult(httpUrl);

        } catch (IOException e) {
            e.printStackTrace();

            try {
                result = getForResult(httpUrl);

            } catch (IOException e1) {
                e1.printStackTrace();
                // When both attempts throw, event 68 fires here with null; result stays null, so
                // the branch below does not fire a second event.
                notifyListeners(68, null);
            }
        }
        if (result != null) {
            try {
                // URLDecoder turns '+' into a space and %XX escapes into UTF-8 text, for example
                // "a+b" becomes "a b".
                result.name = URLDecoder.decode(result.name, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            Log.w("ARZE", "run getRebackTreating3");
            notifyListeners(68, result);

        }
    }

    public void fetchTreatmentList(String userId, int index, int size) {
        // index and size go into the query unchanged, for example index 0 and size 10 give
        // "...&index=0&size=10".
        String httpUrl = "http://api.petservice.example/petapp/treatmentList.php" + "?userid=" + userId + "&index=" + String.valueOf(index)
                + "&size=" + String.valueOf(size);
        TaskHolder result = null;
        try {
            result = getForResult(httpUrl);

        } catch (IOException e) {
            e.printStackTrace();

            try {
                result = getForResult(httpUrl);

            } catch (IOException e1) {
                e1.printStackTrace();
                notifyListeners(57, null);
                // Returning here keeps the failure to one event 57 with null; without it the final
                // notify would send a second one.
                return;
            }
        }
        if (result != null) {
            // Only bodies starting with { or [ are decoded; any other text reaches listeners
            // exactly as received.
            if (result.name.startsWith("{") || result.name.startsWith("[")) {
                try {
                    result.name = URLDecoder.decode(result.name, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            }
        }

        // Runs whenever no early return happened, so a null result returned without an exception
        // still produces event 57 with null.
        notifyListeners(57, result);
    }

    /**
     * Posts questionid, answer and status as form pairs to answerTreatment.php and reports on
     * event 66. submitAnswerTwo to submitAnswerFive send the same three fields to the same URL and
     * differ only in their event code.
     */
    public void submitAnswer(String questionid, String answer, int status) {
        String httpUrl = "http://api.petservice.example/petapp/answerTreatment.php";
        List<NameValuePair> paramByList = new ArrayList<NameValuePair>();

        TaskHolder result = null;

        try {
            paramByList.add(new NameValuePair("questionid", questionid));
            paramByList.add(new NameValuePair("answer", answer));
            paramByList.add(new NameValuePair("status", String.valueOf(status)));
            result = postListForResult(httpUrl, paramByList);

        } catch (IOException e) {
            e.printStackTrace();
            try {
                // The retry reuses paramByList, which already holds the three pairs from the first
                // attempt, so nothing is added twice.
                result = postListForResult(httpUrl, paramByList);

            } catch (IOException e1) {
                e1.printStackTrace();
                // There is no return here, but result is still null, so only this null event 66 is
                // sent.
                notifyListeners(66, null);
            }
        }
        // If postListForResult returns null without throwing, no event 66 is sent at all, unlike
        // fetchTreatmentList, which always notifies.
        if (result != null) {
            try {
                result.name = URLDecoder.decode(result.name, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            notifyListeners(66, result);
        }
    }

    /**
     * Posts a new consultation question with the pet's details and reports on event 56. The breed
     * argument travels under the form key type, and the int fields are sent as decimal strings.
     */
    public void sendTreatment(String userId, String doctor, int vaccin, int sex, String old, String weight, String breed,
            String past, String question, int picnum) {
        String httpUrl = "http://api.petservice.example/petapp/treatmentSend.php?action=newversion";

        List<NameValuePair> paramByList = new ArrayList<NameValuePair>();

        TaskHolder result = null;

        // The pairs are added before the try, so both attempts post the same ten fields.
        paramByList.add(new NameValuePair("userid", userId));
        paramByList.add(new NameValuePair("doctor", doctor));
        paramByList.add(new NameValuePair("vaccin", String.valueOf(vaccin)));
        paramByList.add(new NameValuePair("sex", String.valueOf(sex)));
        paramByList.add(new NameValuePair("old", old));
        paramByList.add(new NameValuePair("weight", weight));
        paramByList.add(new NameValuePair("type", breed));
        paramByList.add(new NameValuePair("past", past));
        paramByList.add(new NameValuePair("question", question));
        paramByList.add(new NameValuePair("picnum", String.valueOf(picnum)));

        try {
            result = postListForResult(httpUrl, paramByList);

        } catch (IOException e) {
            e.printStackTrace();
            try {
                result = postListForResult(httpUrl, paramByList);

            } catch (IOException e1) {
                e1.printStackTrace();
                notifyListeners(56, null);
                // This return stops the final notify from sending a second event 56 after this
                // null one.
                return;
            }
        }
        if (result != null) {
            // Same rule as fetchTreatmentList: only text starting with { or [ is decoded.
            if (result.name.startsWith("{") || result.name.startsWith("[")) {
                try {
                    result.name = URLDecoder.decode(result.name, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            }
        }

        notifyListeners(56, result);
    }

    /**
     * 兽医之正在问诊
     * */
    public void fetchTreatingNewAgain(String userid) {
        // Same request and decoding as fetchTreatingNew, reported on event 71 instead of 68.
        String httpUrl = "http://api.petservice.example/petapp/getTreatmentingNew.php?userid=" + userid;
        TaskHolder result = null;
        try {
            result = getForResult(httpUrl);

        } catch (IOException e) {
            e.printStackTrace();

            try {
                result = getForResult(httpUrl);

            } catch (IOException e1) {
                e1.printStackTrace();
                notifyListeners(71, null);
            }
        }
        if (result != null) {
            try {
                result.name = URLDecoder.decode(result.name, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            Log.w("ARZE", "run getRebackTreating3");
            notifyListeners(71, result);

        }
    }

    /**
     * 提交问诊回复
     * */
    public void submitAnswerTwo(String questionid, String answer, int status) {
        // Same request as submitAnswer, reported on event 69.
        String httpUrl = "http://api.petservice.example/petapp/answerTreatment.php";
        List<NameValuePair> paramByList = new ArrayList<NameValuePair>();

        TaskHolder result = null;

        try {
            paramByList.add(new NameValuePair("questionid", questionid));
            paramByList.add(new NameValuePair("answer", answer));
            paramByList.add(new NameValuePair("status", String.valueOf(status)));
            result = postListForResult(httpUrl, paramByList);

        } catch (IOException e) {
            e.printStackTrace();
            try {
                result = postListForResult(httpUrl, paramByList);

            } catch (IOException e1) {
                e1.printStackTrace();
                notifyListeners(69, null);
            }
        }
        if (result != null) {
            try {
                result.name = URLDecoder.decode(result.name, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            notifyListeners(69, result);
        }
    }

    /**
     * 删除问诊记录
     * 
     * @param userid
     * @param questionid
     */
    public void deleteTreatment(String userid, String questionid) {
        // Posts userid and questionid as form pairs through postListForResult and reports on event
        // 73; nothing is added to the URL itself.
        TaskHolder result = null;
        String httpUrl = "http://api.petservice.example/petapp/deleteTreatment.php?";
        List<NameValuePair> paramByList = new ArrayList<NameValuePair>();
        try {
            paramByList.add(new NameValuePair("userid", userid));
            paramByList.add(new NameValuePair("questionid", questionid));

            result = postListForResult(httpUrl, paramByList);

        } catch (IOException e) {
            e.printStackTrace();

            try {
                result = postListForResult(httpUrl, paramByList);

            } catch (IOException e1) {
                e1.printStackTrace();
                // Both attempts failed: event 73 fires once with null, and the branch below is
                // skipped because result is null.
                notifyListeners(73, null);
            }
        }
        if (result != null) {
            try {
                result.name = URLDecoder.decode(result.name, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            notifyListeners(73, result);
        }
    }

    /**
     * 提交问诊回复
     * */
    public void submitAnswerThree(String questionid, String answer, int status) {
        // Same request as submitAnswer, reported on event 70.
        TaskHolder result = null;
        String httpUrl = "http://api.petservice.example/petapp/answerTreatment.php";
        List<NameValuePair> paramByList = new ArrayList<NameValuePair>();
        try {
            paramByList.add(new NameValuePair("questionid", questionid));
            paramByList.add(new NameValuePair("answer", answer));
            paramByList.add(new NameValuePair("status", String.valueOf(status)));
            result = postListForResult(httpUrl, paramByList);

        } catch (IOException e) {
            e.printStackTrace();
            try {
                result = postListForResult(httpUrl, paramByList);

            } catch (IOException e1) {
                e1.printStackTrace();
                notifyListeners(70, null);
            }
        }
        if (result != null) {
            try {
                result.name = URLDecoder.decode(result.name, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            notifyListeners(70, result);
        }
    }

    /**
     * 提交问诊回复
     * */
    public void submitAnswerFour(String questionid, String answer, int status) {
        // Same request as submitAnswer, reported on event 74.
        TaskHolder result = null;
        String httpUrl = "http://api.petservice.example/petapp/answerTreatment.php";
        List<NameValuePair> paramByList = new ArrayList<NameValuePair>();
        try {

            paramByList.add(new NameValuePair("questionid", questionid));
            paramByList.add(new NameValuePair("answer", answer));
            paramByList.add(new NameValuePair("status", String.valueOf(status)));
            result = postListForResult(httpUrl, paramByList);

        } catch (IOException e) {
            e.printStackTrace();
            try {
                result = postListForResult(httpUrl, paramByList);

            } catch (IOException e1) {
                e1.printStackTrace();
                notifyListeners(74, null);
            }
        }
        if (result != null) {
            try {
                result.name = URLDecoder.decode(result.name, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            notifyListeners(74, result);
        }
    }

    /**
     * Same request as submitAnswer, reported on event 72.
     */
    public void submitAnswerFive(String questionid, String answer, int status) {
        TaskHolder result = null;
        String httpUrl = "http://api.petservice.example/petapp/answerTreatment.php";
        List<NameValuePair> paramByList = new ArrayList<NameValuePair>();
        try {
            paramByList.add(new NameValuePair("questionid", questionid));
            paramByList.add(new NameValuePair("answer", answer));
            paramByList.add(new NameValuePair("status", String.valueOf(status)));

            result = postListForResult(httpUrl, paramByList);

        } catch (IOException e) {
            e.printStackTrace();
            try {
                result = postListForResult(httpUrl, paramByList);

            } catch (IOException e1) {
                e1.printStackTrace();
                // When both attempts throw, event 72 fires here with null, and because result
                // stays null the decode-and-notify branch below is skipped.
                notifyListeners(72, null);
            }
        }
        if (result != null) {
            try {
                result.name = URLDecoder.decode(result.name, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            notifyListeners(72, result);
        }
    }
}
