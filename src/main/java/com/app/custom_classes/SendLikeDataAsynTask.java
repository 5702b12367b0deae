/*
 * Posts a prepared JSON body to a URL on a background thread through the shared ServerHandler,
 * sending the stored locality, token and user id with it. It then notifies the optional listener
 * on the main thread.
 */
package com.app.custom_classes;

import android.os.AsyncTask;
import android.util.Log;

import com.app.services.ServerHandler;

public class SendLikeDataAsynTask extends AsyncTask<String, Void, String> {

	private String jsonBody;
	private String DEVICE_LOCALITY;
	private LikeServerCallComplete likeServerCallComplete;
	private final String fbUserId;
	private final String fbUserToakn;

	public SendLikeDataAsynTask(LikeServerCallComplete likeServerCallComplete,
			String jsonBody, String DEVICE_LOCALITY, String fbUserId,
			String fbUserToakn) {
		this.likeServerCallComplete = likeServerCallComplete;
		this.jsonBody = jsonBody;
		this.DEVICE_LOCALITY = DEVICE_LOCALITY;
		this.fbUserId = fbUserId;
		this.fbUserToakn = fbUserToakn;
	}

	@Override
	protected String doInBackground(String... params) {

		// Only the first argument is read, so execute must be given the URL first.
		String url = params[0];

		ServerHandler serverHandler = ServerHandler.getServerHandlerInstance();
		String serverResponse = null ;
		// Any exception from the post is swallowed, leaving the result null.
		try {
			serverResponse = serverHandler.postToServer(url, jsonBody,
					DEVICE_LOCALITY, fbUserToakn,
					fbUserId);
		} catch (Exception e) {
		}

		return serverResponse;
	}

	@Override
	protected void onPostExecute(String serverResult) {
		super.onPostExecute(serverResult);
		// The listener is called whether the post returned a response or null, so it learns only
		// that the call ended.
		if (likeServerCallComplete != null) {
			likeServerCallComplete.onServerCallCompleted();
		}
		Log.e("Like Response :", " serverResult " + serverResult);
	}

}
