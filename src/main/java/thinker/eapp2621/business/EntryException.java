package thinker.eapp2621.business;

/**
 * 实体异常类
 */
public class EntryException extends Exception {
	private static final long serialVersionUID = 1L;
	
	/**
	 * 构造函数
	 * @param String message 要显示的错误信息
	 */
	public EntryException(String message)
	{
		super(message);
	}

}
