package app.transport;

import app.collections.WaitSignal;

import com.seldezo.platform.TimeUtils;

public abstract class BaseTransport implements Transport
{
	@Override
	public void setTimeout(int value)
	{
		timeout = value;
	}

	@Override
	public int getTimeout()
	{
		return timeout;
	}

	@Override
	public String getName()
	{
		return statusText;
	}

	@Override
	public boolean isReceiveDone()
	{
		return (0 == receiveState);
	}

	@Override
	public boolean isSendDone()
	{
		return (0 == sendState);
	}

	@Override
	public boolean isReceiveFinished()
	{
		synchronized (this)
		{
			// A receive still in progress (1) past its timeout returns true and wakes waiters, but
			// receiveState stays 1. The initial -1 also counts as finished.
			if ((1 == receiveState)
				&& (TimeUtils.getElapsedMillis() > (receiveStart + timeout)))
			{
				statusText = "timed out after " + timeout + " ms";
				fail();
				return true;
			}

			return !((0 == receiveState) || (1 == receiveState));
		}
	}

	@Override
	public boolean isSendFinished()
	{
		synchronized (this)
		{
			if ((1 == sendState)
				&& TimeUtils.getElapsedMillis() > (sendStart + timeout))
			{
				statusText = "timed out after " + timeout + " ms";
				fail();
				return true;
			}

			return !((0 == sendState) || (1 == sendState));
		}
	}

	protected void fail()
	{
		// Copied to a local so a concurrent setListener cannot change it between the check and the
		// call.
		WaitSignal l = listener;
		if (null != l)
			l.wakeAll();
	}

	@Override
	public void setListener(WaitSignal x)
	{
		listener = x;
	}

	protected WaitSignal listener;
	/**
	 * -1 means not started, 1 in progress and 0 done. Any other value counts as failed.
	 */
	protected int sendState = -1;
	protected int receiveState = -1;
	protected long sendStart = 0;
	protected long receiveStart = 0;
	protected int timeout = SupernodeClient.getDefaultTimeout();
	protected boolean sending = false;
	protected String statusText;
}
