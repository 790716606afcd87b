/*
 * Request entity that sends HttpSessionRequest to the /User/activate.json operation path.
 */
package cn.garvetor.app.http;

import cn.garvetor.app.compoment.SimpleHttpEntity;

/**
 * 激活账号
 * 
 */
public class ActivateUserHttpEntity extends SimpleHttpEntity {
	public ActivateUserHttpEntity() {
		op = "/User/activate.json";
	}
}
