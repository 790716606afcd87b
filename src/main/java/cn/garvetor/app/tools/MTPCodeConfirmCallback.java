package cn.garvetor.app.tools;

/**
 * Implemented by callers that act on a code once it has been verified.
 */
public interface MTPCodeConfirmCallback {
	/**
	 * 当知悉码验证通过后自动调用本方法
	 * @param codeContent 已经验证过的知悉码内容
	 */
	public void toDoCodeConfirm(String codeContent);
}
