/*
 * Shows a full-screen payment method picker built in code: a title, the total price from the
 * manager's current PayInfo, a logo, a divider and a row of three buttons. Every size is written
 * in pixels for a 1920x1080 design and scaled to the real screen by ScreenAdapter before the view
 * is set. All three buttons share one click listener built with this activity. Leaving by the back
 * key cancels the payment and releases the manager.
 */
package com.ixvevio.pay;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

// select pay type
public class PayWayAct extends Activity {

	/**
	 * cancelPay runs on the live instance before release clears it, so the callback gets code 7
	 * with the current PayInfo before the manager is dropped.
	 */
	final void closePay(){
        PayManager.getInstance(getApplicationContext()).cancelPay();
        PayManager.release();

		finish();
	}

	@Override
	public void onBackPressed() {
		closePay();
	}

	private View.OnClickListener clickListener = new PayWayClickListener(this);


	Button alipayButton=null, wechatButton=null, cancelButton=null;


	private TextView priceText;
	@Override

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		LinearLayout rootLayout = new LinearLayout(this);

        rootLayout.setBackgroundColor(Color.WHITE);
		rootLayout.setOrientation(LinearLayout.VERTICAL);

		TextView titleText = new TextView(this);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 46);
		titleText.setBackgroundColor(0xFFEFEFEF);
        titleText.setGravity(Gravity.CENTER);
		titleText.setText("选择支付方式");
		titleText.setTextColor(0xFF757575);
		// Height 60*2 = 120 design pixels; on a 1280x720 screen ScreenAdapter turns it into
		// 120*720/1080 = 80 pixels, while the MATCH_PARENT width is left alone because it is
		// negative.
		LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 60*2);
		rootLayout.addView(titleText, titleParams);

        priceText = new TextView(this);
        priceText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 90);
        priceText.setGravity(Gravity.CENTER);

        // With no current PayInfo the price line stays blank. Otherwise amount and count come from
        // the manager: amount 9.9 with a count of 0 shows 9.9, because getCount returns 1.
        PayInfo payInfo = PayManager.getInstance(getApplicationContext()).getPayInfo();

        if(payInfo != null) {
            double amount = payInfo.getAmount();
            int count= payInfo.getCount();
            priceText.setText("支付金额:   "+(amount*count)+"元");
        }


        priceText.setTextColor(0xFF4C4C4C);
        priceText.getPaint().setFakeBoldText(true);
		LinearLayout.LayoutParams priceParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT  ,ViewGroup.LayoutParams.WRAP_CONTENT);
        priceParams.gravity=Gravity.CENTER_HORIZONTAL;
        priceParams.topMargin=48*2;
		rootLayout.addView(priceText, priceParams);

		TextView nameText = new TextView(this);
		nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30);
		nameText.setGravity(Gravity.CENTER);
		// nameText is a local, so it keeps this two-space text.
		nameText.setText("  ");
		nameText.setTextColor(0xFFBABABA);
		LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT ,ViewGroup.LayoutParams.WRAP_CONTENT);
        nameParams.gravity=Gravity.CENTER_HORIZONTAL;
        nameParams.topMargin=21*2;
		rootLayout.addView(nameText, nameParams);



		ImageView logoImg = new ImageView(this);
		logoImg.setScaleType(ImageView.ScaleType.FIT_XY);
		// Looks up a drawable named logo in the host app's package at run time. If none exists the
		// id is 0, and the image stays empty but still takes its 540x90 design space.
		int imgID = getResources().getIdentifier("logo", "drawable", getPackageName());
		if (imgID > 0)
			logoImg.setImageResource(imgID);
		LinearLayout.LayoutParams logoParams = new LinearLayout.LayoutParams(270*2 ,45*2);
        logoParams.gravity=Gravity.CENTER_HORIZONTAL;
        logoParams.topMargin=45*2;
		rootLayout.addView(logoImg, logoParams);



        ImageView divider = new ImageView(this);
        divider.setBackgroundColor(0xFFBABABA);
        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(600 * 2, 1*2);
        dividerParams.gravity=Gravity.CENTER_HORIZONTAL;
        dividerParams.topMargin = 43 * 2;
        rootLayout.addView(divider, dividerParams);



        LinearLayout btnLayout = new LinearLayout(this);
        btnLayout.setOrientation(LinearLayout.HORIZONTAL);


        LinearLayout.LayoutParams buttonRowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT ,ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonRowParams.gravity=Gravity.CENTER_HORIZONTAL;
        buttonRowParams.topMargin=53*2;
        rootLayout.addView(btnLayout,buttonRowParams);


		alipayButton = new Button(this);
		alipayButton.setOnClickListener(clickListener);
		alipayButton.setText("选择支付宝");
		// Text sizes are raw pixels so that adaptView can scale them: 48 becomes 48*1280/1920 = 32
		// pixels on a 1280-wide screen.
		alipayButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, 48);
		alipayButton.setTextColor(Color.WHITE);
		LinearLayout.LayoutParams alipayParams = new LinearLayout.LayoutParams(185*2 ,58*2);
		alipayButton.setGravity(Gravity.CENTER);
        btnLayout.addView(alipayButton,alipayParams);


        wechatButton = new Button(this);
        wechatButton.setOnClickListener(clickListener);
        wechatButton.setText("选择微信");
        wechatButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, 48);
        wechatButton.setTextColor(Color.WHITE);
        LinearLayout.LayoutParams wechatParams = new LinearLayout.LayoutParams(185*2, 58*2);
        wechatParams.leftMargin=33*2;
        wechatButton.setGravity(Gravity.CENTER);
        btnLayout.addView(wechatButton, wechatParams);


		cancelButton = new Button(this);
		cancelButton.setOnClickListener(clickListener);
		cancelButton.setText("取消");
		cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, 48);
		cancelButton.setTextColor(Color.WHITE);
		LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(185*2  ,58*2);
        cancelParams.leftMargin=33*2;
		cancelButton.setGravity(Gravity.CENTER);
        btnLayout.addView(cancelButton, cancelParams);



        // Measures the screen before scaling. adaptView changes params in place, so it must run
        // once, after every child is added and before setContentView attaches the tree.
        ScreenAdapter.measureScreen(this);
        ScreenAdapter.instance.adaptView(rootLayout);

		setContentView(rootLayout);

		if(alipayButton!=null)
		{
			// Gives the first button focus so D-pad or keyboard navigation starts on it.
			alipayButton.requestFocus();
		}
	}
	
}
