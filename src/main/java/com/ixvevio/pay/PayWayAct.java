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
	 * Cancels first, which reports code 7 to the caller's callback, and only then drops the
	 * singleton. After release() a getInstance() call would build a new manager that has no
	 * callback or order.
	 */
	final void closePay(){
        PayManager.getInstance(getApplicationContext()).cancelPay();
        PayManager.release();

		finish();
	}

	/**
	 * The back key counts as cancelling the payment, not just leaving the screen.
	 */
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
		// Sizes are 1920x1080 design pixels, written doubled. ScreenAdapter rescales them later.
		// For example, this 120 px height becomes 80 px on a 1280x720 screen.
		LinearLayout.LayoutParams l1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 60*2);
		rootLayout.addView(titleText, l1);

        priceText = new TextView(this);
        priceText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 90);
        priceText.setGravity(Gravity.CENTER);

        // With no pending order the price line stays blank.
        PayInfo payInfo = PayManager.getInstance(getApplicationContext()).getPayInfo();

        if(payInfo != null) {
            double amount = payInfo.getAmount();
            int count= payInfo.getCount();
            // getCount() never returns less than 1. The double is printed as is, so amount 6 and
            // count 2 show "12.0元".
            priceText.setText("支付金额:   "+(amount*count)+"元");
        }


        priceText.setTextColor(0xFF4C4C4C);
        priceText.getPaint().setFakeBoldText(true);
		LinearLayout.LayoutParams l12 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT  ,ViewGroup.LayoutParams.WRAP_CONTENT);
        l12.gravity=Gravity.CENTER_HORIZONTAL;
        l12.topMargin=48*2;
		rootLayout.addView(priceText, l12);

		TextView nameText = new TextView(this);
		nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30);
		nameText.setGravity(Gravity.CENTER);
		nameText.setText("  ");
		nameText.setTextColor(0xFFBABABA);
		LinearLayout.LayoutParams l2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT ,ViewGroup.LayoutParams.WRAP_CONTENT);
        l2.gravity=Gravity.CENTER_HORIZONTAL;
        l2.topMargin=21*2;
		rootLayout.addView(nameText, l2);



		ImageView logoImg = new ImageView(this);
		logoImg.setScaleType(ImageView.ScaleType.FIT_XY);
		// The logo is looked up by name at runtime. A result of 0 means no such drawable, and the
		// image is left empty.
		int imgID = getResources().getIdentifier("logo", "drawable", getPackageName());
		if (imgID > 0)
			logoImg.setImageResource(imgID);
		LinearLayout.LayoutParams l3 = new LinearLayout.LayoutParams(270*2 ,45*2);
        l3.gravity=Gravity.CENTER_HORIZONTAL;
        l3.topMargin=45*2;
		rootLayout.addView(logoImg, l3);



        ImageView pimg = new ImageView(this);
        pimg.setBackgroundColor(0xFFBABABA);
        // A 1200x2 design-pixel grey divider line.
        LinearLayout.LayoutParams l33 = new LinearLayout.LayoutParams(600 * 2, 1*2);
        l33.gravity=Gravity.CENTER_HORIZONTAL;
        l33.topMargin = 43 * 2;
        rootLayout.addView(pimg, l33);



        LinearLayout btnLayout = new LinearLayout(this);
        btnLayout.setOrientation(LinearLayout.HORIZONTAL);


        LinearLayout.LayoutParams l5 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT ,ViewGroup.LayoutParams.WRAP_CONTENT);
        l5.gravity=Gravity.CENTER_HORIZONTAL;
        l5.topMargin=53*2;
        rootLayout.addView(btnLayout,l5);


		alipayButton = new Button(this);
		alipayButton.setOnClickListener(clickListener);
		alipayButton.setText("选择支付宝");
		alipayButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, 48);
		alipayButton.setTextColor(Color.WHITE);
		LinearLayout.LayoutParams l111 = new LinearLayout.LayoutParams(185*2 ,58*2);
		alipayButton.setGravity(Gravity.CENTER);
        btnLayout.addView(alipayButton,l111);


        wechatButton = new Button(this);
        wechatButton.setOnClickListener(clickListener);
        wechatButton.setText("选择微信");
        wechatButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, 48);
        wechatButton.setTextColor(Color.WHITE);
        LinearLayout.LayoutParams l11 = new LinearLayout.LayoutParams(185*2, 58*2);
        l11.leftMargin=33*2;
        wechatButton.setGravity(Gravity.CENTER);
        btnLayout.addView(wechatButton, l11);


		cancelButton = new Button(this);
		cancelButton.setOnClickListener(clickListener);
		cancelButton.setText("取消");
		cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, 48);
		cancelButton.setTextColor(Color.WHITE);
		LinearLayout.LayoutParams l1111 = new LinearLayout.LayoutParams(185*2  ,58*2);
        l1111.leftMargin=33*2;
		cancelButton.setGravity(Gravity.CENTER);
        btnLayout.addView(cancelButton, l1111);



        // Must run after every view is added, because adaptView walks the tree once and scales
        // sizes in place. A second call would scale everything twice.
        ScreenAdapter.measureScreen(this);
        ScreenAdapter.instance.adaptView(rootLayout);

		setContentView(rootLayout);

		// Gives Alipay the initial focus so D-pad or remote navigation starts there.
		if(alipayButton!=null)
		{
			alipayButton.requestFocus();
		}
	}
	
}
