/*
 * Callback for an HTTP request, with one method for success and one for failure that also receives
 * an int status.
 */
package cn.garvetor.app.http;

import cn.garvetor.app.compoment.SimpleHttpEntity;

public interface SimpleHttpCallback {
	void onSuccess(SimpleHttpEntity httpEntity);
	
	void onFailue(int states, SimpleHttpEntity httpEntity);
}
