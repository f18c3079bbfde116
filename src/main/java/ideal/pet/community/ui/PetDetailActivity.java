/*
 * Shows one pet's profile, read from the "pet_detail_data" intent extra, under a header that
 * shrinks as the user drags up on it, and lets the pet's owner edit name, sex, weight,
 * introduction, birthday and avatar. Drags on outLayout reach onTouch, which turns the drag
 * distance into a progress value; applyScrollProgress and layoutAvatar then resize and move the
 * header views. Edits go out through submitPetEdit as tasks on TaskExecutor. Replies reach
 * onResult through listeners on CommunityApi and FosterPetFetcher, which are registered only
 * between onResume and onPause. onResult posts them to DetailHandler, which updates the views and
 * petData on the main thread. The open dialog's field is kept in editType, the gesture geometry in
 * layoutState, and pendingCount gates the avatar submission.
 */
package ideal.pet.community.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.util.PathUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import ideal.oss.HttpHelper;
import ideal.pet.BaseActivity;
import ideal.pet.BaseApplication;
import ideal.pet.R;
import ideal.pet.api.AppUtil;
import ideal.pet.api.ResultCallback;
import ideal.pet.api.SdCardUtil;
import ideal.pet.api.TaskExecutor;
import ideal.pet.api.TaskHolder;
import ideal.pet.api.ToastUtils;
import ideal.pet.api.DateTimeUtils;
import ideal.pet.community.api.AvatarUploader;
import ideal.pet.community.api.CommentDialog;
import ideal.pet.community.api.CommunityApi;
import ideal.pet.community.api.FosterPetFetcher;
import ideal.pet.community.api.PopupContract;
import ideal.pet.community.api.PopupSelector;
import ideal.pet.community.api.WorkerThread;
import ideal.pet.community.model.BirthDate;
import ideal.pet.community.model.PetInfo;
import ideal.pet.discovery.ui.BlogPersonalActivity;
import ideal.pet.discovery.ui.send.ImageScanActivity;
import ideal.pet.net.NameValuePair;
import ideal.pet.model2.BlogItem;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class PetDetailActivity extends BaseActivity implements View.OnClickListener,
		View.OnTouchListener, ViewTreeObserver.OnScrollChangedListener , CompoundButton.OnCheckedChangeListener, DatePicker.OnDateChangedListener,
		PopupSelector.ItemSelectListener, ResultCallback {
	/**
	 * Header texts for the full-size state; applyScrollProgress scales them between 0 and 1 along
	 * with the drag progress.
	 */
	private TextView nameTv;
	private TextView typeTv;
	private TextView baseMessageTv;
	private TextView birthdayTv;

	private ImageView avatarImg;
	ImageView srcImg;
	private ViewGroup parentLayout;
	private ViewGroup outLayout;
	private ViewGroup picInLayout;
	private DisplayMetrics metrics;
	private LinearLayout messageLayout;
	/**
	 * Compact info block that fadeInView shows once the header snaps to its collapsed height.
	 * While it is GONE, onTouch returns true and so consumes the gesture.
	 */
	private ViewGroup animMessageLayout;
	private TextView animNameTv;
	private TextView animTypeTv;
	private TextView animBirthdayTv;

	/**
	 * Created lazily on the first ACTION_DOWN rather than in onCreate, because it reads positions
	 * and heights that exist only after layout.
	 */
	private LayoutState layoutState;
	private ViewGroup hostLayout;
	/**
	 * Created on the thread that builds the activity; blurToView posts the background change
	 * through it.
	 */
	private Handler handler = new Handler();
	private TextView editTipTv;

	/**
	 * Written back by DetailHandler after each confirmed edit, so later edits and the options-menu
	 * editor see the current values.
	 */
	PetInfo petData;
	/**
	 * Field the open dialog edits: 1 name, 3 sex, 4 introduction, 5 weight, 6 birthday, and 2 for
	 * the avatar on the handler path. It is set when a dialog opens and read when that dialog's
	 * confirm button is clicked.
	 */
	private int editType = 1;

	private CommentDialog editDialog;
	private TextView editNameTv;
	private TextView sexText;
	private TextView typeEditTv;

	/**
	 * Holds the last confirmed birthday; its year, month and day stay 0 until a date passes
	 * isValid, and the picker reopens on them afterwards.
	 */
	private BirthDate birthDate;
	private DatePicker birthdayPicker;
	private AlertDialog timeDialog;
	private PopupContract avatarPicker;
	/**
	 * Target file for the camera app; onSaveInstanceState and onRestoreInstanceState carry it so
	 * onActivityResult can still find it after the activity is recreated.
	 */
	private File captureFile;
	private TextView birthdayEditTv;
	private TextView weightTv;
	private TextView introductionTv;
	private TextView hostNameTv;
	private ImageView hostAvatarImg;
	private ImageView sexTipImg;
	private TextView tipTv;
	private ViewGroup belowLayout;
	/**
	 * Only handler that onResult posts to; it is bound to the main thread because the activity is
	 * constructed there.
	 */
	private DetailHandler uiHandler= new DetailHandler(this);
	/**
	 * Counts null-holder callbacks for request 12 and goes back to 0 after each second one.
	 */
	private int pendingCount =0;
	/**
	 * Result of AvatarUploader.upload for the most recently captured or picked image.
	 */
	String uploadedPath;

	/**
	 * Reads the serialized PetInfo; petData stays null when the extra is absent, which isOwnPet
	 * treats as not owned.
	 */
	private void loadPetData() {
		Intent intent = getIntent();
		petData= (PetInfo) intent.getSerializableExtra("pet_detail_data");
	}


	/**
	 * Geometry and gesture flags for the collapsing header. targetTop, targetLeft and fullHeight
	 * describe progress 1 (the laid-out header), while minTopMargin, minLeftMargin, minAvatarSize
	 * and collapsedHeight describe progress 0. collapsed is set once a drag passes half the screen
	 * height; it stops further resizing until ACTION_UP clears it.
	 */
	private static class LayoutState {
		public int touchDownX;
		public int touchDownY;
		public int targetTop;
		public int targetLeft;
		public int fullHeight;
		public int collapsedHeight;
		public int maxAvatarSize;
		public int minAvatarSize;
		public int minTopMargin;
		public int minLeftMargin;
		public boolean collapsed = false;
		public boolean dragging = false;
	}

	/**
	 * Applies results on the main thread. The activity is held weakly so queued messages do not
	 * keep it alive, and each message is dropped once it has been collected.
	 */
	private static class DetailHandler extends Handler{
		private WeakReference<PetDetailActivity> activityRef;
		public DetailHandler(PetDetailActivity activity){
			activityRef=new WeakReference<>(activity);
		}
		@Override
		public void handleMessage(Message msg){
			if(activityRef.get()==null){
				return;
			}
			switch (msg.what){
				// Both null-holder callbacks for request 12 have arrived: this submits the avatar
				// edit as type 2, sending petData.signToken as the pet_avatar value.
				case 4104:
					NameValuePair pairs=new NameValuePair("pet_avatar",
							activityRef.get().petData.signToken);
					activityRef.get().submitPetEdit("edit_pet_avatar",
							pairs, 2,activityRef.get().petData.petId);
					break;
				case 4105:
					ToastUtils.showToast(activityRef.get(),
							activityRef.get().getString(R.string.edit_pet_fail));
					break;
				// Successful edit: arg1 is the edit type and obj the value read from the reply.
				// Type -1 or an empty value changes nothing and shows no toast.
				case 4146:
					String value= (String) msg.obj;
					int type=msg.arg1;
					if(-1!=type&&!TextUtils.isEmpty(value)){
						if(1==type){
							activityRef.get().nameTv.setText(value);
							activityRef.get().animNameTv.setText(value);
							activityRef.get().editNameTv.setText(value);
							activityRef.get().petData.name=value;
						}else if(5==type){
							activityRef.get().weightTv.setText(value+"kg");
							activityRef.get().petData.weight=value;
						}else if(4==type){
							activityRef.get().introductionTv.setText(value);
							activityRef.get().petData.introduction=value;
						}else if(3==type){
							// "1" shows the boy icon and "GG", "0" the girl icon and "MM". Any
							// other value leaves the icon and label as they were, and a
							// non-numeric value fails to parse into petData.sex, which is only
							// logged.
							Drawable drawable=null;
							if("1".equals(value)){
								drawable=activityRef.get().getResources().
										getDrawable(R.drawable.pet_boy);
								activityRef.get().sexText.setText("GG");
							}else if("0".equals(value)){
								drawable=activityRef.get().getResources().
										getDrawable(R.drawable.pet_girl);
								activityRef.get().sexText.setText("MM");
							}

							if(null!=drawable){
								activityRef.get().showSexIcon(drawable);
							}
							try{
								activityRef.get().petData.sex=Integer.valueOf(value);
							}catch(Exception e){
								e.printStackTrace();
							}

						}else if(2==type){
							// The value is an image key; the URL is built the same way
							// loadPetAvatar builds it, from the image host, the key and the
							// "_0s.jpg" suffix.
							ImageLoader.getInstance().displayImage("http://images.example/"
									+ value + "_0s.jpg", activityRef.get().avatarImg);
							activityRef.get().petData.avatar=value;
						}
						else if(6==type){
							// Same label format as bindPetData uses, so the collapsed and full
							// headers match after an edit.
							activityRef.get().animBirthdayTv.setText(activityRef.get().getString(R.string.pet_detail_birthday)
									+"   " + value);
							activityRef.get().birthdayTv.setText(activityRef.get().getString(R.string.pet_detail_birthday)+
									"   " +value);
							activityRef.get().birthdayEditTv.setText(value);
							activityRef.get().petData.birthday=value;
						}
						// Reached for every type other than -1 with a non-empty value, including
						// types that matched no branch above.
						ToastUtils.showToast(activityRef.get(),
								activityRef.get().getString(R.string.edit_pet_succ));
					}
					break;
				case 4147:
					ToastUtils.showToast(activityRef.get(), activityRef.get().getString(R.string.edit_pet_fail));
					break;
			}
		}
	}

	/**
	 * Maps drag progress (1 = full header, 0 = collapsed), clamped to 0..1, onto the header: the
	 * message block fades and the main texts shrink with it, while the owner row becomes visible
	 * and fades in as 1 - progress.
	 */
	private void applyScrollProgress(float progress){
		float animProgress=progress;
		if(animProgress<0) animProgress=0.0f;
		if(animProgress>1.0f) animProgress=1.0f;
		messageLayout.setAlpha(animProgress);
		nameTv.setScaleX(animProgress);
		nameTv.setScaleY(animProgress);
		baseMessageTv.setScaleX(animProgress);
		baseMessageTv.setScaleY(animProgress);
		typeTv.setScaleX(animProgress);
		typeTv.setScaleY(animProgress);
		birthdayTv.setScaleX(animProgress);
		birthdayTv.setScaleY(animProgress);
		layoutAvatar(progress);

		hostLayout.setVisibility(View.VISIBLE);
		hostLayout.setAlpha(1.0F-animProgress);
		// The edit tip hides while progress is strictly between 0 and 0.2 and reappears above 0.2;
		// exactly 0 or 0.2 leaves it as it is. For example, 0.1 hides it, and 0.5 shows it with
		// alpha 0.5.
		if(0.0f<animProgress&&0.2f>animProgress&&editTipTv.getVisibility()==View.VISIBLE){
			editTipTv.setVisibility(View.GONE);
		}else{
			if(animProgress>0.2f&&View.GONE==editTipTv.getVisibility()){
				editTipTv.setVisibility(View.VISIBLE);
			}
		}
		if(editTipTv.getVisibility()==View.VISIBLE){
			editTipTv.setAlpha(animProgress);
		}

	}

	/**
	 * Copies bitmap into a new ARGB_8888 bitmap, blurs that copy with RenderScript, and writes the
	 * result back into the copy. The background is then set through handler, so the view is
	 * touched only on the main thread. The source bitmap is left unchanged.
	 */
	void blurToView(Bitmap bitmap, final View view, float radius){
		final Bitmap inputBmp = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		final Canvas canvas = new Canvas(inputBmp);
		try {
			canvas.drawBitmap(bitmap, 0, 0, null);
			RenderScript rs = RenderScript.create(this);
			final Allocation input = Allocation.createFromBitmap(rs, inputBmp);
			ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, input.getElement());
			script.setInput(input);
			// ScriptIntrinsicBlur accepts radii above 0 and up to 25; outside that range this
			// throws, and the catch below only logs, leaving the background unchanged.
			script.setRadius(radius);
			// blurs in place: the same allocation is input and output
			script.forEach(input);
			input.copyTo(inputBmp);
			handler.post(new Runnable() {
				@Override
				public void run() {
					view.setBackgroundDrawable(new BitmapDrawable(getResources(), inputBmp));
				}
			});
			// Safe to destroy here because copyTo has already filled inputBmp, which is all the
			// posted runnable uses.
			rs.destroy();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Bounds must be set first because setCompoundDrawables, unlike its WithIntrinsicBounds
	 * variant, draws using the drawable's own bounds. The same drawable also fills sexTipImg.
	 */
	private void showSexIcon(Drawable drawable){
		if(null!=drawable){
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			animNameTv.setCompoundDrawables(null, null, drawable, null);
			sexTipImg.setImageDrawable(drawable);
		}
	}


	/**
	 * Animator listener for fadeInView that only acts when the animation ends.
	 */
	private static class FadeInListener implements Animator.AnimatorListener {
		private View fadeInView;
		private Activity activity;

		public FadeInListener(Activity activity,View fadeInView) {
			this.fadeInView = fadeInView;
			this.activity=activity;
		}

		@Override
		public void onAnimationStart(Animator animation) {
		}

		/**
		 * The alpha animates while the view is still GONE, so it becomes visible only at the end,
		 * at alpha 1.
		 */
		@Override
		public void onAnimationEnd(Animator animation) {
			fadeInView.setVisibility(View.VISIBLE);
		}

		@Override
		public void onAnimationCancel(Animator animation) {
		}

		@Override
		public void onAnimationRepeat(Animator animation) {
		}
	}

	/**
	 * Reassigning the params, not just mutating them, is what requests a new layout at the new
	 * height.
	 */
	private void setViewHeight(View view, int height){
		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.height = height;
		view.setLayoutParams(params);
	}

	/**
	 * Writes the margins into the existing params in place; the view's params must be
	 * MarginLayoutParams or the cast throws.
	 */
	private void setImageMargins(ImageView imageView, int top, int left){
		ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams)imageView.getLayoutParams();
		marginParams.topMargin = top;
		marginParams.leftMargin = left;
	}

	/**
	 * Owner avatar: loadPath is appended to the service base address and loaded with the shared
	 * options.
	 */
	private void loadHostAvatar(DisplayImageOptions options, String loadPath){
		String loadString="http://api.example/service"+loadPath;
		ImageLoader.getInstance().displayImage(loadString,hostAvatarImg,options );
	}

	/**
	 * Fills every header, collapsed and edit text from petData; a null petData leaves the layout's
	 * defaults. Non-owners get the viewing text in place of the edit tip.
	 */
	private void bindPetData(PetInfo petData){
		if(null!=petData){
			if(!isOwnPet()){
				editTipTv.setText(getString(R.string.scroll_up_to_show_pet));
				tipTv.setText(getString(R.string.detail));
			}
			// The default avatar stands in while loading, for an empty path and on failure;
			// RGB_565 halves memory per pixel compared with ARGB_8888.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.default_avatar)
					.showImageForEmptyUri(R.drawable.default_avatar)
					.showImageOnFail(R.drawable.default_avatar)
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.imageScaleType(ImageScaleType.EXACTLY)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.build();
			loadPetAvatar(options,petData.avatar);
			loadHostAvatar(options, petData.avatarSmall);
			nameTv.setText(petData.name);
			animNameTv.setText(petData.name);
			editNameTv.setText(petData.name);
			hostNameTv.setText(petData.ownerName);
			typeTv.setText(petData.species);
			animTypeTv.setText(petData.species);
			typeEditTv.setText(petData.species);
			birthdayTv.setText(getString(R.string.pet_detail_birthday)+"   "+petData.birthday);
			birthdayEditTv.setText(petData.birthday);
			animBirthdayTv.setText(getString(R.string.pet_detail_birthday)+"   " + petData.birthday);
			// An empty weight or "0" shows the no-information text; otherwise the value gets a
			// "kg" suffix, as in the handler's type 5 branch.
			if(TextUtils.isEmpty(petData.weight)||"0".equals(petData.weight)){
				weightTv.setText(getString(R.string.pause_no_message));
			}else{
				weightTv.setText(petData.weight+"kg");
			}

			if(TextUtils.isEmpty(petData.introduction)){
				introductionTv.setText(getString(R.string.pause_no_message));
			}else{
				introductionTv.setText(petData.introduction);
			}

			baseMessageTv.setText(DateTimeUtils.formatAge(this, petData.birthday));
			Drawable drawable=null;
			// Only 1 counts as boy here; every other value, including unset, shows the girl icon.
			if(1==petData.sex){
				drawable=getResources().getDrawable(R.drawable.pet_boy);
				sexText.setText("GG");
			}else{
				drawable=getResources().getDrawable(R.drawable.pet_girl);
				sexText.setText("MM");
			}
			showSexIcon(drawable);

		}

	}

	/**
	 * Type travels with the task so that onResult can tell which field the reply belongs to.
	 */
	private void submitPetEdit(String api, NameValuePair nameValue, int type, String petId){
		TaskExecutor.execute(new PetSendTask(this,type,api,nameValue,petId));
	}

	/**
	 * Also reads the display metrics used by the gesture code, and creates the edit dialog, date
	 * dialog and picker popup once so every click reuses them.
	 */
	private void bindViews(){
		avatarImg= (ImageView) findViewById(R.id.show_detail_avatar_img);
		srcImg= (ImageView) findViewById(R.id.show_detail_src_img);
		nameTv= (TextView) findViewById(R.id.pet_detail_name_tv);
		typeTv= (TextView) findViewById(R.id.pet_detail_type_tv);
		baseMessageTv= (TextView) findViewById(R.id.pet_detail_base_message_tv);
		birthdayTv= (TextView) findViewById(R.id.pet_detail_birthday_tv);
		parentLayout= (ViewGroup) findViewById(R.id.show_detail_parent_layout);
		outLayout= (ViewGroup) findViewById(R.id.pet_show_detail_out_layout);
		picInLayout= (ViewGroup) findViewById(R.id.pet_show_detail_pic_in_layout);
		metrics=new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		messageLayout= (LinearLayout) findViewById(R.id.pet_detail_message_layout);
		animMessageLayout= (ViewGroup) findViewById(R.id.pet_show_anim_message_layout);
		animNameTv= (TextView) findViewById(R.id.pet_show_anim_name_tv);
		animTypeTv= (TextView) findViewById(R.id.pet_show_anim_type_tv);
		animBirthdayTv= (TextView) findViewById(R.id.pet_show_anim_birthday_tv);
		hostLayout= (ViewGroup) findViewById(R.id.pet_show_detail_host_layout);
		editTipTv= (TextView) findViewById(R.id.pet_show_detail_edit_pet_tip_tv);
		editNameTv= (TextView) findViewById(R.id.pet_show_detail_edit_name_tv);
		sexText = (TextView) findViewById(R.id.pet_show_detail_edit_sex_tv);
		typeEditTv= (TextView) findViewById(R.id.pet_show_detail_edit_type_tv);
		birthdayEditTv= (TextView) findViewById(R.id.pet_show_detail_edit_birthday_tv);
		weightTv= (TextView) findViewById(R.id.pet_show_detail_edit_weight_tv);
		introductionTv= (TextView) findViewById(R.id.pet_show_detail_edit_decorate_tv);
		hostNameTv= (TextView) findViewById(R.id.pet_show_detail_host_name_tv);
		hostAvatarImg= (ImageView) findViewById(R.id.pet_show_detail_host_avatar_img);
		sexTipImg= (ImageView) findViewById(R.id.pet_show_detail_sex_tip_img);
		tipTv= (TextView) findViewById(R.id.pet_show_detail_tip_tv);
		belowLayout= (ViewGroup) findViewById(R.id.pet_show_detail_below_layout);
		editDialog=new CommentDialog(this);
		birthDate=new BirthDate();
		timeDialog=new AlertDialog.Builder(this).create();
		avatarPicker=new PopupSelector();

	}

	/**
	 * Interpolates the avatar from the collapsed margins and size to the laid-out ones. For
	 * example, with minTopMargin 60, targetTop 300 and progress 0.5, top = 60 + 240 × 0.5 = 180;
	 * sizes 160 and 200 give 180. Clearing CENTER_HORIZONTAL lets leftMargin take effect.
	 */
	private void layoutAvatar(float progress){
		float animProgress=progress;
		if(animProgress<0) animProgress=0.0f;
		if(animProgress>1.0f) animProgress=1.0f;
		int top= (int) (layoutState.minTopMargin+(layoutState.targetTop-layoutState
				.minTopMargin)*animProgress);
		int left= (int) (layoutState.minLeftMargin+(layoutState.targetLeft-
				layoutState.minLeftMargin)*animProgress);

		int size=(int)(layoutState.minAvatarSize+(layoutState.maxAvatarSize-layoutState
				.minAvatarSize)*progress);

		RelativeLayout.LayoutParams layoutParams= (RelativeLayout.LayoutParams)
                avatarImg.getLayoutParams();
		layoutParams.getRules()[RelativeLayout.CENTER_HORIZONTAL]=0;
		layoutParams.leftMargin=left;
		layoutParams.topMargin=top;
		layoutParams.height=size;
		layoutParams.width=size;
	}


	/**
	 * Loads the pet avatar with BlurLoadListener attached as the loading listener.
	 */
	private void loadPetAvatar(DisplayImageOptions options,String avatarPath){
		ImageLoader.getInstance().displayImage("http://images.example/"+avatarPath + "_0s.jpg", avatarImg,
			options, new BlurLoadListener(this));
	}

	/**
	 * Must run after layout because it reads the avatar's position and the header's height. For
	 * example, on a screen 1920 px high with density 3, collapsedHeight is 768, the avatar size
	 * runs from 240 to 300, and the margins are 90 top and 45 left (15 × 3 + 0.5 rounds down to
	 * 45).
	 */
	private void initLayoutState(){
		layoutState=new LayoutState();
		layoutState.collapsedHeight=metrics.heightPixels*2/5;
		layoutState.targetTop=avatarImg.getTop();
		layoutState.targetLeft=avatarImg.getLeft();
		layoutState.fullHeight=picInLayout.getHeight();
		layoutState.maxAvatarSize=(int) (100*metrics.density+0.5f);
		layoutState.minAvatarSize=(int) (80*metrics.density+0.5f);
		layoutState.minTopMargin=(int) (30*metrics.density+0.5f);
		layoutState.minLeftMargin=(int)(15*metrics.density+0.5f);
	}

	/**
	 * Edit rows are bound for every viewer; onClick ignores them unless isOwnPet is true.
	 */
	private void bindClickListeners(){
		outLayout.setOnTouchListener(this);
		findViewById(R.id.pet_show_detail_edit_name_layout).setOnClickListener(this);
		findViewById(R.id.pet_show_detail_edit_sex_layout).setOnClickListener(this);
		findViewById(R.id.pet_show_detail_edit_type_layout).setOnClickListener(this);
		findViewById(R.id.pet_show_detail_edit_birthday_layout).setOnClickListener(this);
		findViewById(R.id.pet_show_detail_edit_weight_layout).setOnClickListener(this);
		findViewById(R.id.pet_show_detail_edit_decorate_tv).setOnClickListener(this);
		findViewById(R.id.pet_show_detail_edit_avatar_tv).setOnClickListener(this);
		hostLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View view){
		// The owner row opens the owner's personal page for any viewer, owner or not.
		if(view.getId()==R.id.pet_show_detail_host_layout){
			BlogItem item =new BlogItem();
			item.nickname=petData.ownerName;
			item.avatar=petData.avatarSmall;
			item.userId=petData.userId;
			Intent intent=new Intent(this,BlogPersonalActivity.class);
			intent.putExtra("blog_item",item);
			startActivity(intent);
		}else{
			if(isOwnPet()){
				switch(view.getId()){

					// Shows sourceOptions in the popup; the chosen index comes back through
					// onItemSelected.
					case R.id.pet_show_detail_edit_avatar_tv:
						avatarPicker.show(this, sourceOptions, this);
						break;
					case R.id.pet_show_detail_edit_name_layout:
						editDialog.showEditDialog(this,getString(R.string.edit_pet_name), this);
						editType= 1;
						view.setTag(1);
						break;
					case R.id.pet_show_detail_edit_sex_layout:
						editDialog.showChooseDialog(this, getString(R.string.edit_pet_sex), this, this);
						editType=3;
						break;
					case R.id.pet_show_detail_edit_birthday_layout:
						showBirthdayPicker();
						editType= 6;
						break;
					case R.id.pet_show_detail_edit_weight_layout:
						editDialog.showEditDialog(this,getString(R.string.edit_pet_weight),this);
						editType=5;
						view.setTag(5);
						break;
					case R.id.pet_show_detail_edit_decorate_tv:
						editDialog.showEditDialog(this,getString(R.string.edit_pet_introduction),this);
						editType=4;
						break;
					// Confirm button of the edit dialog. editType picks both the API name and the
					// parameter; name, weight and introduction all read the dialog's single
					// EditText.
					case R.id.edit_pet_sure_tv:
						editDialog.dismissDialog();
						if(1==editType){
							String name=((EditText)editDialog.getDialog().getWindow().findViewById(R.id.edit_pet_edt)).
									getText().toString();
							NameValuePair nameValuePair=new NameValuePair("pet_name",name);
							submitPetEdit("edit_pet_name", nameValuePair, editType,petData.petId);
						}else if(5==editType){
							String weight=((EditText)editDialog.getDialog().getWindow().findViewById(R.id.edit_pet_edt)).
									getText().toString();
							NameValuePair nameValuePair=new NameValuePair("pet_weight",weight);
							submitPetEdit("edit_pet_weight", nameValuePair, editType,petData.petId);
						}else if(4==editType){
							String introduction=((EditText)editDialog.getDialog().getWindow().findViewById(R.id.edit_pet_edt))
									.getText().toString();
							NameValuePair nameValuePair=new NameValuePair("pet_introduction",introduction);
							submitPetEdit("edit_pet_introduction",nameValuePair,editType,petData.petId);
						}else if(3==editType){
							// Boy checked sends "1" and girl checked sends "0"; with neither
							// checked, nothing is sent.
							String sex=null;
							if(((CheckBox)editDialog.getDialog().getWindow().findViewById(R.id.pet_choose_boy_checkbox)).isChecked()){
								sex="1";
							}else if(((CheckBox)editDialog.getDialog().getWindow().findViewById(R.id.pet_choose_girl_checkbox)).isChecked()){
								sex="0";
							}

							if(!TextUtils.isEmpty(sex)){
								NameValuePair nameValuePair=new NameValuePair("pet_sex",sex);
								submitPetEdit("edit_pet_sex",nameValuePair,editType,petData.petId);
							}
						}

						break;
					case R.id.edit_pet_cancel_tv:
						editDialog.dismissDialog();
						break;
					case R.id.select_time_canecel:
						if(timeDialog.isShowing()){
							timeDialog.dismiss();
						}
						break;
					// Confirm button of the date dialog. The picker values are staged in the
					// pending fields and copied into the stored date only if birthDate.isValid
					// accepts them; otherwise a toast is shown and the stored date stays as it
					// was.
					case R.id.select_time_sure:
						if(timeDialog.isShowing()){
							timeDialog.dismiss();
						}
						birthDate.pendingYear=birthdayPicker.getYear();
						birthDate.pendingMonth=birthdayPicker.getMonth();
						birthDate.pendingDay=birthdayPicker.getDayOfMonth();

						if(birthDate.isValid()){
							birthDate.year=birthdayPicker.getYear();
							birthDate.month=birthdayPicker.getMonth();
							birthDate.day=birthdayPicker.getDayOfMonth();
							StringBuffer buffer=new StringBuffer();
							// DatePicker months run from 0, hence the +1. For example, year 2020,
							// month 0 and day 5 give "2020-1-5".
							buffer.append(birthDate.year).append("-")
									.append(birthDate.month+1).append("-")
									.append(birthDate.day);
							if(6==editType){
								NameValuePair nameValuePair=new NameValuePair("pet_birthday",buffer.toString());
								submitPetEdit("edit_pet_birthday", nameValuePair,editType,petData.petId);
							}
						}else{
							showOutOfDateToast();
						}

						break;
				}
			}

		}
	}

	private void showOutOfDateToast(){
		Toast.makeText(this,getString(R.string.can_not_out_of_date),Toast.LENGTH_SHORT)
				.show();
	}

	/**
	 * The content is set after show(), since the AlertDialog's window content is replaced only
	 * once it is showing. A second call while the dialog is open does nothing.
	 */
	private void showBirthdayPicker(){
		if(!timeDialog.isShowing()){
			timeDialog.show();
			timeDialog.setContentView(R.layout.select_time);
			birthdayPicker=(DatePicker)timeDialog.getWindow().findViewById(R.id.select_time_picker);
			birthdayPicker.setCalendarViewShown(false);
			TextView sureTv=(TextView)timeDialog.getWindow().findViewById(R.id.select_time_sure);
			TextView cancelTv=(TextView)timeDialog.getWindow().findViewById(R.id.select_time_canecel);
			// Any zero field counts as no stored date. In that case the picker's default date is
			// recorded in the current fields; otherwise the picker opens on the stored date.
			if(birthDate.year==0||birthDate.month==0||birthDate.day==0){
				birthDate.currentYear=birthdayPicker.getYear();
				birthDate.currentMonth=birthdayPicker.getMonth();
				birthDate.currentDay=birthdayPicker.getDayOfMonth();
			}else{
				birthdayPicker.init(birthDate.year,birthDate.month,birthDate.day,this);
			}
			sureTv.setOnClickListener(this);
			cancelTv.setOnClickListener(this);
		}
	}

	/**
	 * Requires external storage. The photo is written to a file in the image directory, shared
	 * with the camera app through a URI from AppUtil, and the result comes back as request 4097.
	 */
	private void launchCamera(){
		if (!SdCardUtil.isSdCardAvailable()) {
			String toast = getResources().getString(R.string.sd_card_does_not_exist);
			Toast.makeText(getApplicationContext(), toast, Toast.LENGTH_SHORT).show();
		} else {
			// Combining the user id and the current time gives each capture its own file name;
			// mkdirs makes sure the directory exists before the camera writes into it.
			captureFile = new File(PathUtil.getInstance().getImagePath(), BaseApplication.userId + System.currentTimeMillis() + ".jpg");
			captureFile.getParentFile().mkdirs();
			BaseApplication.setMaxCount(8);
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
							.putExtra(MediaStore.EXTRA_OUTPUT, AppUtil.getShareableUri(this, captureFile))
					, 4097);
		}
	}

	/**
	 * Ownership requires a loaded pet and a non-empty logged-in user id equal to the pet's userId.
	 */
	private boolean isOwnPet(){
		return petData != null && !TextUtils.isEmpty(BaseApplication.userId)
				&& BaseApplication.userId.equals(petData.userId);
	}



	/**
	 * The order matches onItemSelected: index 0 starts the camera and index 1 opens
	 * ImageScanActivity.
	 */
	String[] sourceOptions = new String[] {"拍照","相册"};

	/**
	 * Both choices set the picker maximum to 8; indexes other than 0 and 1 are ignored.
	 */
	@Override
	public void onItemSelected(int index, Bundle args) {
		switch (index) {
			case 0: {
				launchCamera();
			}
			break;
			case 1: {
				startActivityForResult(new Intent(this, ImageScanActivity.class),
						4099);
				BaseApplication.setMaxCount(8);
			}
			break;
		}
	}

	/**
	 * Runs ReloadPetDetailTask on TaskExecutor; it is triggered after a successful request 8193.
	 */
	private void reloadPetDetail(){
		TaskExecutor.execute(new ReloadPetDetailTask(this));
	}

	/**
	 * Receives task results from the registered listeners and only posts messages, so every view
	 * change happens in DetailHandler on the main thread.
	 */
	@Override
	public void onResult(int requestCode, final TaskHolder holder) {
		switch(requestCode){
			case 12:
				// the avatar is submitted once two empty callbacks have arrived
				if(null==holder){
					pendingCount++;
					if(pendingCount==2){
						uiHandler.sendEmptyMessage(4104);
						pendingCount=0;
					}
				}else{
					uiHandler.sendEmptyMessage(4107);
				}
				break;
			// A null holder means the edit request failed. The edit type comes back as the data
			// of the task that sent it; a reply without one yields -1, which the handler ignores.
			case 8214:
				if(null==holder){
					uiHandler.sendEmptyMessage(4147);
					break;
				}
				int type=holder.thread instanceof WorkerThread
						? ((Integer)((WorkerThread)holder.thread).getData()).intValue() : -1;
				String value;
				// content may be a JSON string or a nested object, since getString returns its
				// text either way before it is parsed again. For example, a content of
				// {"pet_name":"Bo"} gives "Bo".
				try{
					// the edited value is the first entry of the "content" object
					String content=new JSONObject(holder.name).getString("content");
					JSONObject object=new JSONObject(content);
					Iterator<String> iterator=object.keys();
					if(iterator.hasNext()){
						value=object.getString(iterator.next());
					}else{
						value=null;
					}
				}catch(JSONException e){
					e.printStackTrace();
					value=null;
				}
				// A parse failure still sends the message, with a null value, which the handler
				// then ignores.
				Message message=uiHandler.obtainMessage(4146);
				message.arg1=type;
				message.obj=value;
				uiHandler.sendMessage(message);
				break;
		}
	}

	// The camera app may outlive this screen: the file it writes to is kept when it is recreated.
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("camera_file", captureFile);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		captureFile = (File) savedInstanceState.getSerializable("camera_file");
	}

	/**
	 * Camera results count only on RESULT_OK. Gallery results read the shared entry list whatever
	 * the result code, use only its first path, and then clear the list so the next pick starts
	 * empty.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (4097 == requestCode && Activity.RESULT_OK == resultCode) {
			String imagePath = captureFile.getAbsolutePath();
			uploadedPath=new AvatarUploader().upload(this, new File(imagePath));
			TaskExecutor.execute(new UploadImagesTask(this));
		}
		else if (4099 == requestCode) {
			ArrayList<String> entries=HttpHelper.getInstance().getEntries();
			int count=entries.size();
			if(count>0){
				String imagePath = entries.get(0);
				uploadedPath=new AvatarUploader().upload(this, new File(imagePath));
				TaskExecutor.execute(new UploadImagesTask(this));
			}
			HttpHelper.getInstance().clearEntries();
		}
		else if(8193==requestCode&&Activity.RESULT_OK==resultCode){
			reloadPetDetail();
		}
	}


	/**
	 * Makes the boy and girl checkboxes act as a pair: checking one unchecks the other, while
	 * unchecking leaves both unchecked.
	 */
	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
		switch (compoundButton.getId()) {
			case R.id.pet_choose_girl_checkbox:{

				if(checked){
					CheckBox chooseBoyCheckBox= (CheckBox)editDialog.getDialog().getWindow().findViewById(R.id.pet_choose_boy_checkbox);
					chooseBoyCheckBox.setChecked(false);

				}

			}
			break;
			case R.id.pet_choose_boy_checkbox:{
				if(checked){
					CheckBox chooseGirlCheckBox= (CheckBox)editDialog.getDialog().getWindow().findViewById(R.id.pet_choose_girl_checkbox);
					chooseGirlCheckBox.setChecked(false);

				}

			}
			break;
		}
	}


	/**
	 * Order matters: petData must be loaded and the views bound before bindPetData fills them. The
	 * transparent toolbar lets the header image show through.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pet_show_detail);
		final Toolbar toolbar= (Toolbar) findViewById(R.id.toolbar);
		toolbar.setBackgroundResource(android.R.color.transparent);
		setSupportActionBar(toolbar);
		if(getSupportActionBar()!=null){
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
		}
		applyTintStatusBar();
		loadPetData();
		bindViews();
		bindClickListeners();
		bindClickListeners();
		bindPetData(petData);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Opens the full editor with petData, including any edits DetailHandler has already applied.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id){
			case R.id.edit_pet:
				Intent intent=new Intent(this,EditPetDetailActivity.class);
				intent.putExtra("pet_detail_data",petData);
				startActivity(intent);
				break;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Listeners are attached only while the screen is in the foreground, so results that arrive
	 * while it is paused never reach onResult.
	 */
	@Override
	protected void onPause(){
		super.onPause();
		CommunityApi.getInstance().removeListener(this);
		FosterPetFetcher.getInstance().removeListener(this);
	}
	@Override
	protected void onResume(){
		super.onResume();
		CommunityApi.getInstance().addListener(this);
		FosterPetFetcher.getInstance().addListener(this);
	}
	/**
	 * Each upward drag is measured from the last ACTION_DOWN point, so diff is negative while
	 * moving up.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		switch (action){
			case MotionEvent.ACTION_DOWN:
				if(null==layoutState){
					initLayoutState();
				}
				layoutState.touchDownX=(int)event.getX();
				layoutState.touchDownY=(int)event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				int diff=(int)(event.getY()-layoutState.touchDownY);
				if(diff<0){
					layoutState.dragging=true;
					if(layoutState.dragging&&!layoutState.collapsed){
						// Dragging up half the screen height takes the progress to 0. For example,
						// with a screen 1920 px high, 480 px up gives 0.5, and with collapsed 768
						// and full 1200 the header becomes 768 + 432 × 0.5 = 984.
						float progress=1-(float)Math.abs(diff)/(metrics.heightPixels*1/2);
						int height=(int)(layoutState.collapsedHeight+(layoutState.fullHeight-
								             layoutState.collapsedHeight)*progress);
						applyScrollProgress(progress);
						setViewHeight(outLayout, height);
						setViewHeight(picInLayout, height);
					}
				}
				// Beyond half the screen height further moves stop resizing until the finger
				// lifts.
				if(diff<-metrics.heightPixels*1/2){
					layoutState.dragging=false;
					layoutState.collapsed=true;
				}
				break;
			case MotionEvent.ACTION_UP:
				layoutState.collapsed=false;
				layoutState.dragging=false;
				diff=(int)(event.getY()-layoutState.touchDownY);
				// The header snaps collapsed if the drag went up by more than three quarters of
				// the height difference, for example 324 px when the heights are 1200 and 768.
				// Otherwise it springs back to full height with the owner row hidden.
				if(diff<=0&&Math.abs(diff)>(layoutState.fullHeight-layoutState.collapsedHeight)*3/4){
					setViewHeight(picInLayout, layoutState.collapsedHeight);
					setViewHeight(outLayout, layoutState.collapsedHeight);
					setImageMargins(avatarImg, layoutState.minTopMargin, layoutState.minLeftMargin);
					fadeInView(animMessageLayout);
					editTipTv.setVisibility(View.GONE);
				}else{
					setViewHeight(picInLayout, layoutState.fullHeight);
					setViewHeight(outLayout, layoutState.fullHeight);
					hostLayout.setVisibility(View.GONE);
					applyScrollProgress(1.0f);
				}
				break;
		}
		// Returning true while the compact block is hidden keeps the rest of the gesture coming to
		// this listener.
		return  animMessageLayout.getVisibility()==View.GONE;
	}

	/**
	 * Fades animView in over one second, but only when it is GONE, so repeated collapses do not
	 * restart the fade of a view already shown.
	 */
	private void fadeInView(View animView){
		ObjectAnimator animator =  ObjectAnimator.ofFloat(animView, "alpha", 0.0f, 1.0f);
		animator.setDuration(1000l);
		animator.addListener(new FadeInListener(this,animView));
		if(View.GONE==animView.getVisibility()){
			animator.start();
		}


	}

	/**
	 * Needed because birthdayPicker.init takes this activity as its listener; the date is read
	 * only when the dialog is confirmed.
	 */
	@Override
	public void onDateChanged(DatePicker datePicker, int i, int i1, int i2) {

	}

	/**
	 * Required by ViewTreeObserver.OnScrollChangedListener; scrolling does not change the header,
	 * which follows touch events only.
	 */
	@Override
	public void onScrollChanged() {

	}

}
