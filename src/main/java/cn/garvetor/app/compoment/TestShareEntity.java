/*
 * Sets the inherited op to the practice submit path; adds no fields.
 */
package cn.garvetor.app.compoment;

/**
 * 测验分享的实体
 * 
 */
public class TestShareEntity extends SimpleHttpEntity{
	
	public TestShareEntity() {
		op="/practice/submit.json";
	}

}
