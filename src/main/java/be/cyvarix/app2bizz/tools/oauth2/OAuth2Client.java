/*
 * Asks for a token with the password grant and hands the result to a listener on the UI thread.
 * Builder fills the fields, then requestToken runs the request on an AsyncTask.
 */
package be.cyvarix.app2bizz.tools.oauth2;

import android.os.AsyncTask;

import java.util.ArrayList;

import be.ixvedor.httpslib.HttpsWorker;
import be.ixvedor.httpslib.classes.HttpsParameter;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * OAuth2 resource owner password grant: posts the credentials to the token URL.
 */
public class OAuth2Client {

	/**
	 * All five are null until set through Builder; requestToken sends them as they stand.
	 */
	private String tokenURL, clientId, clientSecret, username, password;

	public void requestToken(final TokenResultListener listener) {
		// Builds and executes a new AsyncTask on each call, so requestToken must be called on the
		// UI thread.
		new AsyncTask<Void, Void, Token>() {
			@Override
			protected Token doInBackground(Void... params) {
				ArrayList<HttpsParameter> parameters = new ArrayList<HttpsParameter>();
				parameters.add(new HttpsParameter("grant_type", "password"));
				parameters.add(new HttpsParameter("client_id", clientId));
				parameters.add(new HttpsParameter("client_secret", clientSecret));
				parameters.add(new HttpsParameter("username", username));
				parameters.add(new HttpsParameter("password", password));
				String data = HttpsWorker.doPostToString(tokenURL, parameters);
				try {
					// A body that is not valid JSON for Token gives null, which onPostExecute
					// turns into onFailure.
					return data == null ? null : new Gson().fromJson(data, Token.class);
				} catch (JsonParseException e) {
					return null;
				}
			}

			@Override
			protected void onPostExecute(Token token) {
				// A Token without an access token also fails, so onSuccess always receives a token
				// that has one.
				if (token != null && token.getAccess_token() != null)
					listener.onSuccess(token);
				else
					listener.onFailure("No token from " + tokenURL);
			}
		}.execute();
	}

	public static class Builder {

		/**
		 * Every setter writes into this one instance, and build returns it rather than a copy:
		 * calling a setter after build changes the client already handed out.
		 */
		private final OAuth2Client client = new OAuth2Client();

		public Builder setTokenURL(String tokenURL) {
			client.tokenURL = tokenURL;
			return this;
		}

		public Builder setClientId(String clientId) {
			client.clientId = clientId;
			return this;
		}

		public Builder setClientSecret(String clientSecret) {
			client.clientSecret = clientSecret;
			return this;
		}

		public Builder setUsername(String username) {
			client.username = username;
			return this;
		}

		public Builder setPassword(String password) {
			client.password = password;
			return this;
		}

		public OAuth2Client build() {
			return client;
		}
	}
}
