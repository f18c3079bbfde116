/*
 * Form for creating or editing a shipping address: the user types consignee, street, mobile,
 * telephone and zip code, and picks province, city and district through a two-view dialog. An
 * Address passed as "ConsigneeItem" switches to edit mode and pre-fills the fields and region. One
 * Dialog instance is reused for the summary view and the list view, swapping its content each
 * time. Saving validates input, shows a progress dialog and queues a background task; its result
 * reaches onResult, which posts a message to AddrHandler, and the handler dismisses the progress
 * dialog and finishes the activity on success.
 */
package ideal.pet.userInfo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import ideal.pet.BaseApplication;
import ideal.pet.DialogActivity;
import ideal.pet.R;
import ideal.pet.api.AreaDao;
import ideal.pet.api.ResultCallback;
import ideal.pet.api.TaskExecutor;
import ideal.pet.api.TaskHolder;

import com.stats.agent.Analytics;
import com.welvaNex.model2.Address;
import com.welvaNex.parser.ResponseParser;
import com.welvaNex.parser.ShopConstants;
import com.welvaNex.SessionManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class AddAddrActivity extends DialogActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ResultCallback{
	
	private TextView provinceView;
	private TextView cityView;
	private TextView areaTextView;
	private EditText consigneeEdit;
	private EditText addressEdit;
	private EditText mobileEdit;
	private EditText telephoneEdit;
	private EditText zipcodeEdit;
	private Button saveButton ;
	private TextView areaView;
	/**
	 * Shared by showRegionPicker and showAreaPicker; each call replaces its content view, and it
	 * cannot be cancelled with the back key.
	 */
	private Dialog regionDialog;
	private ListView listView;
	private AreaAdapter areaAdapter =null;
	
	private Dialog loadingDialog;
	/**
	 * Chosen region at each level. Choosing a higher level clears the lower ones in onItemClick,
	 * so a set city was picked from the set province's list.
	 */
	private StatusItem selectedProvince;
	private StatusItem selectedCity;
	private StatusItem selectedArea;
	
	/**
	 * Level the list view is showing (StatusItem.TYPE_ONE, TYPE_TWO or TYPE_THREE); onItemClick
	 * reads it to decide which selection a tap sets.
	 */
	private int currentLevel=0;
	/**
	 * Backing list for AreaAdapter, shared by reference and refilled in place for each level.
	 */
	ArrayList<StatusItem> areas=new ArrayList<StatusItem>();
	/**
	 * 1 when editing an existing address, 0 when adding a new one; it chooses between the update
	 * and add tasks and the success toast.
	 */
	private int editMode=0;
	private Address editingItem;
	private AddrHandler handler = new AddrHandler(this);
	
	
	private void initViews() {
		saveButton = (Button) findViewById(R.id.right_button);
		
		saveButton.setText(R.string.save);
		saveButton.setOnClickListener(this);
		areaView = (TextView) findViewById(R.id.area);
		areaView.setOnClickListener(this);
		consigneeEdit =(EditText) findViewById(R.id.consignee);
		addressEdit =(EditText) findViewById(R.id.address);
		mobileEdit =(EditText) findViewById(R.id.mobile);
		telephoneEdit = (EditText) findViewById(R.id.telephone);
		zipcodeEdit =(EditText) findViewById(R.id.zipcode);
		
	}
	
	/**
	 * Checks that the parent levels are chosen, then fills the shared dialog with the children of
	 * the selected parent read from AreaDao. Provinces are loaded with parent 1, cities by the
	 * province's status and districts by the city's status.
	 */
	@SuppressLint("NewApi")
	private void showRegionPicker(int level ){
		if(level== StatusItem.TYPE_TWO){
			if(selectedProvince==null){
				showToast(getString(R.string.chose_province_err));
				return;
			}
		}else if(level== StatusItem.TYPE_THREE){
			if(selectedProvince==null){
				showToast(getString(R.string.chose_province_err));
				return;
			}
			if(selectedCity==null){
				showToast(getString(R.string.chose_city_err));
				return;
			}
		}
		if (regionDialog==null)
		{
			regionDialog =new Dialog(this, R.style.MyDialog);
			regionDialog.setCancelable(false);
		}
		// A fresh view is inflated on every call, so listView and the close button are bound again
		// each time.
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_select_item, null);
		regionDialog.setContentView(view);
		WindowManager.LayoutParams layoutParams=regionDialog.getWindow().getAttributes();
		int width=0;
		// Display.getSize needs API 13; older devices fall back to the display's getWidth.
		if (Build.VERSION.SDK_INT >= 13) {
			Point size = new Point();
			regionDialog.getWindow().getWindowManager().getDefaultDisplay().getSize(size);
			width=size.x;
		}else{
			width=regionDialog.getWindow().getWindowManager().getDefaultDisplay().getWidth();
		}
		// Eighty percent of the display width, for example 864 px on a 1080 px wide display.
		layoutParams.width = (int) (0.8*width);
		layoutParams.height=WindowManager.LayoutParams.WRAP_CONTENT;
		TextView  title = (TextView) view.findViewById(R.id.item_title);
		ImageView closeButton = (ImageView) view.findViewById(R.id.close);
		closeButton.setOnClickListener(this);
		listView = (ListView) view.findViewById(R.id.listview);
		listView.setOnItemClickListener(this);
		// Created once and holding areas by reference, so clearing and refilling areas and then
		// calling notifyDataSetChanged updates the list.
		if(areaAdapter==null){
			areaAdapter=new AreaAdapter(areas);
		}
		listView.setAdapter(areaAdapter);
		areas.clear();
		if(level== StatusItem.TYPE_ONE){
			title.setText(R.string.chose_province);
			areas.addAll(AreaDao.getInstance(this).getAreasByTypeAndParent(StatusItem.TYPE_ONE, 1));
		}else if(level== StatusItem.TYPE_TWO){
			title.setText(R.string.chose_city);
			areas.addAll(AreaDao.getInstance(this).getAreasByTypeAndParent(StatusItem.TYPE_TWO, selectedProvince.status));
		}else if(level== StatusItem.TYPE_THREE){
			title.setText(R.string.chose_area);
			areas.addAll(AreaDao.getInstance(this).getAreasByTypeAndParent(StatusItem.TYPE_THREE, selectedCity.status));
		}
		// A level with no entries gets a single "all" entry with status 0, so the user can still
		// finish the choice.
		if(areas.size()==0){
			StatusItem statusItem = new StatusItem(0, getString(R.string.all), 0,StatusItem.TYPE_THREE);
			areas.add(statusItem);
		}
		areaAdapter.notifyDataSetChanged();
		regionDialog.show();
	}
	private void showToast(String msg){
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
	/**
	 * Shows the progress dialog before queuing the task; AddrHandler dismisses it when the result
	 * message arrives.
	 */
	private void addNewAddress(String memberId,String consignee,String email,int province,int city,int district,String address,String mobile,String telephone,String zipcode){
		showProgress();
		TaskExecutor.execute(new AddAddrTask(this,memberId,consignee,email,province,city,district,address,mobile,telephone,zipcode));
		
	}
	
	/**
	 * Same flow as addNewAddress, with the existing address id included so the task updates rather
	 * than creates.
	 */
	private void updateAddress(String memberId,int addrsId,String consignee,String email,int province,int city,int district,String address,String mobile,String telephone,String zipcode){
		showProgress();
		TaskExecutor.execute(new UpdateAddrTask(this,memberId,addrsId,consignee,email,province,city,district,address,mobile,telephone,zipcode));
	}
	
	/**
	 * Checks consignee, region, street and mobile in that order and shows a toast for the first
	 * failure only. Telephone and zip code are optional.
	 */
	private boolean validateInput(String consignee,String address,String phone){
		if(TextUtils.isEmpty(consignee)){
			showToast(getString(R.string.consignee_err));
			return false;
		}
		if(selectedProvince==null|| selectedCity==null|| selectedArea==null ){
			showToast(getString(R.string.regions_err));
			return false;
		}
		if(TextUtils.isEmpty(address)){
			showToast(getString(R.string.address_err));
			return false;
		}
		if(TextUtils.isEmpty(phone)){
			showToast(getString(R.string.phone_err));
			return false;
		}
	
		return true;
}
	
	/**
	 * The layout is put into the window after show(), because the AlertDialog installs its own
	 * content when it is first shown and would replace one set earlier.
	 */
	private void showProgress(){
		if (loadingDialog==null){
			loadingDialog =new AlertDialog.Builder(this).create();
			loadingDialog.setCanceledOnTouchOutside(false);
		}
		loadingDialog.show();
		Window window =loadingDialog.getWindow();
		window.setContentView(R.layout.dialog_progress);
		TextView content = (TextView) window.findViewById(R.id.dialog_content); 
		content.setText(getString(R.string.handleing));
		
	}
	public void dismissProgress(){
		if (loadingDialog!=null){
			loadingDialog.dismiss();
		}
	}
	
	/**
	 * Shows the summary view: three tappable fields for province, city and district filled in from
	 * the current selections, plus cancel and confirm buttons. Tapping a field switches the same
	 * dialog to that level's list. Width is 90 percent of the display and is applied through
	 * setAttributes.
	 */
	@SuppressLint("NewApi")
	private void showAreaPicker(){
		if (regionDialog==null)
		{
			regionDialog =new Dialog(this, R.style.MyDialog);
			regionDialog.setCancelable(false);
		}
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_select_area, null);
		regionDialog.setContentView(view);
		WindowManager.LayoutParams layoutParams=regionDialog.getWindow().getAttributes();
		int width=0;
		
		if (Build.VERSION.SDK_INT >= 13) {
			Point size = new Point();
			regionDialog.getWindow().getWindowManager().getDefaultDisplay().getSize(size);
			width=size.x;
		}else{
			width=regionDialog.getWindow().getWindowManager().getDefaultDisplay().getWidth();
		}
		layoutParams.width = (int) (0.9*width);
		layoutParams.height=WindowManager.LayoutParams.WRAP_CONTENT;
		regionDialog.getWindow().setAttributes(layoutParams);
		Button cancelButton = (Button) view.findViewById(R.id.cancel);
		Button okButton = (Button) view.findViewById(R.id.sure);
		cancelButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
		provinceView = (TextView) view.findViewById(R.id.province);
		provinceView.setOnClickListener(this);
		if (selectedProvince!=null)
			provinceView.setText(selectedProvince.title);
		
		cityView = (TextView) view.findViewById(R.id.city);
		cityView.setOnClickListener(this);
		if (selectedCity!=null)
			cityView.setText(selectedCity.title);
		
		areaTextView = (TextView) view.findViewById(R.id.area_text);
		areaTextView.setOnClickListener(this);
		if (selectedArea!=null)
			areaTextView.setText(selectedArea.title);
		
		regionDialog.show();
		
	}
	
	private void dismissRegionPicker(){
		if(regionDialog!=null){
			regionDialog.dismiss();
		}
	}
	/**
	 * Only statuses 3103 and 3105 are handled. A null holder posts 3001, and otherwise the
	 * response text in result.name is posted as 3002 for AddrHandler to parse.
	 */
	@Override
	public void onResult(int status, TaskHolder result) {
		switch(status){
		case 3103:
		case 3105:
			if(result==null){
				handler.sendEmptyMessage(3001);
			}else{
				Message message = handler.obtainMessage();
				message.what=3002;
				message.obj= result.name;
				handler.sendMessage(message);
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right_button:
			String consignee = consigneeEdit.getText().toString();
			String address = addressEdit.getText().toString();
			String phone =mobileEdit.getText().toString();
			String telephone =telephoneEdit.getText().toString();
			String zipCode =zipcodeEdit.getText().toString();
			if (validateInput(consignee, address,phone)){
				// An empty zip code is sent as null rather than as an empty string.
				if(TextUtils.isEmpty(zipCode))
					zipCode=null;
			
				// The mobile and telephone fields are sent as entered; email is
				// always null.
				if (editMode==1){
					updateAddress(BaseApplication.userId, editingItem.addressId, consignee, null,selectedProvince.status,selectedCity.status,selectedArea.status,address, phone,telephone, zipCode);
				}else{
					addNewAddress(BaseApplication.userId, consignee, null,selectedProvince.status,selectedCity.status,selectedArea.status,address, phone,telephone, zipCode);
				}
			}
			break;
		case R.id.area:
			showAreaPicker();
			break;
		// The list view's close icon switches back to the summary view instead of closing the
		// dialog.
		case R.id.close:
			showAreaPicker();
			break;
		case R.id.province:
			currentLevel=StatusItem.TYPE_ONE;
			showRegionPicker(currentLevel);
			break;
		case R.id.city:
			currentLevel= StatusItem.TYPE_TWO;
			showRegionPicker(currentLevel);
			break;
		case R.id.area_text:
			currentLevel= StatusItem.TYPE_THREE;
			showRegionPicker(currentLevel);
			break;
		// Closes the shared dialog and keeps any selections already made; the area field is not
		// updated.
		case R.id.cancel:
			dismissRegionPicker();
			break;		
		case R.id.sure:
			// Shows a toast for each missing level and keeps the dialog open. When all three
			// levels are set, the titles are joined with spaces into the form's area field.
			if (selectedProvince==null|| selectedCity==null|| selectedArea==null )
			{
				if (selectedProvince==null)
				showToast(getString(R.string.chose_province_err));
				if (selectedCity==null)
				showToast(getString(R.string.chose_city_err));
				if (selectedArea==null)
				showToast(getString(R.string.chose_area_err));
				return;
			}else{
				dismissRegionPicker();
				areaView.setText(selectedProvince.title+"  "+selectedCity.title+"   "+selectedArea.title);
			}
			break;
			
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addaddress);
		setSupportActionBar((Toolbar)findViewById(R.id.toolbar));
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayShowHomeEnabled(true);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		initViews();
		SessionManager.getInstance(this).addListener(this);
		// In edit mode each region is looked up by id through AreaDao. A province or city that is
		// not found stays null and is left out of the shown text, and validateInput then rejects
		// the save until it is chosen again. A district that is not found falls back to the same
		// "all" entry with status 0 that showRegionPicker uses.
		editingItem= (Address) getIntent().getSerializableExtra("ConsigneeItem");
		if (editingItem!=null){
			editMode=1;
			getSupportActionBar().setTitle(R.string.edit_address);
			consigneeEdit.setText(editingItem.consignee);
			addressEdit.setText(editingItem.address);
			mobileEdit.setText(editingItem.mobile);
			telephoneEdit.setText(editingItem.tel);
			zipcodeEdit.setText(editingItem.zipcode);
			
			StringBuilder builder = new StringBuilder();
            selectedProvince= AreaDao.getInstance(this).getAreaById(editingItem.province);
            if (selectedProvince!=null)
            	builder.append(selectedProvince.title);
            
            selectedCity=AreaDao.getInstance(this).getAreaById(editingItem.city);
            if(selectedCity!=null)
            	builder.append(" ").append(selectedCity.title);
           
            selectedArea=AreaDao.getInstance(this).getAreaById(editingItem.district);
            if (selectedArea==null){
    			StatusItem statusItem = new StatusItem(0, getString(R.string.all), 0,StatusItem.TYPE_THREE);
    			selectedArea=statusItem;
    		}
            builder.append(" ").append(selectedArea.title);
            areaView.setText(builder.toString());
		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters from SessionManager and drops pending handler messages, so no task result is
		// acted on after the activity is gone.
		SessionManager.getInstance(this).removeListener(this);
		if (areas!=null){
			areas.clear();
			areas =null;
		}
		handler.removeCallbacksAndMessages(null);
	}
	
	
	/**
	 * Created on the main thread as a field, so handleMessage runs there. It holds the activity
	 * weakly so a pending message does not keep a destroyed activity reachable, and a message
	 * arriving after the activity is collected is ignored.
	 */
	private static class AddrHandler extends Handler{
	  private final WeakReference<AddAddrActivity> activityRef;
		public AddrHandler(AddAddrActivity activity){
		  activityRef =new WeakReference<AddAddrActivity>(activity);
	  }
	  @Override
	  public void handleMessage(Message msg) {
		  super.handleMessage(msg);
		if (activityRef.get() !=null){
			activityRef.get().dismissProgress();
			switch (msg.what) {
			case 3002:
				String result =(String) msg.obj;
				// Error code 0 leads to a success toast, RESULT_OK and finish. Any other code is
				// looked up in ShopConstants.errorMessages for the toast text, and the form stays
				// open.
				int status=ResponseParser.getErrorCode(result);
				if(status==0){
					if(activityRef.get().editMode==1)
						activityRef.get().showToast(activityRef.get().getString(R.string.edit_address_succ));
					else 
						activityRef.get().showToast(activityRef.get().getString(R.string.add_address_succ));
					activityRef.get().setResult(Activity.RESULT_OK);
					activityRef.get().finish();
				}else{
					activityRef.get().showToast(ShopConstants.errorMessages.get(status));
					}
				break;
			case 3001:
				activityRef.get().showToast(activityRef.get().getString(R.string.dofail));
				break;
			default:
				break;
			}
		
		  }
	  }
	}

	/**
	 * Lists the titles in areas. Each row's TextView is stored as the row's tag, so recycled rows
	 * skip findViewById.
	 */
	private class AreaAdapter extends BaseAdapter{
		ArrayList<StatusItem> items =new ArrayList<StatusItem>();
		
		public  AreaAdapter(ArrayList<StatusItem> items){
	      	this.items =items;
	    }
		
	    public StatusItem getItemAt(int index){
			return  items.get(index);
		}
	    @Override
		public int getCount() {
			return items.size();
			
		}
	
			@Override
			public Object getItem(int position) {
				return getItemAt(position);

			}

			@Override
			public long getItemId(int position) {
				return position;
			}


		
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView textView;
				if (convertView == null) {
					convertView=LayoutInflater.from(AddAddrActivity.this).inflate(R.layout.item_area, null);
			        textView = (TextView) convertView.findViewById(R.id.text);
			        convertView.setTag(textView);
			    } else {
			        textView = (TextView) convertView.getTag();
			    }
				textView.setText(getItemAt(position).title);
				return convertView;
			}

	}

	/**
	 * Sets the selection for the level being shown and clears the levels below it, then switches
	 * the dialog back to the summary view so the new choice is displayed.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (parent.getId()) {
		case R.id.listview:
			if(currentLevel==StatusItem.TYPE_ONE){
				selectedProvince=areas.get(position);
				selectedCity=null;
				selectedArea=null;
			}else if(currentLevel== StatusItem.TYPE_TWO){
				selectedCity=areas.get(position);
				selectedArea=null;
			}else if(currentLevel== StatusItem.TYPE_THREE){
				selectedArea=areas.get(position);
			}
			showAreaPicker();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Pause and resume are reported to the Analytics agent to match the activity's lifecycle.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		Analytics.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Analytics.onResume(this);
	}






}
