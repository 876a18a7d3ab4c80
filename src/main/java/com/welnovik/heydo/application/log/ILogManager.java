package com.welnovik.heydo.application.log;

/**
 * Crash-handler registration and logging contract; start() and stop() bracket log processing, per
 * the method comments.
 */
public interface ILogManager {

	/**
	 * 注册crash事件监听器
	 * */
	boolean registerCrashHandler(); 
	/**
	 * 取消注册crash事件监听器
	 * */
	boolean unregisterCrashHandler();
	/**
	 * 记录日志
	 * 
	 * @param tag
	 *            日志Tag
	 * @param msg
	 *            日志消息
	 * @param level
	 *            日志等级
	 * */
	boolean log(String tag, String msg, int level);
	/**
	 * 开始处理日志
	 * */
	void start();
	/**
	 * 结束处理日志
	 * */
	void stop();
}
