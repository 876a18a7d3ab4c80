/*
 * Holds receive and transmit counts as public int fields, which callers can read and set directly
 * or through the getters and setters.
 */
package com.welnovik.heydo.bluetooth;

public class BleStats
{
    public int rxCount;
    public int txCount;

    public int getRxCount() {
		return rxCount;
	}

	public void setRxCount(int rxCount) {
		this.rxCount = rxCount;
	}

	public int getTxCount() {
		return txCount;
	}

	public void setTxCount(int txCount) {
		this.txCount = txCount;
	}

	public synchronized void reset()
    {
    }

    public synchronized void release()
    {
    }
}
