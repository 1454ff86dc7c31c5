/*
 * Shows and edits one care record that the server finds by the "detailid" extra, and sends the
 * edits back. init binds the click and touch listeners, fills the image grid with four empty
 * slots, then starts two requests: one loads the status options and one loads the record. The
 * record response fills the views and the fields salesstatus, nexttime, visittime and custid,
 * which the pickers change and saveFileDetailTask sends. Images come from the gallery or camera
 * through onActivityResult and are uploaded; a finished upload or delete calls
 * queryFileDetailTask(false), which rebuilds only the grid. Template results are routed by flag
 * and inlogo, which onActivityResult checks before any other request code.
 */
package com.obdebex.activity.today;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;
import com.squareup.okhttp.Request;
import com.squareup.picasso.Picasso;
import com.obdebex.R;
import com.obdebex.activity.custom.CustomDetailActivity;
import com.obdebex.activity.custom.PrivacyActivity;
import com.obdebex.activity.job.daily.DailyTempleteActivity;
import com.obdebex.apputil.AppConst;
import com.obdebex.apputil.GetPathFromUri4kitkat;
import com.obdebex.apputil.LuBanLisUtil;
import com.obdebex.apputil.SimpleBaseAdapter;
import com.obdebex.apputil.StringUtil;
import com.obdebex.apputil.toast.AppContext;
import com.obdebex.apputil.toast.AppToast;
import com.obdebex.constant.GlobalConstant;
import com.obdebex.constant.beautician.BeauticianCommand;
import com.obdebex.ui.activity.base.BaseActivity;
import com.obdebex.utils.network.HttpClient;
import com.obdebex.utils.network.HttpClientBase;
import com.obdebex.view.NoScrollGridView;
import com.obdebex.view.dialog.DialogHelper;
import com.obdebex.view.dialog.WaitDialog;
import com.obdebex.vo.baseinfo.BaseKeyValueInfoVO;
import com.obdebex.vo.baseinfo.ImageURLInfoVO;
import com.obdebex.vo.baseinfo.MessageVO;
import com.obdebex.vo.files.FileDetailInfoVO;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FileDetailActivity extends BaseActivity implements View.OnTouchListener
{
    private NoScrollGridView mGridView;
    private EditText effectText, reactionText, suggestText, examcontentText, gwexamcontentText;
    /**
     * Holds the date value from before a picker opened, so that cancelling can restore it; both
     * date pickers share this one field.
     */
    private String choosedDate;
    /**
     * Filled by getListTask and shown by salesstatusChooseItem; if that request fails or has not
     * returned, the status dialog opens with no rows.
     */
    private List<BaseKeyValueInfoVO> salesstatusList = new ArrayList<BaseKeyValueInfoVO>();
    private String detailid, custid, salesstatus, nexttime, visittime;
    /**
     * Always four slots: init and update(false) seed four empty entries, and update overwrites at
     * most the first four with server images. A slot whose id is blank acts as an "add image" cell
     * in MyAdapter.
     */
    private List<ImageURLInfoVO> mList = new ArrayList<ImageURLInfoVO>();
    private MyAdapter mAdapter;
    private static final int PHOTO_REQUEST_GALLERY = 2;// 相册
    private static final int PHOTO_REQUEST_CAMERA = 1;// 相机
    /**
     * Static and written to the saved state, so the camera result can still rebuild the output
     * file path after the activity is recreated.
     */
    private static String photoNAME;
    
	/**
	 * Set just before a template screen is opened; while it is true, onActivityResult handles only
	 * the template result and then clears it.
	 */
	private boolean flag;
    private String permissionInfo; 
    /**
     * Request code that getPersimmions passes to requestPermissions.
     */
    private final int SDK_PERMISSION_REQUEST = 127; 
    /**
     * Picks which text field gets the template text: 1 is suggestText, 2 is examcontentText and 3
     * is gwexamcontentText.
     */
    private int inlogo =  0;  
    
    @Override
    protected void init(Bundle savedInstanceState)
    {
        super.init(savedInstanceState);
        // Restores the pending camera file name when the activity is recreated while the camera
        // app is open.
        if (savedInstanceState != null && savedInstanceState.containsKey("photoNAME"))
        {
            photoNAME = savedInstanceState.getString("photoNAME");
        }
        ((TextView)findViewById(R.id.head_title)).setText("护理记录");
        
        findViewById(R.id.navBack).setOnClickListener(this);
        findViewById(R.id.id_filedetail_custname_layout).setOnClickListener(this);
        findViewById(R.id.id_filedetail_nexttime_layout).setOnClickListener(this);
        findViewById(R.id.id_filedetail_visittime_layout).setOnClickListener(this);
        findViewById(R.id.id_filedetail_save).setOnClickListener(this);
        findViewById(R.id.id_filedetail_six_layout).setOnClickListener(this);
        findViewById(R.id.id_filedetail_context_layout).setOnClickListener(this);
        
        findViewById(R.id.muban).setOnClickListener(this);
        findViewById(R.id.id_daily_save).setOnClickListener(this);
        
        findViewById(R.id.cmuban).setOnClickListener(this);
        findViewById(R.id.id_dailydz_save).setOnClickListener(this);
        
        findViewById(R.id.dmuban).setOnClickListener(this);
        findViewById(R.id.id_dailycon_save).setOnClickListener(this);

        
        // Without a detail id the screen loads nothing and the image grid is never bound.
        detailid = getIntent().getStringExtra("detailid");
        effectText = (EditText)findViewById(R.id.id_filedetail_effect);
        reactionText = (EditText)findViewById(R.id.id_filedetail_reaction);
        suggestText = (EditText)findViewById(R.id.id_filedetail_suggest);
        // The three long text fields get this touch listener so that they can scroll inside a
        // scrolling parent (see onTouch).
        suggestText.setOnTouchListener(this);
        examcontentText = (EditText)findViewById(R.id.id_filedetail_examcontent);
        examcontentText.setOnTouchListener(this);
        gwexamcontentText = (EditText)findViewById(R.id.id_filedetail_gwexamcontent);
        gwexamcontentText.setOnTouchListener(this);
        // The early return comes after the EditText lookups, so onClick and onTouch can still use
        // those fields. mGridView and mAdapter stay null, and no request is sent.
        if (StringUtil.isBlank(detailid))
        {
            return;
        }
        
        // Four empty placeholders so the grid shows four "add" cells before the record arrives;
        // update later swaps in real images by index.
        mList.add(new ImageURLInfoVO());
        mList.add(new ImageURLInfoVO());
        mList.add(new ImageURLInfoVO());
        mList.add(new ImageURLInfoVO());
        mGridView = (NoScrollGridView)findViewById(R.id.id_filedetail_grid);
        mAdapter = new MyAdapter(this, mList);
        mGridView.setAdapter(mAdapter);
        
        // Both calls are asynchronous, so their responses can arrive in either order; the status
        // list only matters once the user opens the status dialog.
        getListTask();
        queryFileDetailTask(true);
        
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putString("photoNAME", photoNAME);
    }
    
    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_file_detail;
    }
    
    private void getPersimmions() { 
		// Runtime checks apply only from Android M up; on older versions the method does nothing.
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) { 
			ArrayList<String> permissions = new ArrayList<String>();

			if (checkSelfPermission(Manifest.permission.CAMERA)!= PackageManager.PERMISSION_GRANTED) {
				permissions.add(Manifest.permission.CAMERA);
			}

			if(addPermission(permissions, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
				permissionInfo += "Manifest.permission.WRITE_EXTERNAL_STORAGE Deny \n"; 
			}
			if(addPermission(permissions, Manifest.permission.CAMERA)){
				permissionInfo += "Manifest.permission.CAMERA Deny \n";
			}
			if(addPermission(permissions, Manifest.permission.READ_PHONE_STATE)){
				permissionInfo += "Manifest.permission.READ_PHONE_STATE Deny \n";
			}

			if (permissions.size() > 0) {
				requestPermissions(permissions.toArray(new String[permissions.size()]), SDK_PERMISSION_REQUEST);
			}
		}
	}

	/**
	 * Returns true when the permission is already granted, or when the system says a rationale is
	 * due. It returns false only after it has added the permission to the list, and the caller
	 * adds to permissionInfo only when it gets true.
	 */
	private boolean addPermission(ArrayList<String> permission, String permissionname) {
		if(checkSelfPermission(permissionname)!= PackageManager.PERMISSION_GRANTED) {

			if(shouldShowRequestPermissionRationale(permissionname)){
				return true;
			}
			else {
				permission.add(permissionname);
				return false;
			}
		}
		return true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Leaves results to the base class; this activity takes no action of its own on a grant or
		// a denial.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}    
    
    @Override
    public void onClick(View v)
    {
        super.onClick(v);
        Intent intent;
        switch (v.getId())
        {
            case R.id.id_filedetail_custname_layout:
                intent = new Intent(FileDetailActivity.this, CustomDetailActivity.class);
                // Uses the custid from the loaded record, and falls back to the intent extra when
                // the record has not loaded yet.
                intent.putExtra("custid", custid != null ? custid : getIntent().getStringExtra("custid"));
                startActivity(intent);
                break;
            case R.id.id_filedetail_nexttime_layout:
                nexttimeChooseItem();
                break;
            case R.id.id_filedetail_visittime_layout:
                visittimeChooseItem();
                break;
            case R.id.id_filedetail_save:
                // Without a detail id nothing was loaded, so there is no record to save.
                if (StringUtil.isBlank(detailid)) {
                    break;
                }
                saveFileDetailTask();
                break;
            case R.id.id_filedetail_six_layout:
                salesstatusChooseItem();
                break;
            case R.id.id_filedetail_context_layout:
                intent = new Intent(FileDetailActivity.this, PrivacyActivity.class);
                intent.putExtra("custid", custid != null ? custid : getIntent().getStringExtra("custid"));
                startActivity(intent);
                break;
            case R.id.navBack:
            	finish();
				break;
				
			case R.id.muban:
				// flag and inlogo must be set before the template screen starts, so that its
				// result is routed to suggestText.
				flag = true; inlogo = 1;
				intent = new Intent(FileDetailActivity.this, DailyTempleteActivity.class);
				intent.putExtra("title", "护理模版");
				// The template screen is expected to return result code 6101 with a "content"
				// extra; onActivityResult checks both.
				startActivityForResult(intent, 6100);

				break;
			case R.id.id_daily_save:
				// Module numbers go to the server as they are: 3 for suggestText, 5 for
				// examcontentText and 4 for gwexamcontentText.
				saveMessageTask(suggestText.getText().toString().trim(),  3);
				break;
				
			case R.id.cmuban:
				 flag = true; inlogo = 3;
				intent = new Intent(FileDetailActivity.this, DailyTempleteActivity.class);
				intent.putExtra("title", "顾问批阅");
				startActivityForResult(intent, 6100);

				break;
			case R.id.id_dailydz_save:
				saveMessageTask(examcontentText.getText().toString().trim(),  5);
				break;
				
			case R.id.dmuban:
				 flag = true; inlogo = 2;
				intent = new Intent(FileDetailActivity.this, DailyTempleteActivity.class);
				intent.putExtra("title", "店长批阅");
				startActivityForResult(intent, 6100);

				break;
			case R.id.id_dailycon_save:
				saveMessageTask(gwexamcontentText.getText().toString().trim(),  4);
				break;
            default:
                break;
        }
    }
	/**
	 * 保存模版数据
*/
	private void saveMessageTask(String content, int module)
	{
		// Blank content is rejected with a toast before any dialog or request.
		if (StringUtil.isBlank(content))
		{
			AppToast.show("内容不能为空！");
			return;
		}
		final WaitDialog waitDialog = DialogHelper.getWaitDialog(this, "正在处理...");
		waitDialog.setCanceledOnTouchOutside(false);
		waitDialog.show();
		
		Map<String, Object> map = new HashMap<String, Object>();
		// The body holds only the module number and the text; no detail id is sent with it.
		map.put("module", module);
		map.put("content", content);
		
		HttpClientBase.postAsyn(this, AppContext.getContext().getToken(), BeauticianCommand.SAVE_MESSAGE, map, new HttpClientBase.ResultCallback()
		{
			@Override
			public void doSuccess(String obj)
			{
				waitDialog.dismiss();
				AppToast.show("保存成功！");
			}

			@Override
			public void doFail(String object)
			{
				// On failure the dialog closes with no message to the user.
				waitDialog.dismiss();
			}
			
		});
	}
    
    private void salesstatusChooseItem()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Each row shows one status name from salesstatusList, using the platform's one-line list
        // layout.
        BaseAdapter adapter = new SimpleBaseAdapter<BaseKeyValueInfoVO>(this, salesstatusList)
        {
            @Override
            public View getItemView(int position, View convertView, ViewHolder holder)
            {
                BaseKeyValueInfoVO obj = (BaseKeyValueInfoVO)getItem(position);
                TextView tv = (TextView)holder.getView(android.R.id.text1);
                tv.setText(obj.name);
                return convertView;
            }
			
            @Override
            public int getItemResource()
            {
                return android.R.layout.simple_list_item_1;
            }
			
        };
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // which is the row index, so it indexes salesstatusList directly. The id is stored
                // for saveFileDetailTask and the name is shown on screen.
                salesstatus = salesstatusList.get(which).id;
                ((TextView)findViewById(R.id.id_filedesix_next)).setText(salesstatusList.get(which).name);
            }
        };
        builder.setAdapter(adapter, listener);
        builder.create().show();
    }
    
    private void nexttimeChooseItem()
    {
        Calendar cd = Calendar.getInstance();
        cd.setTimeInMillis(System.currentTimeMillis());
        int year = cd.get(Calendar.YEAR);
        int month = cd.get(Calendar.MONTH);
        // With no date set, the picker opens on the day after today.
        int day = cd.get(Calendar.DATE) + 1;
        if (!StringUtil.isBlank(nexttime))
        {
            // Expects "year-month-day". With fewer than three parts the picker does not open at
            // all, and a part that is not a number makes Integer.valueOf throw
            // NumberFormatException.
            String[] arr = nexttime.split("-");
            if (arr.length < 3)
            {
                return;
            }
            year = Integer.valueOf(arr[0]);
            // The text month counts from 1 but Calendar and DatePicker count from 0, so a month
            // part of 3 becomes index 2.
            month = Integer.valueOf(arr[1]) - 1;
            day = Integer.valueOf(arr[2]);
        }
		
        // Saves the current value so that onCancel can put it back.
        choosedDate = nexttime;
        DatePickerDialog dpd = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener()
        {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
            {
                // The parts are not zero-padded (month index 2, day 5 gives "year-3-5"), and that
                // form parses again with the split above.
                nexttime = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                ((TextView)findViewById(R.id.id_filedetail_nexttime)).setText(nexttime);
            }
        }, year, month, day);
        dpd.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                // Cancelling restores the value from before the picker opened, and redraws the
                // label with it.
                nexttime = choosedDate;
                ((TextView)findViewById(R.id.id_filedetail_nexttime)).setText(nexttime);
            }
        });
        dpd.show();
    }
    
    private void visittimeChooseItem()
    {
        Calendar cd = Calendar.getInstance();
        cd.setTimeInMillis(System.currentTimeMillis());
        int year = cd.get(Calendar.YEAR);
        int month = cd.get(Calendar.MONTH);
        // Same flow as nexttimeChooseItem, but it works on visittime and its label.
        int day = cd.get(Calendar.DATE) + 1;
        if (!StringUtil.isBlank(visittime))
        {
            String[] arr = visittime.split("-");
            if (arr.length < 3)
            {
                return;
            }
            year = Integer.valueOf(arr[0]);
            month = Integer.valueOf(arr[1]) - 1;
            day = Integer.valueOf(arr[2]);
        }
		
        // Saves the current visit date so that onCancel can restore it.
        choosedDate = visittime;
        DatePickerDialog dpd = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener()
        {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
            {
                // Same unpadded year-month-day form as nexttime.
                visittime = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                ((TextView)findViewById(R.id.id_filedetail_visittime)).setText(visittime);
            }
        }, year, month, day);
        dpd.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                visittime = choosedDate;
                ((TextView)findViewById(R.id.id_filedetail_visittime)).setText(visittime);
            }
        });
        dpd.show();
    }
    

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		 // When the touched field is one of the three long fields and its text overflows, the
		 // parent is told not to take the touch, so the drag scrolls the text and not the page.
		 if ((v.getId() == R.id.id_filedetail_suggest && canVerticalScroll(suggestText)) || (v.getId() == R.id.id_filedetail_gwexamcontent && canVerticalScroll(gwexamcontentText))|| (v.getId() == R.id.id_filedetail_examcontent && canVerticalScroll(examcontentText))){
	            v.getParent().requestDisallowInterceptTouchEvent(true);
	            if (event.getAction() == MotionEvent.ACTION_UP)
	            {
	                // The parent's claim is given back when the finger lifts, so later touches
	                // outside the field scroll the page again.
	                v.getParent().requestDisallowInterceptTouchEvent(false);
	            }
	        }
		// Returning false lets the EditText go on with its normal handling of the touch (cursor,
		// scrolling).
		return false;
	}
	
	private boolean canVerticalScroll(EditText editText) {  
        int scrollY = editText.getScrollY();  
        // scrollRange is the text layout height minus the visible content height. For example, a
        // 600 px layout in a 400 px view with 20 px top and bottom padding gives 600 - 360 = 240.
        int scrollRange = editText.getLayout().getHeight() - (editText.getHeight() - editText.getCompoundPaddingTop() - editText.getCompoundPaddingBottom());  
        int rangeBuff = scrollRange - 1;  
          
        // Zero means the text fits exactly; a negative range (short text) also gives false below,
        // since scrollY 0 is not greater than 0 and not less than a negative bound.
        if (scrollRange == 0){  
            return false;  
        }else{  
        	// 滑动条到最下或者最顶是,都应该让父控件获取事件
            return scrollY > 0 || scrollY < (rangeBuff);  
        }  
    }
	
	
	private void imageChooseItem(CharSequence[] items)
	{
		AlertDialog imageDialog = new AlertDialog.Builder(this).setTitle("上传图片").setIcon(android.R.drawable.ic_menu_gallery).setItems(items, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int item)
			{
				// The indexes follow the item order built in MyAdapter: 0 is the gallery and 1 is
				// the camera.
				if (item == 0)
				{// 手机相册
					gallery();
				}
				else if (item == 1)
				{// 手机拍照
					camera();
				}
			}
			
		}).create();
		imageDialog.show();
	}
	
	
	/**
	 * 相册
	 */
	public void gallery()
	{
		try
		{
			photoNAME = "mgc_" + System.currentTimeMillis() + ".jpg";
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setType("image/*");
			// The gallery result is handled under PHOTO_REQUEST_GALLERY, and the picked file is
			// then found from the returned Uri.
			startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
		}
		catch (Exception e)
		{
			// Any exception while starting the picker, for example when no app can handle
			// ACTION_PICK, shows an error dialog.
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle(R.string.alerttitle_error).setMessage(R.string.error_stogeerror).create();
			dialog.show();
		}
	}
	
	/**
	 * 拍照
	 */
	public void camera()
	{
		// The capture starts only after all three permissions are granted; on denial nothing
		// happens and no message is shown.
		Acp.getInstance(FileDetailActivity.this).request(new AcpOptions.Builder().setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_PHONE_STATE,Manifest.permission.CAMERA).build(),new AcpListener(){
            @Override
            public void onGranted() {
            	Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        		// Only when external storage is mounted does the intent get a target file; without
        		// it, no output file is named for the capture.
        		if (hasSdcard())
        		{
        			// A new timestamped name for each capture, kept in the static field so that
        			// onActivityResult can find the same file.
        			photoNAME = "mgc_" + System.currentTimeMillis() + ".jpeg";
        			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), photoNAME)));
        		}
        		startActivityForResult(intent, PHOTO_REQUEST_CAMERA);

            }

            @Override
            public void onDenied(List<String> permissions) {

            }
        });

	}

	private boolean hasSdcard()
	{
		// Treats only the MEDIA_MOUNTED state as usable storage.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			return true;
		}
		return false;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);
		
		// Checked first so that a template result never reaches the image branches. The flag is
		// cleared and the method returns even when the user backed out without choosing.
		if(flag){
			if(requestCode == 6100 && resultCode == 6101) {
				if(intent != null) {
					String content = intent.getStringExtra("content");
					if(inlogo == 1) {
						 
						suggestText.setText(content);
						
					} else if(inlogo == 2) {
						
						examcontentText.setText(content);
							 
					} else if(inlogo == 3) {
						
						gwexamcontentText.setText(content);
						 
					}
				} 
				
			}
			
			flag = false;
			return;
		}
		
		
		// FileImageActivity returns 3262 with a "deleteId" extra when the user deletes the opened
		// image.
		if(requestCode == 3261 && resultCode == 3262) {
			
			String deleteId = intent.getStringExtra("deleteId");
			deleteImageTask(deleteId);
			
		}
		
		// The gallery branch does not check resultCode; a cancelled pick is caught by the null
		// intent check instead.
		if (requestCode == PHOTO_REQUEST_GALLERY)
		{
			if (intent != null)
			{
				if (hasSdcard())
				{
					Uri uri = intent.getData();
					
					// Turns the content Uri into a file path; a null path stops with a toast and
					// nothing is uploaded.
					String path = GetPathFromUri4kitkat.getPath(this, uri);
					if (path == null)
					{
						AppToast.show("无法读取所选图片");
						return;
					}
					final File file = new File(path);
					// Size in whole MiB by integer division. A 2,500,000-byte file gives 2441 KiB
					// and then 2 MiB, so it goes to compression; anything under 2 MiB gives 0 or 1
					// and is uploaded as it is.
					long length = file.length() / 1024 / 1024;
					if (length > 1)
					{
						// The upload starts right after the compression call, on the same File
						// object.
						LuBanLisUtil.compressSingleListener(1, file, AppContext.getContext());
						
						saveImageTask(file);
					} else {

						saveImageTask(file);
					}
				}
				else
				{
					Toast.makeText(this, "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
				}
			}

			
		}
		else if (requestCode == PHOTO_REQUEST_CAMERA && resultCode == RESULT_OK)
		{
			if (hasSdcard())
			{
				// Rebuilds the path from photoNAME, which camera() used for EXTRA_OUTPUT.
				final File file = new File(Environment.getExternalStorageDirectory(), photoNAME);
				long length = file.length() / 1024 / 1024;

				if (length > 1)
				{
					LuBanLisUtil.compressSingleListener(1, file, AppContext.getContext());
					
					saveImageTask(file);
				} else {
					saveImageTask(file);
				}
				
			}
			else
			{
				Toast.makeText(this, "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
			}
		}
		
	}

    /**
     * With self true it fills every field, copies the editable values into the shared fields and
     * sets the role-based controls. With self false it only resets the grid to four placeholders
     * before the images are laid over them.
     */
    private void update(FileDetailInfoVO vo, boolean self)
    {
    	
        if (self)
        {
            ((TextView)findViewById(R.id.id_filedetail_custname)).setText(vo.name);
            ((TextView)findViewById(R.id.id_filedetail_time)).setText(vo.time);
            ((TextView)findViewById(R.id.id_filedetail_nexttime)).setText(vo.nexttime);
            ((TextView)findViewById(R.id.id_filedetail_visittime)).setText(vo.visittime);
            ((TextView)findViewById(R.id.id_filedetail_content)).setText(vo.content);
            ((TextView)findViewById(R.id.id_filedetail_beautname)).setText(vo.beautname);
            ((TextView)findViewById(R.id.id_filedesix_next)).setText(vo.salesstatusname);
            salesstatus = vo.salesstatus;
            nexttime = vo.nexttime;
            visittime = vo.visittime;
            custid = vo.custid;
            effectText.setText(vo.effect);
            reactionText.setText(vo.reaction);
            suggestText.setText(vo.suggest);
            
            examcontentText.setText(vo.examcontent);
            // Only a user type ending with the Manager id can edit the store-manager review;
            // everyone else also loses its save and template buttons.
            if(AppContext.getContext().getUserType().endsWith(AppConst.UserType.Manager.getId())) {
            	examcontentText.setEnabled(true);
            } else {
            	examcontentText.setEnabled(false);
            	examcontentText.setHint("只能店长操作");
            	findViewById(R.id.id_dailydz_save).setVisibility(View.GONE);
            	findViewById(R.id.dmuban).setVisibility(View.GONE);
            }
            gwexamcontentText.setText(vo.gwexamcontent);
            // The same gate for the consultant review field, which uses the Consultant id and its
            // own save and template buttons.
            if(AppContext.getContext().getUserType().endsWith(AppConst.UserType.Consultant.getId())) {
            	gwexamcontentText.setEnabled(true);
            } else {
            	gwexamcontentText.setEnabled(false);
            	gwexamcontentText.setHint("只能顾问操作");
            	findViewById(R.id.id_dailycon_save).setVisibility(View.GONE);
            	findViewById(R.id.cmuban).setVisibility(View.GONE);
            }
            
        }
        else
        {
        	mList.clear();
        	mList.add(new ImageURLInfoVO());
            mList.add(new ImageURLInfoVO());
            mList.add(new ImageURLInfoVO());
            mList.add(new ImageURLInfoVO());
        }
        
        if(vo.list != null && vo.list.size() > 0) {
        	
        	for (int i = 0; i < vo.list.size(); i++) {
        		
                // Replaces slot i in place and stops after index 3, so the grid stays at four. For
                // example, six server images fill slots 0 to 3 and the rest are not shown, while
                // two images leave slots 2 and 3 as "add" cells.
                mList.remove(i);
                mList.add(i, vo.list.get(i));
                if(i == 3) {
                	break;
                }
                
    		}
        }
        // The adapter shares mList with this activity, so this redraw picks up the changes made
        // above.
        mAdapter.notifyDataSetChanged();
        
    }
    
    private void queryFileDetailTask(boolean self)
    {
    	final WaitDialog waitDialog = DialogHelper.getWaitDialog(this, "正在处理...");
		waitDialog.setCanceledOnTouchOutside(false);
		waitDialog.show();
		
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("detailid", detailid);
        HttpClientBase.postAsyn(this, AppContext.getContext().getToken(), BeauticianCommand.QUERY_FILE_DETAIL, map, new HttpClientBase.ResultCallback()
        {
            @Override
            public void doSuccess(String obj)
            {
            	waitDialog.dismiss();
                TypeToken<FileDetailInfoVO> typeToken = new TypeToken<FileDetailInfoVO>()
                {
                };
                // Parses the whole response body as a FileDetailInfoVO.
                FileDetailInfoVO vo = new Gson().fromJson(obj, typeToken.getType());
                // self is the method parameter: true for the first load, false for refreshes after
                // an upload or delete.
                update(vo, self);
            }
            
            @Override
            public void doFail(String object)
            {
            	waitDialog.dismiss();
            }
            
        });
    }
    
    private void getListTask()
    {
        HttpClientBase.postAsyn(this, AppContext.getContext().getToken(), BeauticianCommand.QUERY_CUSTOM_SALESSTATUS, new HttpClientBase.ResultCallback()
        {
            @Override
            public void doSuccess(String obj)
            {
                TypeToken<List<BaseKeyValueInfoVO>> typeToken = new TypeToken<List<BaseKeyValueInfoVO>>()
                {
                };
                List<BaseKeyValueInfoVO> list = new Gson().fromJson(obj, typeToken.getType());
                // Appends to the list rather than replacing it; on failure the list stays as it
                // was.
                salesstatusList.addAll(list);
            }
			
            @Override
            public void doFail(String object)
            {
            }
        });
    }
    
    private void saveFileDetailTask()
    {
    	// Reads all five text fields, trimmed; the two review fields are sent even when disabled,
    	// carrying the loaded values.
    	String effectContent = effectText.getText().toString().trim();
    	String reactionContent = reactionText.getText().toString().trim();
    	String suggestContent = suggestText.getText().toString().trim();
    	String examcontentContent = examcontentText.getText().toString().trim();
    	String gwexamcontentContent = gwexamcontentText.getText().toString().trim();
    	
    	final WaitDialog waitDialog = DialogHelper.getWaitDialog(this, "正在处理...");
		waitDialog.setCanceledOnTouchOutside(false);
		waitDialog.show();
		
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("detailid", detailid);
        // These come from update or from the pickers; if the record never loaded, they are sent as
        // null.
        map.put("salesstatus", salesstatus);
        map.put("nexttime", nexttime);
        map.put("visittime", visittime);
        map.put("effect", effectContent);
        map.put("reaction", reactionContent);
        map.put("suggest", suggestContent);
        map.put("examcontent", examcontentContent);
        map.put("gwexamcontent", gwexamcontentContent);
        HttpClientBase.postAsyn(this, AppContext.getContext().getToken(), BeauticianCommand.SAVE_FILE_DETAIL, map, new HttpClientBase.ResultCallback()
        {
            @Override
            public void doSuccess(String obj)
            {
            	waitDialog.dismiss();
				if (obj != null)
				{
					TypeToken<MessageVO> typeToken = new TypeToken<MessageVO>()
					{
					};
					MessageVO messagevo = new Gson().fromJson(obj, typeToken.getType());
					// The server message is shown when there is one; otherwise a default "saved"
					// toast.
					if (messagevo == null || messagevo.message == null)
					{
						AppToast.show("保存成功！");
					}
					else
					{
						AppToast.show(messagevo.message);
					}
				}
				else
				{
					AppToast.show("保存成功！");
				}
				// The screen closes after any successful response, whatever the message says.
				finish();
            }
            
            @Override
            public void doFail(String object)
            {
            	waitDialog.dismiss();
            }
            
        });
    }

	private void saveImageTask(final File file) {
		
		// The dialog is shown in onBefore and dismissed in onAfter, not here.
		final WaitDialog waitDialog = DialogHelper.getWaitDialog(this, 	"正在处理...");
		waitDialog.setCanceledOnTouchOutside(false);
		
		String token = AppContext.getContext().getToken();
		
		// The detail id goes as a JSON string in the "fileinfo" form field, next to the token,
		// command and app fields.
		Map<String, Object> fileinfo = new HashMap<String, Object>();
		fileinfo.put("detailid", detailid);
		
		HttpClient.Param[] params = new HttpClient.Param[] { 
				new HttpClient.Param("token", token), 
				new HttpClient.Param("command", String.valueOf(BeauticianCommand.UPLOAD_FILE_IMAGE)), 
				new HttpClient.Param("apptype", "0"), 
				new HttpClient.Param("appversion", GlobalConstant.VERSION), 
				new HttpClient.Param("fileinfo", new Gson().toJson(fileinfo)) 
		};

		// Sends the file as a multipart field named "file", together with the params above.
		HttpClient.getUploadDelegate().postAsyn("https://m.server.example/deal.do", "file", file, params, new HttpClient.ResultCallback<String>() {

			@Override
			public void onError(Request request, Exception e) {
				AppToast.show("上传图片失败, 网络错误");
			}

			@Override
			public void onResponse(String response) {
				// The grid is reloaded only when the response flag is true. A missing flag throws
				// JSONException, which is logged, and the user is told the upload failed.
				if (response != null && !response.equals("")) {
					try {
						JSONObject jsonObject = new JSONObject(response);
						// getBoolean throws when "flag" is missing or is not a boolean, which
						// leads to the catch below.
						boolean flag = jsonObject.getBoolean("flag");
						String message = jsonObject.optString("message");
						String sysdate = jsonObject.optString("sysdate");
						String result = jsonObject.optString("result");
						
						if(flag) {
							// A successful upload reloads only the image grid (self false), so
							// unsaved text edits stay on screen.
							queryFileDetailTask(false);
						} else {
							AppToast.show(StringUtil.isBlank(message) ? "上传图片失败" : message);
						}

					} catch (JSONException e) {
						e.printStackTrace();
						Log.i("BaseHttpClient", "JSONObject解析错误");
						AppToast.show("上传图片失败");
					}
				} else {
					AppToast.show("返回数据为空或数据解析错误");
				}
			}

			@Override
			public void onBefore(Request request) {
				super.onBefore(request);
				waitDialog.show();
			}

			@Override
			public void onAfter() {
				super.onAfter();
				waitDialog.dismiss();
			}
		}, null);
		
	}
     
	private void deleteImageTask(String deleteId) {
		
		final WaitDialog waitDialog = DialogHelper.getWaitDialog(this, 	"正在处理...");
		waitDialog.setCanceledOnTouchOutside(false);
		waitDialog.show();
        
        Map<String, Object> map = new HashMap<String, Object>();
		map.put("deleteId", deleteId);
    	
        // Deletes by the id returned from FileImageActivity, then reloads the grid on success.
        HttpClientBase.postAsyn(this, AppContext.getContext().getToken(), BeauticianCommand.DELETE_FILE_IMAGE, map, new HttpClientBase.ResultCallback()
        {
            @Override
            public void doSuccess(String obj)
            {
            	waitDialog.dismiss();
            	queryFileDetailTask(false);
            }
            
            @Override
            public void doFail(String object)
            {
            	waitDialog.dismiss();
            	AppToast.show("删除失败！");
            }
            
        });
    }

	/**
     *  自定义适配器
     */
    private class MyAdapter extends SimpleBaseAdapter<ImageURLInfoVO>
    {
		
        public MyAdapter(Context ctx, List<ImageURLInfoVO> list)
        {
            super(ctx, list);
        }
		
        @Override
        public int getItemResource()
        {
            return R.layout.item_filedetail_image;
        }
		
        @Override
        public View getItemView(int position, View convertView, ViewHolder holder)
        {
            // Each cell loads the slot's URL with Picasso, and clicking the cell behaves
            // differently for filled and empty slots.
            final ImageURLInfoVO vo = (ImageURLInfoVO)getItem(position);
            ImageView imageView = (ImageView)holder.getView(R.id.item_filedetail_img);
            View commLayout = holder.getView(R.id.item_filedetail_bg);

            Picasso.with(context).load(vo.url).into(imageView);

			commLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// A blank id marks a placeholder, which opens the gallery or camera chooser to
					// add an image.
					if(StringUtil.isBlank(vo.id)) {
						CharSequence[] items = { "手机相册", "手机拍照" };
						imageChooseItem(items);
					} else {
						// A filled slot opens FileImageActivity with the whole item and req "2"; a
						// delete there comes back as result 3262 for request 3261.
						Intent intent = new Intent(FileDetailActivity.this, FileImageActivity.class);
						intent.putExtra("vo", vo);
						intent.putExtra("req", String.valueOf(2));
						
						startActivityForResult(intent, 3261);
						overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
					}
				}
			});
            
            return convertView;
        }
		
    }
    
}
