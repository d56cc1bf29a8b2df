package thinker.eapp2621.business;

/**
 * 解析JSON异常
 */
public class ParseJsonException extends Exception {
	private static final long serialVersionUID = 1L;
	
	/**
	 * 构造函数
	 * @param String message 要显示的错误信息
	 */
	public ParseJsonException(String message)
	{
		super(message);
	}

}
