/*
 * Feedback submit request; its constructor sets the inherited op to the feedback path.
 */
package cn.garvetor.app.compoment;

public class FeedHttpEntity extends SimpleHttpEntity {

	public FeedHttpEntity() {
		op="/feedback/submit.json";
	}

}
