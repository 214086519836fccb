/*
 * Shows one shop's details on a screen laid out for a 640-unit-wide design, scaled to the real
 * screen width. onCreate reads the shop id and stores the views in static fields. onResume sets
 * the scale factor `per`, sizes the header and calls loadShopData, which shows a progress dialog
 * and starts a DataDownloadTask. showShop reads the shop's JSONObject from the map the task holds
 * and fills contentsLine with rows, image gallery and SNS buttons. The click handlers look the
 * same JSONObject up again, so they need the download to have filled that map.
 */
package travel.itours.obs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.taptwo.android.widget.CircleFlowIndicator;
import org.taptwo.android.widget.ViewFlow;

//店舗詳細画面
public class ShopDetailActivity extends Activity   implements DownloadImageTaskCallback{
	
	/**
	 * Set from the launching intent in onCreate; it is the key into the downloaded shop map and is
	 * part of each image URL built here.
	 */
	public static String shopId  = null;		//店舗ID

	private LinearLayout layout;		//LinearLayout

	private static final UrlImageView.OnImageLoadListener imageLoadListener = new UrlImageView.OnImageLoadListener() {
	    public void onStart(String url) {}
	    public void onComplete(String url) {}
	};
	
    /**
     * Kept static so showShop and every start* handler can reach the downloaded data through
     * downloadTask.shopData.shopData.
     */
    static DataDownloadTask downloadTask;		//downloadTask
    /**
     * Shared by loadShopData, doneYokane, showShop and the lifecycle callbacks; showShop sets it
     * to null, so the next loadShopData builds a new dialog.
     */
    static ProgressDialog mDialog;		//ProgressDialog
    
    /**
     * Views found in onCreate and stored statically so the static showShop can fill them without
     * an activity instance.
     */
    static TextView shopName;			//店舗名
    static LinearLayout contentsLine;		//contents
    static ScrollView scrollView;		//scrollView
    static RelativeLayout topLayout;		//topLayout
    /**
     * The activity that last ran onCreate; every static method uses it to build views, start
     * intents and show dialogs.
     */
    static Context ctx;			//context
    
    static ImageButton yokaneBtn;		//yokaneBtn
    static LinearLayout img1Line;		//img1Line
    static LinearLayout img2Line;		//img2Line
    static LinearLayout img3Line;		//img3Line
    static LinearLayout addressLine;		//addressLine
    static LinearLayout telLine;		//telLine
    static TextView address;			//address
    static ImageView addressBtn;		//addressBtn
    static TextView tel;			//tel
    
    static int prevWindowTag;		//prevWindowTag
    /**
     * Screen width divided by the 640-unit design width; every size in design units is multiplied
     * by it, e.g. width 1080 gives per 1.6875, so 100 units become (int)168.75 = 168 px.
     */
    static float per;		//per
    /**
     * Usable height in pixels: the full display height in onResume, and display height minus
     * status bar height in onWindowFocusChanged.
     */
    static float height;		//height
    
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_detail);		//setContentView
        
        // The launching intent must carry a "ShopId" extra, as startObjectDetail supplies;
        // getExtras() on an intent without extras gives null here.
        shopId = getIntent().getExtras().getString("ShopId");		//intent情報取得
    	
    	mDialog = new ProgressDialog(this);	// 初期化
        // Set before any static method runs, because loadShopData, showShop and the handlers all
        // build views and intents from ctx.
        ctx = this;
    	
        layout = new LinearLayout(this);	
		LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.shop_detail, layout);
        
        //get instance
        shopName = findViewById(R.id.shopdetail_shop_name);
        contentsLine = findViewById(R.id.contents);
        scrollView = findViewById(R.id.scrollView);
        topLayout = findViewById(R.id.shop_top);
        	
        mDialog = new ProgressDialog(this);
        
        prevWindowTag = 0;
        
        //back button
        ImageButton backButton = findViewById(R.id.header_btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        
	}
	
	@Override
	public void onSuccessDownloadImage(Bitmap image, int returnId) {
		
	}
	
	@Override
	public void onFailedDownloadImage(int resId) {
		
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {	//画面が回転する時
		super.onConfigurationChanged(newConfig);
	}
	
	public void backBtnPush() {	//BackPush
		
	}

	/**
	 * Dismisses the progress dialog if one exists and is showing; it does nothing when mDialog is
	 * null.
	 */
	public static void doneYokane() {	
		if (mDialog != null) {
            if ( mDialog.isShowing() ) {
                mDialog.dismiss();
            }
        }
	}
	
	public static void loadShopData() {	//店舗データの読み込み開始

		Log.d("shopguide", "loadShopData");

        if (mDialog == null) {
            mDialog = new ProgressDialog(ctx);
        }
        // Non-cancelable so the user cannot dismiss the progress dialog while the data is loading.
        mDialog.setCancelable(false);
        // A dialog still showing from an earlier load is dismissed before the same object gets a
        // new message and is shown again.
        if (mDialog != null) {
            if (mDialog.isShowing()) {
                mDialog.dismiss();
            }
        }
        
        mDialog.setMessage("データを読み込み中です");
        mDialog.show();

        // A new task is needed on each load, because an AsyncTask-style task can run only once;
        // all fields are set before execute so the task sees them when it starts.
        downloadTask = new DataDownloadTask();
        downloadTask.ctx = ctx;
        downloadTask.shopId = shopId;
        // Mode "0" and returnId 1 are passed to the task unchanged; their meaning lives in
        // DataDownloadTask.
        downloadTask.mode = "0";
        downloadTask.returnId = 1;
        downloadTask.execute();
    }
	
	 @Override
	    protected void onStop() {
	        // Cancels a showing progress dialog as the activity stops, so the dialog does not stay
	        // attached to a window that is leaving the screen.
	        if (mDialog != null) {
	            if (mDialog.isShowing()) {
	                mDialog.cancel();
	            }
	        }
	        super.onStop();
	    }
	 
	 @Override
	    protected void onPause() {
	        // Same cancel as in onStop, done earlier in the lifecycle, as soon as the activity
	        // loses the foreground.
	        if (mDialog != null) {
	            if (mDialog.isShowing()) {
	                mDialog.cancel();
	            }
	        }
	        super.onPause();
	    }

	 @Override
	 public void onWindowFocusChanged(boolean hasFocus){	//Activity状態時に呼び出す
	  
		 WindowManager w = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		 Rect rectgle= new Rect();
		 Window window= getWindow();
		 window.getDecorView().getWindowVisibleDisplayFrame(rectgle);
		 Display         d = w.getDefaultDisplay();// Displayクラスのインスタンス取得
		 
		 // The top of the visible frame equals the status bar height, which is taken off the
		 // display height so that bottom-anchored views sit above the screen edge.
		 int StatusBarHeight= rectgle.top;
		 int width = d.getWidth();
		 height = d.getHeight() -StatusBarHeight;
		 
		 per = (float)width/640;
		 
		 // Only direct children of topLayout that are MyImageButton are moved: each becomes a bar
		 // 640 by 100 units whose top margin puts it flush with the bottom.
		 for (int i = 0; i < topLayout.getChildCount(); i++) {
	            View v = topLayout.getChildAt(i);
	            if (v instanceof MyImageButton) {
	                RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams((int)(640*per), (int)(100*per));
	                // Example: display 1080 x 1920 with a 72 px status bar gives height 1848 and
	                // per 1.6875, so the bar is 1080 x 168 px with top margin (int)(1848 - 168.75)
	                // = 1679.
	                param.setMargins(0, (int)(height-100*per), 0, 0); // left,top,right,bottom
	                v.setLayoutParams(param);
	            }
	        }
	           
		 super.onWindowFocusChanged(hasFocus);
	 }

	@Override
    public void onPostResume() {
        super.onPostResume();
    }
	 
	@Override
	public void onResume() {	//Activity開始時
		super.onResume();

		WindowManager w = getWindowManager();	// WindowManagerの取得
		Display d = w.getDefaultDisplay();// Displayクラスのインスタンス取得
		float width = d.getWidth();
		
		height = d.getHeight();
		
		// Recomputed on each resume before loadShopData, so showShop always lays out with the
		// current screen width.
		per = width/640;
		
		TextView textView= findViewById(R.id.shopdetail_shop_name);
		RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) textView.getLayoutParams();
		// The title is placed 65 units from the top and is 70 units high, so it ends at 135 units;
		// showShop later starts the scroll view at exactly that offset.
		param.setMargins((int)(0*per), (int)(65*per), 0, 0);
		param.height = (int)(70*per);
		textView.setLayoutParams(param);
		
		ImageView imageView= findViewById(R.id.bg);
		// The background image fills a 640 x 1096-unit design screen.
		RelativeLayout.LayoutParams param1 = new RelativeLayout.LayoutParams((int)(640*per), (int)(1096*per));    
        param1.setMargins(0, 0, 0, 0); // left,top,right,bottom
        imageView.setLayoutParams(param1);
        
        ImageButton imageBtn= findViewById(R.id.header_btn_back);
		RelativeLayout.LayoutParams param2 = new RelativeLayout.LayoutParams((int)(100*per), (int)(60*per));   
        param2.setMargins((int)(0*per), (int)(0*per), 0, 0); // left,top,right,bottom
        imageBtn.setLayoutParams(param2);
        
        Log.d("shopguide", "onResume");
        // Runs on every resume, so returning from the dialer, maps or a browser reloads the data
        // and rebuilds the content.
        loadShopData();
        
	}
	
	public static void showShop() {	//店舗データを表示
		try {
            // Any exception from cancelling the dialog is ignored, and finally still clears
            // mDialog, so the next loadShopData creates a fresh dialog.
            if (mDialog != null) {
                if (mDialog.isShowing()) {
                    mDialog.cancel();
                }
            }
        } catch(IllegalArgumentException e) {
        } catch(Exception e) {
        } finally {
            mDialog = null;
        }
		
		// Looks up this shop's JSONObject by shopId in the map the download task filled; the rest
		// of the method builds views from it.
		JSONObject shopData = (JSONObject) downloadTask.shopData.shopData.get(shopId);
        
		try {
			RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
			// The top margin of 135 units puts the scrolling content right below the title, which
			// ends at 65 + 70 units.
			param.setMargins((int)(0*per), (int)(135*per), 0, 0); 
			scrollView.setLayoutParams(param);
			
			// Clears earlier rows first, because each resume reloads and calls this again; without
			// it the rows would pile up.
			contentsLine.removeAllViews();
			
			// The title text is only replaced when field_1001 exists, is not empty and is not JSON
			// null; otherwise the layout's existing text stays.
			if (shopData.has("field_1001") && shopData.getString("field_1001").length() > 0 && shopData.isNull("field_1001") == false) {
	        	shopName.setText(shopData.getString("field_1001"));
	        }
	        
	        // Transparent RelativeLayouts of fixed height act as vertical spacers between
	        // sections; here the gap is 30 units.
	        RelativeLayout line_blank = new RelativeLayout(ctx);
	        line_blank.setBackgroundColor(Color.parseColor("#00FFFFFF"));
	        LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams((int)(600*per), (int)(30*per));    
	        contentsLine.addView(line_blank,param1);	
	        
	        ArrayList<String> imageList = new ArrayList<String>(); 
	        int img_flag = 0;
	        // Each of img1 to img3 equal to 1 adds the URL of that numbered image, so the list
	        // keeps the order 1, 2, 3 and skips missing images; img_flag records whether any was
	        // added.
	        if (shopData.has("img1") && shopData.isNull("img1") == false && shopData.getInt("img1") == 1) {
	        	imageList.add("http://img.shopguide.example/object/102/" + shopId + "_1.jpg");
	        	img_flag = 1;
	        }
	        if (shopData.has("img2") && shopData.isNull("img2") == false && shopData.getInt("img2") == 1) {
	        	imageList.add("http://img.shopguide.example/object/102/" + shopId + "_2.jpg");
	        	img_flag = 1;
	        }
	        if (shopData.has("img3") && shopData.isNull("img3") == false && shopData.getInt("img3") == 1) {
	        	imageList.add("http://img.shopguide.example/object/102/" + shopId + "_3.jpg");
	        	img_flag = 1;
	        }
	        
	        // The gallery and its dot indicator are only added when at least one image URL was
	        // collected, so shops without photos show neither.
	        if (img_flag == 1) {
        		ViewFlow viewFlow = new ViewFlow(ctx);
        		viewFlow.per = per;
        	    CircleFlowIndicator circleFlowIndicator = new CircleFlowIndicator(ctx);
        	    circleFlowIndicator.mRadius = 10*per;
        	    circleFlowIndicator.mRadiusActive = 10*per;
        	    circleFlowIndicator.mRadiusInactive = 10*per;
        	    circleFlowIndicator.spacing = 25*per;
        	    viewFlow.setFlowIndicator(circleFlowIndicator);
        	    ImageAdapter imageAdapter = new ImageAdapter(ctx);
        	    imageAdapter.imageList = imageList;
        	    imageAdapter.per = per;
        	    viewFlow.setAdapter(imageAdapter, 0);
        	    
        	    // The gallery spans the full 640-unit width and is 400 units tall.
        	    LinearLayout.LayoutParams param11 = new LinearLayout.LayoutParams((int)(640 * per), (int)(400 * per));
        	    contentsLine.addView(viewFlow, param11);
        	    
        	    RelativeLayout line_blank1 = new RelativeLayout(ctx);				
    	        line_blank1.setBackgroundColor(Color.parseColor("#00FFFFFF"));
    	        LinearLayout.LayoutParams param12 = new LinearLayout.LayoutParams((int)(600*per), (int)(30*per));    
    	        contentsLine.addView(line_blank1,param12);
        	    
        	    // In integer math 10 * 1/2 is 5, so the indicator is (20n + 5(n - 1)) units wide
        	    // for n images; for n = 3 that is 60 + 10 = 70 units, for n = 1 just 20.
        	    LinearLayout.LayoutParams param13 =new LinearLayout.LayoutParams((int)(((10 * 2 * imageList.size()) + (10 * 1/2 * (imageList.size() - 1))) * per), (int)(30 * per));
        		param13.gravity=Gravity.CENTER; 
        		contentsLine.addView(circleFlowIndicator, param13);
        	}
	        
	        // list_3 and list_4 each become a 620-unit black text block with 10-unit side margins
	        // (filling 640), followed by a 10-unit spacer; a missing or null key skips the block.
	        if (shopData.has("list_3") && shopData.isNull("list_3") == false) {
	        	LinearLayout.LayoutParams param11 = new LinearLayout.LayoutParams((int)(620 * per), LayoutParams.WRAP_CONTENT);
	        	param11.leftMargin = (int)(10 * per);
	        	param11.rightMargin = (int)(10 * per);
	        	TextView textView1 = new TextView(ctx);
	        	textView1.setText(shopData.getString("list_3"));
	        	textView1.setTextColor(Color.BLACK);
	        	contentsLine.addView(textView1, param11);
	        	
	        	RelativeLayout line_blank1 = new RelativeLayout(ctx);				
	        	line_blank1.setBackgroundColor(Color.parseColor("#00FFFFFF"));
	        	LinearLayout.LayoutParams param12 = new LinearLayout.LayoutParams((int)(600*per), (int)(10*per));    
	        	contentsLine.addView(line_blank1,param12);
	        }
	        
	        if (shopData.has("list_4") && shopData.isNull("list_4") == false) {
	        	LinearLayout.LayoutParams param11 = new LinearLayout.LayoutParams((int)(620 * per), LayoutParams.WRAP_CONTENT);
	        	param11.leftMargin = (int)(10 * per);
	        	param11.rightMargin = (int)(10 * per);
	        	TextView textView1 = new TextView(ctx);
	        	textView1.setText(shopData.getString("list_4"));
	        	textView1.setTextColor(Color.BLACK);
	        	contentsLine.addView(textView1, param11);
	        	
	        	RelativeLayout line_blank1 = new RelativeLayout(ctx);				
	        	line_blank1.setBackgroundColor(Color.parseColor("#00FFFFFF"));
	        	LinearLayout.LayoutParams param12 = new LinearLayout.LayoutParams((int)(600*per), (int)(10*per));    
	        	contentsLine.addView(line_blank1,param12);
	        }

	        
	        // Labels and JSON keys pair by index: TEL with field_1003, 住所 with field_1002, email
	        // with field_1004 and URL with field_1005. The index also picks the click handler
	        // below.
	        String[] arr1 = {"TEL", "住所", "email", "URL"};
            String[] arr2 = {"field_1003", "field_1002", "field_1004", "field_1005"};
            
            // Each present, non-null key becomes one bordered row; a missing key skips its row,
            // click handler, note and spacer.
            for (int i = 0; i < arr1.length; i++) {
            	if (shopData.has(arr2[i]) && shopData.isNull(arr2[i]) == false) {
            		
            		RelativeLayout line = new RelativeLayout(ctx);
	        		
	        		line.setBackgroundResource(R.drawable.detail_line_border);
	
	        		LinearLayout.LayoutParams param11 = new LinearLayout.LayoutParams((int)(600*per), LayoutParams.WRAP_CONTENT);
	        		param11.setMargins((int)(20*per), 0, (int)(20*per), 0);
			        contentsLine.addView(line, param11);
			        
			        final TextView textView = new TextView(ctx);
			    	textView.setGravity(Gravity.CENTER);
			    	textView.setTextSize(15);
			    	
			    	textView.setTextColor(Color.parseColor("#FF000000"));
		        	textView.setBackgroundResource(R.drawable.object_detail_field);
		        	textView.setText(arr1[i]);
			    	
			        textView.setMinHeight((int)(60*per));
			    	
			        // Inside a row, the label is 120 units wide at the left; the value starts at
			        // 131 units and is 470 wide, so it ends at 601 against the 600-unit row.
			        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)(120*per),LayoutParams.WRAP_CONTENT);
			        params.setMargins(0, 0, 0, 0);
			        line.addView(textView,params);
	        	
	        		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams((int)(470*per),LayoutParams.WRAP_CONTENT);
	        		params1.setMargins((int)(131*per), 0, 0, 0);
			        final TextView textView2 = new TextView(ctx);
			        textView2.setLayoutParams(params1);
					
			    	textView2.setGravity(Gravity.LEFT);
			    	textView2.setTextSize(15);
			    	textView2.setBackgroundColor(Color.parseColor("#55FFFFFF"));
			    	
			    	textView2.setTextColor(Color.parseColor("#FF000000"));
			    	
			    	// The value is shown underlined to mark the row as tappable; getSpanFlags on a
			    	// span not yet attached returns 0, so the span is set with no flags.
			    	Spannable t = Spannable.Factory.getInstance().newSpannable(shopData.getString(arr2[i]));
			    	UnderlineSpan us = new UnderlineSpan();
			    	t.setSpan(us, 0,shopData.getString(arr2[i]).length(), t.getSpanFlags(us));
			    	textView2.setText(t,BufferType.SPANNABLE);
			    	
			        textView2.setMinHeight((int)(60*per));
			    	
			        line.addView(textView2,params1);
					
					// Index 0 dials, 1 opens a map, 2 composes an email and 3 opens the web
					// address; each handler reads its value from the JSON again when tapped.
					if(i==0){
						line.setOnClickListener(new View.OnClickListener() {
			    			@Override
			    			public void onClick(View v) {
			    					startTel();
			    			}
			        	});
					}
					if(i==1){
						line.setOnClickListener(new View.OnClickListener() {
			    			@Override
			    			public void onClick(View v) {
			    					startGoogleMap();
			    			}
			        	});
					
					}
					if(i==2){
						line.setOnClickListener(new View.OnClickListener() {
			    			@Override
			    			public void onClick(View v) {
			    					startEmail();
			    			}
			        	});
					}
					if(i==3){
						line.setOnClickListener(new View.OnClickListener() {
			    			@Override
			    			public void onClick(View v) {
			    					startUrl();
			    			}
			        	});
					}
			    	
					
					// Extra notes go under their row: field_1006 under TEL, field_1007 under email
					// and field_1008 under URL, each indented 85 units and 470 units wide.
					if (i == 0 && shopData.has("field_1006") && shopData.isNull("field_1006") == false) {
						LinearLayout.LayoutParams param12 = new LinearLayout.LayoutParams((int)(470*per), LayoutParams.WRAP_CONTENT);
		        		param12.setMargins((int)(85*per), 0, (int)(20*per), 0);
				        TextView textView1 = new TextView(ctx);
						textView1.setGravity(Gravity.LEFT);
						textView1.setTextSize(15);
						textView1.setBackgroundColor(Color.parseColor("#55FFFFFF"));
						
						textView1.setTextColor(Color.parseColor("#FF000000"));
						textView1.setText(shopData.getString("field_1006"));
						contentsLine.addView(textView1, param12);
					}
					if (i == 3 && shopData.has("field_1008") && shopData.isNull("field_1008") == false) {
						LinearLayout.LayoutParams param12 = new LinearLayout.LayoutParams((int)(470*per), LayoutParams.WRAP_CONTENT);
		        		param12.setMargins((int)(85*per), 0, (int)(20*per), 0);
				        TextView textView1 = new TextView(ctx);
						textView1.setGravity(Gravity.LEFT);
						textView1.setTextSize(15);
						textView1.setBackgroundColor(Color.parseColor("#55FFFFFF"));
						
						textView1.setTextColor(Color.parseColor("#FF000000"));
						textView1.setText(shopData.getString("field_1008"));
						contentsLine.addView(textView1, param12);
					}	        						
					if (i == 2 && shopData.has("field_1007") && shopData.isNull("field_1007") == false) {
						LinearLayout.LayoutParams param12 = new LinearLayout.LayoutParams((int)(470*per), LayoutParams.WRAP_CONTENT);
		        		param12.setMargins((int)(85*per), 0, (int)(20*per), 0);
				        TextView textView1 = new TextView(ctx);
						textView1.setGravity(Gravity.LEFT);
						textView1.setTextSize(15);
						textView1.setBackgroundColor(Color.parseColor("#55FFFFFF"));
						
						textView1.setTextColor(Color.parseColor("#FF000000"));
						textView1.setText(shopData.getString("field_1007"));
						contentsLine.addView(textView1, param12);
					}
					
			        // A 5-unit spacer follows every contact row and its note.
			        RelativeLayout line_blank1 = new RelativeLayout(ctx);				
			        line_blank1.setBackgroundColor(Color.parseColor("#00FFFFFF"));
			        LinearLayout.LayoutParams param12 = new LinearLayout.LayoutParams((int)(600*per), (int)(5*per));    
			        contentsLine.addView(line_blank1,param12);	
            	} 
            }
            
            // Scans the numbered keys 1 to 200; a row appears only when both field_N (value) and
            // item_N (label) are present and not null.
            for (int i = 1; i < 201; i++) {
            	String field = "field_" + i;
            	String item = "item_" + i;
            	String type = "type_" + i;
            	if (shopData.has(field) && shopData.isNull(field) == false && shopData.has(item) && shopData.isNull(item) == false) {
            		String item_text = shopData.getString(item);
            		String field_text = shopData.getString(field);
            		
            		// type_N maps to 1 to 5 only for those exact values; anything else, or a
            		// missing type, stays 0, which shows plain text with no click action.
            		int type_int = 0;
            		if (shopData.has(type) && shopData.isNull(type) == false) {
            			if (shopData.getInt(type) == 1) {
            				type_int = 1;
            			}
            			if (shopData.getInt(type) == 2) {
            				type_int = 2;
            			}
            			if (shopData.getInt(type) == 3) {
            				type_int = 3;
            			}
            			if (shopData.getInt(type) == 4) {
            				type_int = 4;
            			}
            			if (shopData.getInt(type) == 5) {
            				type_int = 5;
            			}
            		}
            		
            		// Types 4 and 5 are left out of the list entirely.
            		if (type_int == 4 || type_int == 5) {
            			continue;
            		}
            		
            		RelativeLayout line = new RelativeLayout(ctx);
	        		
	        		line.setBackgroundResource(R.drawable.detail_line_border);
	
	        		LinearLayout.LayoutParams param11 = new LinearLayout.LayoutParams((int)(600*per), LayoutParams.WRAP_CONTENT);
	        		param11.setMargins((int)(20*per), 0, (int)(20*per), 0);
			        contentsLine.addView(line, param11);
			        
			        final TextView textView = new TextView(ctx);
			    	textView.setGravity(Gravity.CENTER);
			    	textView.setTextSize(15);
			    	
			    	textView.setTextColor(Color.parseColor("#FF000000"));
		        	textView.setBackgroundResource(R.drawable.object_detail_field);
		        	textView.setText(item_text);
			    	
			        textView.setMinHeight((int)(60*per));
			    	
			        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)(120*per),LayoutParams.WRAP_CONTENT);
			        params.setMargins(0, 0, 0, 0);
			        line.addView(textView,params);
	        	
	        		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams((int)(470*per),LayoutParams.WRAP_CONTENT);
	        		params1.setMargins((int)(131*per), 0, 0, 0);
			        final TextView textView2 = new TextView(ctx);
			        textView2.setLayoutParams(params1);
					
			    	textView2.setGravity(Gravity.LEFT);
			    	textView2.setTextSize(15);
			    	textView2.setBackgroundColor(Color.parseColor("#55FFFFFF"));
			    	
			    	// Type 0 shows the value as plain black text; types 1 to 3 get an underlined
			    	// value and a click action on the whole row.
			    	if (type_int == 0) {
			    		textView2.setTextColor(Color.parseColor("#FF000000"));
				    	textView2.setText(field_text);
			    	} else {
			    		// "表示文字列|リンク先" の形式ならリンク先を分離する
			    		String[] field_text_array = field_text.split("\\|", 2);
			    		// Example: "Site|x" shows "Site" and uses "x" as the target; "a|b|c" gives
			    		// target "b|c" because of the split limit of 2; text without "|" is both
			    		// value and target.
			    		String value = field_text;
			    		String target = field_text;
			    		if (field_text_array.length == 2) {
			    			value = field_text_array[0];
			    			target = field_text_array[1];
			    		}
			    		
			    		final String final_target = target;
			    		
			    		textView2.setTextColor(Color.parseColor("#FF000000"));
			    		Spannable t = Spannable.Factory.getInstance().newSpannable(value);
				    	UnderlineSpan us = new UnderlineSpan();
				    	t.setSpan(us, 0 ,value.length(), t.getSpanFlags(us));
				    	textView2.setText(t,BufferType.SPANNABLE);
			    		
				    	// Type 1 opens the target with ACTION_VIEW, and a missing handler app is
				    	// ignored; type 2 opens the dialer with "tel:" plus the target; type 3
				    	// sends to the target as an email address.
				    	if (type_int == 1) {
					    	line.setOnClickListener(new View.OnClickListener() {
				    			@Override
				    			public void onClick(View v) {
				    				Uri uri = Uri.parse(final_target);
				    				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				    				try {
				    					ctx.startActivity(intent);
				    				} catch (ActivityNotFoundException e) {
				    					
				    				}
				    			}
				        	});
				    	}
				    	if (type_int == 2) {
					    	line.setOnClickListener(new View.OnClickListener() {
				    			@Override
				    			public void onClick(View v) {
				    				Uri uri = Uri.parse( "tel:" + final_target );
				    				Intent intent = new Intent( Intent.ACTION_DIAL, uri);
				    				ctx.startActivity(intent);
				    			}
				        	});
				    	}
				    	if (type_int == 3) {
					    	line.setOnClickListener(new View.OnClickListener() {
				    			@Override
				    			public void onClick(View v) {
				    				Intent intent = new Intent();
				    				intent.setAction(android.content.Intent.ACTION_SEND);
				    				intent.setType("message/rfc822");
				    				intent.putExtra(Intent.EXTRA_EMAIL, new String[] {final_target});
				    				ctx.startActivity(intent);
				    			}
				        	});
				    	}
			    	}
			    	
			        textView2.setMinHeight((int)(60*per));
			    	
			        line.addView(textView2,params1);
			        
			        RelativeLayout line_blank1 = new RelativeLayout(ctx);				
			        line_blank1.setBackgroundColor(Color.parseColor("#00FFFFFF"));
			        LinearLayout.LayoutParams param12 = new LinearLayout.LayoutParams((int)(600*per), (int)(5*per));    
			        contentsLine.addView(line_blank1,param12);	
            	} 
            }
            
            // A 30-unit spacer separates the field rows from the SNS panel.
            RelativeLayout line_blank1 = new RelativeLayout(ctx);				
	        line_blank1.setBackgroundColor(Color.parseColor("#00FFFFFF"));
	        LinearLayout.LayoutParams param11 = new LinearLayout.LayoutParams((int)(600*per), (int)(30*per));    
	        contentsLine.addView(line_blank1,param11);
            
	        // SNSボタンの表示有無 (f1: twitter, f2: weibo, f3: facebook)
	        boolean f1 = true;
	        boolean f2 = false;
	        boolean f3 = true;
	        
	        // The panel is built only if at least one service flag is on; with the fixed flags,
	        // Twitter and Facebook buttons appear and Weibo is left out.
	        if (f1 || f2 || f3) {
	        	
	        	RelativeLayout rLayout = new RelativeLayout(ctx);
	        	rLayout.setBackgroundColor(Color.parseColor("#FFEEEEEE"));
		        LinearLayout.LayoutParams param12 = new LinearLayout.LayoutParams((int)(600*per), (int)(130*per));    
		        contentsLine.addView(rLayout, param12);
		        
		        TextView textView = new TextView(ctx);
		        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)(200*per),(int)(130*per));
		        params.setMargins(20, 0, 0, 0);
		        textView.setTextColor(Color.BLACK);
		        textView.setText("SNS");
		        
		        textView.setGravity(Gravity.CENTER);
		        
		        rLayout.addView(textView, params);
	        	
		        int listNum = 0;
		        if (f1) {
		        	listNum++;
		        }
		        if (f2) {
		        	listNum++;
		        }
		        if (f3) {
		        	listNum++;
		        }
		        
		        int linkMargin = 430 / listNum;
		        
		        int cnt = 0;
		        if (f1) {
		        	// Enabled buttons take slots at x = 180 + cnt * 215, shifted by 36 more; with
		        	// Twitter and Facebook on, their left edges are 216 and 431 units, and the
		        	// 142-unit Facebook button ends at 573, inside the 600-unit panel.
		        	int x = 180 + cnt * 215;
		        	MyImageButton imageBtn = new MyImageButton(ctx);
			        imageBtn.setBackgroundResource(R.drawable.object_link_btn1);
			        imageBtn.setOnClickListener(new View.OnClickListener() {
			    		@Override
			    		public void onClick(View v) {
			    			ShopDetailActivity.startTwitter();
			    		}
			        });
			        
			        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams((int)(142*per),(int)(88*per));
			    	params1.setMargins((int)((x+36) * per), (int)(20 * per), 0, 0);
			    	
			    	rLayout.addView(imageBtn, params1);
			    	cnt++;
		        }
		        if (f2) {
		        	int x = 180 + cnt * 215;
		        	MyImageButton imageBtn = new MyImageButton(ctx);
			        imageBtn.setBackgroundResource(R.drawable.object_link_btn2);
			        imageBtn.setOnClickListener(new View.OnClickListener() {
			    		@Override
			    		public void onClick(View v) {
			    			ShopDetailActivity.startWeibo();
			    		}
			        });
			        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams((int)(142*per),(int)(88*per));
			    	params1.setMargins((int)((x+36) * per), (int)(20 * per), 0, 0);
			    	
			    	rLayout.addView(imageBtn, params1);
			    	cnt++;
		        }
		        if (f3) {
		        	int x = 180 + cnt * 215;
		        	MyImageButton imageBtn = new MyImageButton(ctx);
			        imageBtn.setBackgroundResource(R.drawable.object_link_btn3);
			        imageBtn.setOnClickListener(new View.OnClickListener() {
			    		@Override
			    		public void onClick(View v) {
			    			ShopDetailActivity.startFacebook();
			    		}
			        });
			        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams((int)(142*per),(int)(88*per));
			    	params1.setMargins((int)((x+36) * per), (int)(20 * per), 0, 0);
			    	
			    	rLayout.addView(imageBtn, params1);
			    	cnt++;
		        }
		        
	        }
	        
	        RelativeLayout line_blank2 = new RelativeLayout(ctx);				
	        line_blank2.setBackgroundColor(Color.parseColor("#00FFFFFF"));
	        LinearLayout.LayoutParams param13 = new LinearLayout.LayoutParams((int)(600*per), (int)(30*per));    
	        contentsLine.addView(line_blank2,param13);
		} catch(Exception e) {
			Log.d("shopguide", "E:" + e);
			e.printStackTrace();
		}
	}

	/**
	 * Opens another instance of this screen for shop number no; the number travels as a String in
	 * the "ShopId" extra that onCreate reads.
	 */
	public static void startObjectDetail(int no) {	//詳細画面を開く
    	Intent intent = new Intent(ctx, ShopDetailActivity.class);
    	intent.putExtra("ShopId", String.valueOf(no));
        ctx.startActivity(intent);
    }
	
	public static void onSuccessDownloadImage2(Bitmap image, int returnId) {
		
	}
	
	public static void onFailedDownloadImage2(int returnId) {
		
	}
	
	public static void onClickImgBtn(int n) {		//写真を開く
		ImgDialog dlg = new ImgDialog(ctx);
        // requestFeature has to be called before the dialog's content is set up, so it is done
        // before show().
        dlg.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dlg.mainId = shopId;
        dlg.show();
        dlg.per = per;
        
        // Uses the same shopId_n.jpg naming as the gallery URLs in showShop, so n matches img1 to
        // img3.
        String url = "http://img.shopguide.example/object/102/" + shopId + "_" + n + ".jpg";
        dlg.setImage(url);
	}
	

	public class ImageViewOnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
	    }
	    
	    private boolean existsSnsApp(int appId) {
	        List<ResolveInfo> appsList = new ArrayList<ResolveInfo>();
	        Intent intent = new Intent(Intent.ACTION_MAIN, null);
	        intent.addCategory(Intent.CATEGORY_LAUNCHER);
	        appsList = getPackageManager().queryIntentActivities(intent, 0);
	        for (ResolveInfo ri : appsList) {
	            ActivityInfo ai = ri.activityInfo;
	            if (appId == 1 && ai.packageName.equals("com.twitter.android")) {
	                return true;
	            }
	        }
	        return false;
	    }
	}
	
	/**
	 * Both the map center and the query are lat,lon at zoom 15; e.g. lat "1.5" and lon "2.5" give
	 * "geo:1.5,2.5?q=1.5,2.5&z=15". A missing lat or lon key does nothing.
	 */
	public static void startGoogleMap() {	//地図を開く
		try {
			JSONObject shopData = (JSONObject) downloadTask.shopData.shopData.get(shopId);
			
			Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse("geo:" + shopData.getString("lat") + "," + shopData.getString("lon") + "?q=" + shopData.getString("lat") + "," + shopData.getString("lon") + "&z=15"));
			ctx.startActivity(intent);
		} catch (JSONException e) {
			
		}
	}
	
	public static void startTel() {	//電話をかける
			try {
				JSONObject shopData = (JSONObject) downloadTask.shopData.shopData.get(shopId);
			
				Uri uri = Uri.parse( "tel:" + shopData.getString("field_1003"));
				// ACTION_DIAL only fills in the number in the dialer; the user still has to press
				// call.
				Intent intent = new Intent( Intent.ACTION_DIAL, uri);
				ctx.startActivity(intent);
			} catch (JSONException e) {
				
			}
	}
	
	public static void startEmail() {	
		try {
			JSONObject shopData = (JSONObject) downloadTask.shopData.shopData.get(shopId);
			
			Intent intent = new Intent();
			intent.setAction(android.content.Intent.ACTION_SEND);
			// The "message/rfc822" type limits the chooser to mail apps; EXTRA_EMAIL takes an
			// array, here holding only the field_1004 address.
			intent.setType("message/rfc822");
			intent.putExtra(Intent.EXTRA_EMAIL, new String[] {shopData.getString("field_1004")});
			ctx.startActivity(intent);
		} catch (JSONException e) {
			
		}
	}
	
	public static void startUrl() {	//URLを開く
		// A missing field_1005 or no app for the address both end silently with no feedback.
		try {
			JSONObject shopData = (JSONObject) downloadTask.shopData.shopData.get(shopId);
			Uri uri = Uri.parse(shopData.getString("field_1005"));
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			ctx.startActivity(intent);
		} catch (JSONException e) {
			
		} catch (ActivityNotFoundException e) {
			
		}
	}
	
	public static void startFacebook() {
		
		JSONObject shopData = (JSONObject) downloadTask.shopData.shopData.get(shopId);
		try {
			// The shop title in field_1001 is the text shared; if the key is missing the error is
			// printed and nothing is shared.
			String shareText = shopData.getString("field_1001");
			shareFacebook(shareText);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
    
    private static void shareFacebook(String shareText){
        String packageName = "com.facebook.katana";
        String className = null;
        PackageManager pm = ctx.getPackageManager();
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            // Lists all activities that accept a plain-text ACTION_SEND and keeps the first one in
            // the Facebook package; the same intent is sent to it afterwards.
            List<ResolveInfo> activityList = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (final ResolveInfo app : activityList){
                ActivityInfo activityinfo=app.activityInfo;
                if (activityinfo.packageName.equals(packageName)){
                	className=activityinfo.name;
                    break;
                }
                
            }
            
            
        // If no activity in that package takes the share, an alert with only a cancel button is
        // shown and nothing is sent.
        if(className== null){
            new AlertDialog.Builder(ctx).setMessage("facebook Error")
            .setCancelable(true)
            .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
        
            })
           .show();
            
        }else{
        
        // An explicit component sends the share straight to that activity, skipping the system
        // chooser.
        ComponentName componentName = new ComponentName(packageName,className);
        intent.setComponent(componentName)
        .putExtra(Intent.EXTRA_TEXT,shareText);
        ctx.startActivity(intent);

      }
        
}
    
    public static void startWeibo() {
    	
    	// Opens the Weibo app through its URI scheme; if no app handles the scheme, the alert
    	// shows a message saying the app is not installed.
    	String action = "weibo://";
    	Intent intent = new Intent(Intent.ACTION_VIEW,
    			Uri.parse(action));
    	try {
            
    		ctx.startActivity(intent);   
        } catch (ActivityNotFoundException e) {
            new AlertDialog.Builder(ctx).setMessage("weibo公式アプリケーションがダウンロードされていません。").setCancelable(true)
            .setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
        
            })
           .show();
        }
    }
	
    public static void startTwitter() {
    	JSONObject shopData = (JSONObject) downloadTask.shopData.shopData.get(shopId);
    	
    	// Without a non-null field_1001 the post URI keeps an empty message.
    	String action = "twitter://post?message=";
    	
    	if(shopData.has("field_1001")==true && shopData.isNull("field_1001")==false){
    		try {
    			// Uri.encode escapes the title and the fixed hashtag together, so the "#" stays
    			// inside the message parameter and is not read as a URI fragment.
    			action = action + Uri.encode(shopData.getString("field_1001")+ "#あいなび大分");
			} catch (JSONException e) {
				e.printStackTrace();
			}    	    	
    	}
    	
    	
        Intent intent = new Intent(Intent.ACTION_VIEW,
                  Uri.parse(action));
        try {
            ctx.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            new AlertDialog.Builder(ctx).setMessage("twitter error").setCancelable(true)
                .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
            
                })
               .show();
            
        }
    }
	
}
