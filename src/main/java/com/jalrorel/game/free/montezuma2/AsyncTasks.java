package com.jalrorel.game.free.montezuma2;

/**
 * A task run off the calling thread: onPreExecute on the caller, then doInBackground and
 * onPostExecute on a new thread. execute may be called from any thread.
 */
public abstract class AsyncTasks<P, R>
{
	protected void onPreExecute()
	{
	}

	protected abstract R doInBackground(P... params);

	protected void onPostExecute(R result)
	{
	}

	@SafeVarargs
	public final void execute(final P... params)
	{
		onPreExecute();
		new Thread()
		{
			public void run()
			{
				onPostExecute(doInBackground(params));
			}
		}.start();
	}
}
