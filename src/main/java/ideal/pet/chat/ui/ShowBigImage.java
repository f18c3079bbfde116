package ideal.pet.chat.ui;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

import com.easemob.cloud.HttpFileManager;

import ideal.pet.BaseActivity;
import ideal.pet.R;
import ideal.pet.api.TaskExecutor;

import java.io.File;

/**
 * 显示大图: the picture of an image message, shown from its local file ("localpath") when it is
 * there, else downloaded first from "remotepath" to that file. A tap closes the screen.
 */
public class ShowBigImage extends BaseActivity {
	ProgressDialog dialog;
	ImageView imageView;
	int defaultResId = R.drawable.default_image;
	/** Where the picture is kept on this device; url is the same file, the one decoded. */
	String localPath;
	String url;
	Bitmap bitmap;
	boolean loaded;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_big_image);
		imageView = (ImageView) findViewById(R.id.image);
		imageView.setOnClickListener(new CloseImageClickListener(this));
		localPath = getIntent().getStringExtra("localpath");
		url = localPath;
		String remotePath = getIntent().getStringExtra("remotepath");
		if (localPath != null && new File(localPath).exists()) {
			new ImageDecodeTask(new ImageDownloadCallback(this)).run();
		} else if (localPath != null && remotePath != null) {
			dialog = new ProgressDialog(this);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setMessage(getString(R.string.Download_the_pictures_new));
			dialog.show();
			TaskExecutor.execute(new DownloadTask(this, new HttpFileManager(this), remotePath, null,
					new ImageDownloadCallback(this)));
		} else {
			imageView.setImageResource(defaultResId);
		}
	}
}
