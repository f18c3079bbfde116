/*
 * Receives download completion broadcasts and opens the installer for the app's own update
 * download. It compares the broadcast's download id with the id saved under "download_id" in the
 * VERSION_INFO preferences. Only when they match does it query DownloadManager for that download
 * and start an ACTION_VIEW on its content URI.
 */
package ideal.pet;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;

public class BroadcastReceiverForInstall extends BroadcastReceiver {
 
         @Override
         public void onReceive(Context context, Intent intent) {
                 long reference = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);//得到downLoadId
                 // Read in multi-process mode so that an id written by another process of the app
                 // is seen.
                 SharedPreferences preferences = context.getApplicationContext().getSharedPreferences("VERSION_INFO", Context.MODE_MULTI_PROCESS);
                 long version_id = preferences.getLong("download_id", 0);//获取本地最后一个downId
                 // A broadcast without the extra gives -1, which never equals the stored id or the
                 // default of 0, so it is ignored.
                 if(version_id == reference) {//如果downID与本地最后一个downID一致，则进行下一步操作
                	 DownloadManager manager = (DownloadManager) context.getApplicationContext().getSystemService(Context.DOWNLOAD_SERVICE);
                	 Intent intents = new Intent(Intent.ACTION_VIEW);
                	 DownloadManager.Query query = new DownloadManager.Query();
                	 query.setFilterById(reference);
                	 Cursor cur = manager.query(query);
                	 // An empty cursor (for example, a removed download) skips the launch, but the
                	 // cursor is closed either way.
                	 if (cur.moveToFirst()) {
                		 try {
                			 // From Android 7 the download's file name may not be read and another
                			 // app may not be handed a file URI: the installer gets its content URI.
                			 intents.setDataAndType(manager.getUriForDownloadedFile(reference),manager.getMimeTypeForDownloadedFile(reference));
                			 intents.addCategory(Intent.CATEGORY_DEFAULT);
                			 // NEW_TASK is required to start an activity from a receiver context,
                			 // and the read grant lets the installer open the content URI.
                			 intents.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                			 context.startActivity(intents);
                    	   	 }catch(Exception e) {
                    	   		 
                    	   	 }
                     }
                	 cur.close();
             	}
             }
 
}
