/*
 * Holds the fields of one user-operation record in a single process-wide instance. Because the
 * constructor is private, getInstance is the only way to reach it, so every caller reads and
 * overwrites the same values. The fields line up with the columns of the client_operation table
 * that dbHelper creates.
 */
package com.solralor.user_client.db;

public class ClientOperationObj {

	 /**
	  * Corresponds to the op_id autoincrement key of that table.
	  */
	 private int op_id;
	 private String module_id;
	 private int type;
	 private String op_desc;
	 private String op_time;
	 private String mac_id;
	 private String net_mode;
	 private String channel;
	 
	 /**
	  * Created eagerly when the class loads, so getInstance never returns null and needs no
	  * locking.
	  */
	 private static ClientOperationObj instance = new ClientOperationObj();   

	 public static ClientOperationObj getInstance() {
        return instance;
	 }
	 
	 private ClientOperationObj(){}
	 
	 public String getChannel() {
		 return channel;
	 } 
	 
	 public void setChannel(String channel) {
		 this.channel = channel;
	 }	 
	 
	 public int getOp_id() {
		 return op_id;
	 } 
	 
	 public void setOp_id(int op_id) {
		 this.op_id = op_id;
	 } 
	 
	 public String getModule_id() {
		 return module_id;
	 } 
	 
	 public void setModule_id(String module_id) {
		 this.module_id = module_id;
	 } 
	 
	 public int getType() {
		 return type;
	 } 
	 
	 public void setType(int type) {
		 this.type = type;
	 } 
	 
	 public String getOp_desc() {
		 return op_desc;
	 } 
	 
	 public void setOp_desc(String op_desc) {
		 this.op_desc = op_desc;
	 } 
	 
	 public String getOp_time() {
		 return op_time;
	 } 
	 
	 public void setOp_time(String op_time) {
		 this.op_time = op_time;
	 } 
	 
	 public String getMac_id() {
		 return mac_id;
	 } 
	 
	 public void setMac_id(String mac_id) {
		 this.mac_id = mac_id;
	 } 
	 
	 public String getNet_mode() {
		 return net_mode;
	 } 
	 
	 public void setNet_mode(String net_mode) {
		 this.net_mode = net_mode;
	 } 
}
