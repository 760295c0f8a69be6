/*
 * Keeps pending requests in first-in, first-out order in a static list, reached through the
 * getInstance singleton. Adding, taking and clearing are synchronized so that different threads
 * can call them.
 */
package cn.qm.mobile.qmclient.api.network;

import java.util.LinkedList;

/**
 * 请求队列
 * 
 * 用来管理请求
 * 
 */
public class QMRequestQueue {
	/** 队列 **/
	private static final LinkedList<QMRequest> QM_RQUEST_QUEUE_LIST = new LinkedList<QMRequest>();
	/** 队列实例 */
	private static QMRequestQueue QM_RQUEST_QUEUE = new QMRequestQueue();

	/**
	 * 获取队列实例
	 */
	public static QMRequestQueue getInstance() {
		return QM_RQUEST_QUEUE;
	}

	/**
	 * 添加请求
	 */
	public synchronized void addRequest(QMRequest request) {
		// Null requests are dropped, so a null from dequeueRequest always means the queue was
		// empty.
		if (request != null) {
			QM_RQUEST_QUEUE_LIST.add(request);
		}
	}

	/**
	 * 从队列取出第一个请求
	 */
	public synchronized QMRequest dequeueRequest() {
		return QM_RQUEST_QUEUE_LIST.size() > 0 ? QM_RQUEST_QUEUE_LIST.remove()
				: null;
	}

	/**
	 * 清空队列
	 */
	public synchronized void clear() {
		QM_RQUEST_QUEUE_LIST.clear();
	}

}
