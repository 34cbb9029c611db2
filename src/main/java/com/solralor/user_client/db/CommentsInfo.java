/*
 * Carries one customer comment's order id, mobile, time, text, type and source as strings, with a
 * getter and setter for each.
 */
package com.solralor.user_client.db;

public class CommentsInfo {

	 private String orderid;
	 private String mobile;
	 private String commentstime;
	 private String comments;
	 /**
	  * Kept as a string here, although customer_comments declares comments_type and source as
	  * integer columns.
	  */
	 private String commentstype;
	 private String source;
	 
	 /**
	  * getInstance returns this one shared object, but the constructor is the default public one,
	  * so code can also create separate instances with new.
	  */
	 private static CommentsInfo instance = new CommentsInfo();   

	 public static CommentsInfo getInstance() {
        return instance;
	 }
	 
	 public String getOrderid() {
		 return orderid;
	 } 
	 
	 public void setOrderid(String orderid) {
		 this.orderid = orderid;
	 } 
	 
	 public String getMobile() {
		 return mobile;
	 } 
	 
	 public void setMobile(String mobile) {
		 this.mobile = mobile;
	 } 
	 
	 public String getCommentstime() {
		 return commentstime;
	 } 
	 
	 public void setCommentstime(String commentstime) {
		 this.commentstime = commentstime;
	 } 
	 
	 public String getComments() {
		 return comments;
	 } 
	 
	 public void setComments(String comments) {
		 this.comments = comments;
	 } 
	 
	 public String getCommentstype() {
		 return commentstype;
	 } 
	 
	 public void setCommentstype(String commentstype) {
		 this.commentstype = commentstype;
	 } 
	 
	 public String getSource() {
		 return source;
	 } 
	 
	 public void setSource(String source) {
		 this.source = source;
	 } 
}
