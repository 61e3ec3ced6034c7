/*
 * A one-shot latch: await blocks on this object's monitor until signal sets done and wakes every
 * waiter. Once done is true, await returns true at once.
 */
package abu.pool.lock;

/**
 * 同步对象。<br>
 *
 */
public class SyncObject{
	/**
	 * 等待同步对象变right状态。<br>
	 * 或者当到达等待时间超时时
	 * @param waitTimeoutSec 等待的超时间,单位是秒
	 * @return true表示变right状态，false表示超时
	 */
	public boolean await(long waitTimeoutSec){
		synchronized(this){
			while(!done){
				try {
					// Seconds are converted to milliseconds, and a timeout of 0 means Object.wait
					// waits without limit.
					wait(waitTimeoutSec*1000);
				} catch (InterruptedException e) {
					continue;
				} catch (Exception e){
					e.printStackTrace();
				}
				// After one wake-up or timeout the loop ends, and the current done value is the
				// result.
				break;
			}
		}
		return done;
	}
	
	/**
	 * 使该同步对象变为right状态。唤醒等待该对象的线程
	 */
	public void signal(){
		synchronized(this){
			done=true;
			notifyAll();
		}
	}
	
	protected boolean done;

}
