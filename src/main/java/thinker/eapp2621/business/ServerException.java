package thinker.eapp2621.business;

/**
 * 服务器端异常类
 */
public class ServerException extends Exception {
	private static final long serialVersionUID = 1L;
	
	/**
	 * 构造函数
	 * @param String message 要显示的错误信息
	 */
	public ServerException(String message)
	{
		super(message);
	}

}
