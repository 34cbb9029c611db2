/*
 * A Runnable that can also be handed an address and a location.
 */
package com.solralor.my_view;

import android.location.Location;

public interface IONSetLocation extends Runnable{
	
	public void setAdress(String address);
	public void setLocation(Location location);

}
