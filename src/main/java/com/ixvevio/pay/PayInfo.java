/*
 * Carries one payment order: amount, count, order id, product name, description, return URL, a
 * type and an optional JSON extra. PayManager keeps the current instance from opening the payment
 * screen until the status query, and PayWayAct shows amount times count as the price. String
 * fields start empty rather than null, while the extra object stays null until set.
 */
package com.ixvevio.pay;

import org.json.JSONObject;

///pay info
public class PayInfo {
	private int type;
	private JSONObject extra;
	private double amount;
	private int count;		// treated as 1 when not positive
	
	private String orderId = "";
	private String productName = "";
	private String description = "";
    private String returnUrl = "";
	
	/**
	 * Protected, so only this package or subclasses can set the type; everyone else reads it
	 * through getType.
	 */
	protected void setType(int type){
		this.type = type;
	}
	

	public int getType(){
		return this.type;
	}

    public String getOrderId() {
        return orderId;
    }


    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setDescription(String description) {
        this.description = description;
    }


    public void setReturnUrl(String returnUrl) {
        this.returnUrl = returnUrl;
    }
    
    public String getReturnUrl() {
        return returnUrl;
    }
    
    public void setExtra(JSONObject extra){
    	this.extra = extra;
    }
    
    public JSONObject getExtra(){
    	return this.extra;
    }
    
    public void setAmount(double amount){
        this.amount = amount;
    }


    public double getAmount() {
        return this.amount;
    }

    public void setCount(int count){
        this.count = count;
    }


    public int getCount() {
        if(count<=0) 
            return 1;
        return count;
    }


    public String getProductName() {
        return productName;
    }


    public String getDescription() {
        return description;
    }

}
