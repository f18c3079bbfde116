/*
 * Static helpers for showing messages: two pack their arguments into a Bundle under fixed keys and
 * pass it to TaskDialog.show2, and one shows a short toast built from a custom layout.
 */
package ideal.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import ideal.pet.R;
import ideal.pet.activity.TaskDialog;
import ideal.pet.model.ActivityInfo;

public class MessageDialogs {
	/**
	 * type is passed through unchanged, while the diary helper always sends 2.
	 */
	public static void showValueDialog(Activity activity, String title, String valueText, String content, int type)
	{
		Bundle bundle=new Bundle();
		bundle.putString("title_str", title);
		bundle.putString("value_str", valueText);
		bundle.putString("content_str", content);
		bundle.putInt("type", type);
		new TaskDialog(activity).show2(bundle);
	}
	
	public static void showToast(Context context, String title, String point)
	{
		// The layout is inflated without a parent because the toast, not a view group, holds it.
		View layout = LayoutInflater.from(context).inflate(R.layout.tast_toast_layout, null);
		TextView left_title = (TextView) layout.findViewById(R.id.message);
		TextView content = (TextView) layout.findViewById(R.id.toast_point);
		
		left_title.setText(title);
		content.setText(point);
        Toast toast = new Toast(context);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
	}
	
	public static void showDiaryDialog(Activity activity, String title, String content, ActivityInfo obj)
	{
		Bundle bundle=new Bundle();
		// The diary entry is stored by serialization under its own key, next to the title and
		// content strings.
		bundle.putSerializable("DiaryActivityItem", obj);
		bundle.putString("title_str", title);
		bundle.putString("content_str", content);
		bundle.putInt("type", 2);
		new TaskDialog(activity).show2(bundle);
	}
}
