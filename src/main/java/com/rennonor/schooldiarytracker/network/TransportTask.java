/*
 * Wraps each backend call about routes, children and trips in its own AsyncTask subclass. In
 * doInBackground, every task sends one request through NetworkUtils to a fixed base URL plus a
 * Constants path, and turns the status code into either the response body or null. Then, in
 * onPostExecute on the main thread, it passes a null result to the listener's onError(null) and
 * anything else to onSuccess. No state is shared between the tasks; each keeps its own listener
 * and request data from its constructor, and as an AsyncTask each instance can be executed only
 * once.
 */
package com.rennonor.schooldiarytracker.network;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.rennonor.schooldiarytracker.listeners.CustomListener;
import com.rennonor.schooldiarytracker.models.ChildPickDropRequestModel;
import com.rennonor.schooldiarytracker.models.ResponseData;
import com.rennonor.schooldiarytracker.utils.Constants;
import com.rennonor.schooldiarytracker.utils.NetworkUtils;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

import javax.net.ssl.HttpsURLConnection;

public class TransportTask {

	/**
	 * Fetches the route list with a GET that carries no request body or parameters.
	 */
	public static class GetRoutesTask extends AsyncTask<Void, Void, String> {

		private Context context;
		private CustomListener.ResponseListener responseListener;

		public GetRoutesTask(Context context, CustomListener.ResponseListener responseListener) {
			this.context = context;
			this.responseListener = responseListener;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			try {
				// Every failure below, whether a status other than 200 or any thrown exception,
				// collapses to null, so the listener cannot tell an unauthorized reply from a
				// network error.
				ResponseData apiResponse = NetworkUtils.sendHttpGet("https://api.tracker.example/" + Constants.ROUTES_URL);
				int statusCode = apiResponse.getResponseCode();
				// A 409 body is no route list, so it is reported as an error. Here 201 falls to
				// default and is reported as an error too.
				switch (statusCode) {
				case HttpsURLConnection.HTTP_OK:
					return apiResponse.getResponse();

				case HttpsURLConnection.HTTP_CONFLICT:
					return null;

				case HttpsURLConnection.HTTP_UNAUTHORIZED:
					return null;

				case HttpsURLConnection.HTTP_INTERNAL_ERROR:
				default:
					return null;
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return null;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(String responseString) {
			super.onPostExecute(responseString);
			try {
				if (responseString == null) {
					responseListener.onError(null);
				} else {
					responseListener.onSuccess(responseString);
				}
			} catch (Exception e) {
				e.printStackTrace();
				responseListener.onError(e.getMessage());
			}
		}
	}

	/**
	 * Posts a pick-up or drop-off record for a child; the isDrop flag picks the endpoint, and
	 * success is any 200 or 201 reply.
	 */
	public static class childPickDropTask extends AsyncTask<Void, Void, String> {

		private Context context;
		private CustomListener.AllChildsListener responseListener;
		private ChildPickDropRequestModel childPickDrop;
		private boolean isDrop;

		public childPickDropTask(Context context, ChildPickDropRequestModel childPickDrop, CustomListener.AllChildsListener responseListener, boolean isDrop) {
			this.context = context;
			this.responseListener = responseListener;
			this.childPickDrop = childPickDrop;
			this.isDrop = isDrop;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			try {
				Gson gson = new Gson();
				// The Gson output is parsed into a JSONObject and written back out. A null
				// childPickDrop, which Gson renders as the text null, makes the JSONObject
				// constructor throw, and the task ends in onError(null).
				JSONObject postData = new JSONObject(gson.toJson(childPickDrop));
				// When isDrop is true the body goes to DroppedTo, otherwise to PickedFrom. The body
				// is the same model either way.
				ResponseData apiResponse = NetworkUtils.sendHttpPost(isDrop ? "https://api.tracker.example/" + Constants.DroppedTo : "https://api.tracker.example/" + Constants.PickedFrom, postData.toString());
				int statusCode = apiResponse.getResponseCode();
				// 200 and 201 both return the body here, while 401, 500 and every other code fall
				// through to null.
				switch (statusCode) {
				case HttpsURLConnection.HTTP_OK:
				case HttpsURLConnection.HTTP_CREATED:
					return apiResponse.getResponse();

				case HttpsURLConnection.HTTP_UNAUTHORIZED:
					return null;

				case HttpsURLConnection.HTTP_INTERNAL_ERROR:
				default:
					return null;
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return null;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		/**
		 * Same dispatch as in GetRoutesTask; the body text is handed over unparsed, so the
		 * listener does the decoding.
		 */
		@Override
		protected void onPostExecute(String responseString) {
			super.onPostExecute(responseString);
			try {
				if (responseString == null) {
					responseListener.onError(null);
				} else {
					responseListener.onSuccess(responseString);
				}
			} catch (Exception e) {
				e.printStackTrace();
				responseListener.onError(e.getMessage());
			}
		}
	}
	
	/**
	 * Fetches the children on one route, with the route id as the last path segment.
	 */
	public static class GetAllChildsTask extends AsyncTask<Void, Void, String> {

		private Context context;
		private CustomListener.AllChildsListener responseListener;
		private long routeId;

		public GetAllChildsTask(Context context, long routeId , CustomListener.AllChildsListener responseListener) {
			this.context = context;
			this.responseListener = responseListener;
			this.routeId = routeId;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			try {
				// routeId is appended unchecked: for routeId 42 the path ends in /42, and 0 or a
				// negative id is sent just the same.
				ResponseData apiResponse = NetworkUtils.sendHttpGet("https://api.tracker.example/" + Constants.ROUTE_CHILDERN + "/" + routeId);
				int statusCode = apiResponse.getResponseCode();
				switch (statusCode) {
				case HttpsURLConnection.HTTP_OK:
				case HttpsURLConnection.HTTP_CREATED:
					return apiResponse.getResponse();

				case HttpsURLConnection.HTTP_UNAUTHORIZED:
					return null;

				case HttpsURLConnection.HTTP_INTERNAL_ERROR:
				default:
					return null;
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return null;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(String responseString) {
			super.onPostExecute(responseString);
			try {
				if (responseString == null) {
					responseListener.onError(null);
				} else {
					responseListener.onSuccess(responseString);
				}
			} catch (Exception e) {
				e.printStackTrace();
				responseListener.onError(e.getMessage());
			}
		}
	}
	
	/**
	 * Starts a trip by posting a caller-built payload string.
	 */
	public static class StartTripTask extends AsyncTask<Void, Void, String> {

		private Context context;
		private CustomListener.ResponseListener responseListener;
		private String payload;

		public StartTripTask(Context context, CustomListener.ResponseListener responseListener, String payload) {
			this.context = context;
			this.responseListener = responseListener;
			this.payload = payload;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			try {
				// payload is sent as given, so the caller must supply the serialized request body;
				// no JSON conversion happens in this task.
				ResponseData apiResponse = NetworkUtils.sendHttpPost("https://api.tracker.example/" + Constants.TRIP_START_URL, payload);
				int statusCode = apiResponse.getResponseCode();
				switch (statusCode) {
				case HttpsURLConnection.HTTP_OK:
				case HttpsURLConnection.HTTP_CREATED:
					return apiResponse.getResponse();

				case HttpsURLConnection.HTTP_UNAUTHORIZED:
					return null;

				case HttpsURLConnection.HTTP_INTERNAL_ERROR:
				default:
					return null;
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return null;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(String responseString) {
			// Any body from a 200 or 201 reply, including an empty string, goes to onSuccess; only
			// null reaches onError.
			super.onPostExecute(responseString);
			try {
				if (responseString == null) {
					responseListener.onError(null);
				} else {
					responseListener.onSuccess(responseString);
				}
			} catch (Exception e) {
				e.printStackTrace();
				responseListener.onError(e.getMessage());
			}
		}
	}
	
	/**
	 * Posts a trip location update using the same payload handling as StartTripTask.
	 */
	public static class UpdateTripLocationTask extends AsyncTask<Void, Void, String> {

		private Context context;
		private CustomListener.ResponseListener responseListener;
		private String payload;

		public UpdateTripLocationTask(Context context, CustomListener.ResponseListener responseListener, String payload) {
			this.context = context;
			this.responseListener = responseListener;
			this.payload = payload;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			try {
				// Of the tasks here, only this one uses the timeout variant of the POST helper;
				// the status handling that follows matches the other trip tasks.
				ResponseData apiResponse = NetworkUtils.sendHttpPostWithTimeOut("https://api.tracker.example/" + Constants.TRIP_LOCATION_URL, payload);
				int statusCode = apiResponse.getResponseCode();
				switch (statusCode) {
				case HttpsURLConnection.HTTP_OK:
				case HttpsURLConnection.HTTP_CREATED:
					return apiResponse.getResponse();

				case HttpsURLConnection.HTTP_UNAUTHORIZED:
					return null;

				case HttpsURLConnection.HTTP_INTERNAL_ERROR:
				default:
					return null;
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return null;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(String responseString) {
			super.onPostExecute(responseString);
			try {
				if (responseString == null) {
					responseListener.onError(null);
				} else {
					responseListener.onSuccess(responseString);
				}
			} catch (Exception e) {
				e.printStackTrace();
				responseListener.onError(e.getMessage());
			}
		}
	}
	
	/**
	 * Stops a trip by posting a caller-built payload string to the stop endpoint.
	 */
	public static class StopTripTask extends AsyncTask<Void, Void, String> {

		private Context context;
		private CustomListener.ResponseListener responseListener;
		private String payload;

		public StopTripTask(Context context, CustomListener.ResponseListener responseListener, String payload) {
			this.context = context;
			this.responseListener = responseListener;
			this.payload = payload;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			try {
				// As with StartTripTask, 200 and 201 count as success, and anything else, or any
				// exception, reaches the listener as onError(null).
				ResponseData apiResponse = NetworkUtils.sendHttpPost("https://api.tracker.example/" + Constants.TRIP_STOP_URL, payload);
				int statusCode = apiResponse.getResponseCode();
				switch (statusCode) {
				case HttpsURLConnection.HTTP_OK:
				case HttpsURLConnection.HTTP_CREATED:
					return apiResponse.getResponse();

				case HttpsURLConnection.HTTP_UNAUTHORIZED:
					return null;

				case HttpsURLConnection.HTTP_INTERNAL_ERROR:
				default:
					return null;
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return null;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(String responseString) {
			super.onPostExecute(responseString);
			try {
				if (responseString == null) {
					responseListener.onError(null);
				} else {
					responseListener.onSuccess(responseString);
				}
			} catch (Exception e) {
				e.printStackTrace();
				responseListener.onError(e.getMessage());
			}
		}
	}
}
